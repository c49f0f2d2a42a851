/*
 * Holds one listed store with its location text, distance, avatar and the goods shown beneath it.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 汽车服务店铺列表中的一项。
 */
public class CarShopListBean {
    private int storeId;
    private String name;
    private String address;
    private String area_info;
    /**
     * Distance is text, so sorting by it needs the caller to parse it.
     */
    private String distance;
    private String store_avatar;
    /**
     * Each element is a CarShopGood; the list is read-only through this class.
     */
    private List<CarShopGood> goods;

    public int getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getArea_info() {
        return area_info;
    }

    public String getDistance() {
        return distance;
    }

    public String getStore_avatar() {
        return store_avatar;
    }

    public List<CarShopGood> getGoods() {
        return goods;
    }
}
