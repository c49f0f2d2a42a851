/*
 * Describes one store card: its id, name, avatar and goods count, an int follow flag, and the
 * RecommendData goods shown under it.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 集采页的店铺及其商品。
 */
public class ProcurementStore {
    private int id;
    private String name;
    private String storeAvatar;
    /**
     * The goods count is a String, so it can be shown directly but needs a parse before any
     * arithmetic.
     */
    private String storeGoodsnum;
    private int isFollow;
    private List<RecommendData> goodsList;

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

    public int getIsFollow() {
        return isFollow;
    }

    public List<RecommendData> getGoodsList() {
        return goodsList;
    }
}
