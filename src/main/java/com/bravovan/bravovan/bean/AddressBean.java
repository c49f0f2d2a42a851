/*
 * Holds one region entry's id, code and name, readable only through getters.
 */
package com.bravovan.bravovan.bean;

/**
 * 省市区列表中的一项（assets 中的地区数据，由 AddressUtil 用 Gson 读出）。
 */
public class AddressBean {
    private String id;
    private String code;
    private String name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
