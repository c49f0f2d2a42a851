/*
 * Holds one wallet bill entry: amount, type code and name, creation time in milliseconds and the
 * other party's name, all read-only.
 */
package com.bravovan.bravovan.bean;

/**
 * 钱包账单明细中的一条。
 */
public class BalanceBean {
    /**
     * Amount as a double; this class applies no sign or rounding rules.
     */
    private double amount;
    /** "10" 为分成收益 */
    private String billtype;
    /** 账单类型名称 */
    private String ebilltype;
    /** 毫秒时间 */
    private long create_date;
    private String trade_user_name;

    public double getAmount() {
        return amount;
    }

    public String getBilltype() {
        return billtype;
    }

    public String getEbilltype() {
        return ebilltype;
    }

    public long getCreate_date() {
        return create_date;
    }

    public String getTrade_user_name() {
        return trade_user_name;
    }
}
