package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * Groups seven parts of one response: banner items, three lists of MainPageGoodsItem, a
 * GuessLikeBean, a list of MainPageStoreItem and a MainpageStoreBean. Each field sits behind a
 * plain getter and setter with no copying, so a list returned by a getter is the bean's own list,
 * and each reads null until set.
 */
public class HomeBean {

    private ArrayList<BannerItem> advList;
    private ArrayList<MainPageGoodsItem> goods1;
    private ArrayList<MainPageGoodsItem> goods2;
    /**
     * goodsPage is a single bean, not a list like goods1 and goods2.
     */
    private GuessLikeBean goodsPage;
    private ArrayList<MainPageStoreItem> store1;
    /**
     * store2 is one MainpageStoreBean while store1 is a list of MainPageStoreItem, so the two are
     * read differently.
     */
    private MainpageStoreBean store2;
    private ArrayList<MainPageGoodsItem> hots;

    public ArrayList<BannerItem> getAdvList() {
        return advList;
    }

    public void setAdvList(ArrayList<BannerItem> advList) {
        this.advList = advList;
    }

    public ArrayList<MainPageGoodsItem> getGoods1() {
        return goods1;
    }

    public void setGoods1(ArrayList<MainPageGoodsItem> goods1) {
        this.goods1 = goods1;
    }

    public ArrayList<MainPageGoodsItem> getGoods2() {
        return goods2;
    }

    public void setGoods2(ArrayList<MainPageGoodsItem> goods2) {
        this.goods2 = goods2;
    }

    public GuessLikeBean getGoodsPage() {
        return goodsPage;
    }

    public void setGoodsPage(GuessLikeBean goodsPage) {
        this.goodsPage = goodsPage;
    }

    public ArrayList<MainPageStoreItem> getStore1() {
        return store1;
    }

    public void setStore1(ArrayList<MainPageStoreItem> store1) {
        this.store1 = store1;
    }

    public MainpageStoreBean getStore2() {
        return store2;
    }

    public void setStore2(MainpageStoreBean store2) {
        this.store2 = store2;
    }

    public ArrayList<MainPageGoodsItem> getHots() {
        return hots;
    }

    public void setHots(ArrayList<MainPageGoodsItem> hots) {
        this.hots = hots;
    }
}
