/*
 * Groups a goods list, a goods-class list, a base image string, a cart count and a GoodsListBean
 * page object behind plain accessors. Unlike YiTaoMall, its lists start as null, not empty, so
 * callers must null-check any list that was never set before iterating it.
 */
package com.bravovan.bravovan.bean;

import java.util.ArrayList;

public class YiTaoInternationalBean  {

    private ArrayList<GoodsItemBean> goodsList;
    private String baseImg;
    private ArrayList<GoodsClassItemBean> goodsClass;
    /**
     * Zero until set.
     */
    private int cartNum;
    private GoodsListBean pageData;
    public void setGoodsList(ArrayList<GoodsItemBean> goodsList) {
        this.goodsList = goodsList;
    }
    public ArrayList<GoodsItemBean> getGoodsList() {
        return goodsList;
    }


    public void setBaseImg(String baseImg) {
        this.baseImg = baseImg;
    }
    public String getBaseImg() {
        return baseImg;
    }

    public void setGoodsClass(ArrayList<GoodsClassItemBean> goodsClass) {
        this.goodsClass = goodsClass;
    }
    public ArrayList<GoodsClassItemBean> getGoodsClass() {
        return goodsClass;
    }

    public void setCartNum(int cartNum) {
        this.cartNum = cartNum;
    }
    public int getCartNum() {
        return cartNum;
    }

    public void setPageData(GoodsListBean pageData) {
        this.pageData = pageData;
    }

    public GoodsListBean getPageData() {
        return pageData;
    }
}
