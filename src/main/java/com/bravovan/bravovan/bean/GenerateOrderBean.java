/*
 * Mutable order result filled through setters after ordering and passed on as a Serializable
 * object.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 下单后的结果，传给支付页和支付成功页。
 */
public class GenerateOrderBean implements Serializable {
    private String orderSn;
    /**
     * Number of orders the request produced.
     */
    private int orderCount;
    /** 账户余额 */
    private double amount;
    /** 应付总额 */
    private double price;
    /**
     * Settable but with no getter in this class.
     */
    private String points;
    /**
     * Kept separate from orderSn and read through its own getter.
     */
    private String paySn;

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPaySn() {
        return paySn;
    }

    public void setPaySn(String paySn) {
        this.paySn = paySn;
    }
}
