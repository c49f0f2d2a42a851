/*
 * Holds one settleable order's goods amount as text, its creation time and its order number, all
 * read-only.
 */
package com.bravovan.bravovan.bean;

/**
 * 可结算订单中的一条。
 */
public class BalanceOrderBean {
    private String goodsamount;
    /** 毫秒时间 */
    private long createDate;
    private String ordersn;

    public String getGoodsamount() {
        return goodsamount;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getOrdersn() {
        return ordersn;
    }
}
