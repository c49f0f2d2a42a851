/*
 * Describes one store entry: its id, name and avatar, the goods count as a String, and the
 * RecommendData goods listed under it. It has the same shape as ProcurementStore but without a
 * follow flag.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 商城页的店铺及其商品。
 */
public class StoreListBean {
    private int id;
    private String name;
    private String storeAvatar;
    private String storeGoodsnum;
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

    public List<RecommendData> getGoodsList() {
        return goodsList;
    }
}
