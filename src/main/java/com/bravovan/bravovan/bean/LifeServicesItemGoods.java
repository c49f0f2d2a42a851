/*
 * Describes one goods item under a life-service store: id, name, list price, real amount, sales
 * count and service class name, all read through getters only.
 */
package com.bravovan.bravovan.bean;

/**
 * 生活服务店铺下的商品。
 */
public class LifeServicesItemGoods {
    private int id;
    private String name;
    private double price;
    private double realAmount;
    /**
     * The sales count is a String, not a number, so it must be parsed before it is compared or
     * added up.
     */
    private String saledCount;
    private String serviceClassName;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getRealAmount() {
        return realAmount;
    }

    public String getSaledCount() {
        return saledCount;
    }

    public String getServiceClassName() {
        return serviceClassName;
    }
}
