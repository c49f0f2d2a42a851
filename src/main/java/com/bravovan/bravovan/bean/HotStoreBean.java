/*
 * Describes one store with its id, name, avatar and goods count, plus the goods items listed under
 * it; every field is read through a getter and none can be set.
 */
package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * 热门店铺及其商品。
 */
public class HotStoreBean {
    private int id;
    private String name;
    private String storeAvatar;
    /**
     * The goods count is a String, so callers must parse it before doing arithmetic or comparing
     * sizes.
     */
    private String storeGoodsnum;
    private ArrayList<GoodsItemBean> goodsList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStoreAvatar() {
        return storeAvatar;
    }

    public String getStoreGoodsnum() {
        return storeGoodsnum;
    }

    public ArrayList<GoodsItemBean> getGoodsList() {
        return goodsList;
    }
}
