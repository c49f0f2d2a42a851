/*
 * Holds one goods item under a listed store; prices and sold count are kept as text.
 */
package com.bravovan.bravovan.bean;

/**
 * 汽车服务店铺列表中店铺下的商品。
 */
public class CarShopGood {
    private int id;
    private String name;
    private String price;
    private String real_amount;
    private String saled_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getReal_amount() {
        return real_amount;
    }

    public String getSaled_count() {
        return saled_count;
    }
}
