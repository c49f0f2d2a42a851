package com.bravovan.bravovan.bean;

/**
 * Holds a settlement summary: rate kept as a String, a settled amount as a double, a count as an
 * int, and one bank entry of type MineMyBankBean.DataBean. Accessors pass values through
 * unchanged, so rate needs a parse before any arithmetic.
 */
public class OrderBalaanceBean {

    private String rate;
    private MineMyBankBean.DataBean banks;
    private double settleamount;
    private int settleonum;

    public int getSettleonum() {
        return settleonum;
    }

    public void setSettleonum(int settleonum) {
        this.settleonum = settleonum;
    }

    public double getSettleamount() {
        return settleamount;
    }

    public void setSettleamount(double settleamount) {
        this.settleamount = settleamount;
    }

    public MineMyBankBean.DataBean getBanks() {
        return banks;
    }

    public void setBanks(MineMyBankBean.DataBean banks) {
        this.banks = banks;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
