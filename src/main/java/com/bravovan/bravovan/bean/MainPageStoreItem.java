/*
 * Describes one store in the home-page list: id, name, address, avatar, goods count, distance,
 * grade and a baozhengjin_status string, all exposed through getters only.
 */
package com.bravovan.bravovan.bean;

/**
 * 首页店铺列表中的一项。
 */
public class MainPageStoreItem {
    private int id;
    private String name;
    private String address;
    private String store_avatar;
    /**
     * Goods count and distance are Strings, so any numeric use needs parsing; grade is the only
     * numeric value, a float that is 0 by default.
     */
    private String store_goodsnum;
    private String distance;
    private float grade;
    private String baozhengjin_status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getStore_avatar() {
        return store_avatar;
    }

    public String getStore_goodsnum() {
        return store_goodsnum;
    }

    public String getDistance() {
        return distance;
    }

    public float getGrade() {
        return grade;
    }

    public String getBaozhengjin_status() {
        return baozhengjin_status;
    }
}
