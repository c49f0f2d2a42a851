/*
 * Holds a car-service store's details and is Serializable so it can travel between screens.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 汽车服务店铺详情。
 */
public class CarShopBean implements Serializable {
    private String name;
    private String area_info;
    private String address;
    private String store_phone;
    /** 多张图以英文逗号分隔 */
    private String mb_title_img;
    /** html */
    private String store_description;

    public String getName() {
        return name;
    }

    public String getArea_info() {
        return area_info;
    }

    public String getAddress() {
        return address;
    }

    public String getStore_phone() {
        return store_phone;
    }

    /**
     * Returns the raw joined string; splitting on commas is left to the caller.
     */
    public String getMb_title_img() {
        return mb_title_img;
    }

    public String getStore_description() {
        // Returned as raw markup, to be rendered by the caller.
        return store_description;
    }
}
