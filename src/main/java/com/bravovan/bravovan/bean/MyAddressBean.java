/*
 * Describes one delivery address: the contact's name and phone, three region ids kept as strings,
 * a combined area text, a street address and a default flag. It is Serializable, so a whole
 * address can be handed between screens as one value.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 收货地址。
 */
public class MyAddressBean implements Serializable {
    /** 0 表示没有默认地址 */
    private int id;
    /**
     * This is a second int id next to id; the two are separate fields, and nothing here keeps them
     * equal.
     */
    private int address_id;
    private String name;
    private String phone;
    private String province_id;
    private String city_id;
    private String county_id;
    /** "省 市 区" */
    private String area_info;
    private String address;
    private boolean is_default;

    public int getId() {
        return id;
    }

    public int getAddress_id() {
        return address_id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCounty_id() {
        return county_id;
    }

    public String getArea_info() {
        return area_info;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The getter is named after the field, so callers call is_default() rather than isDefault().
     */
    public boolean is_default() {
        return is_default;
    }
}
