/*
 * Describes one goods category of a merchant: its id, name and the owning store's id.
 */
package com.bravovan.bravovan.bean;

/**
 * 商家的商品分类。
 */
public class ShopGoodClassBean {
    private int id;
    private String name;
    private int store_id;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStore_id() {
        return store_id;
    }
}
