/*
 * Holds one settlement record: a settleState string, a createDate kept as a long and a
 * settleAmount kept as a double, each behind a plain getter and setter. Numeric fields read 0
 * until set.
 */
package com.bravovan.bravovan.bean;

public class BalanceRecordBean {

    private String settleState;
    private long createDate;
    private double settleAmount;

    public String getSettleState() {
        return settleState;
    }

    public void setSettleState(String settleState) {
        this.settleState = settleState;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public double getSettleAmount() {
        return settleAmount;
    }

    public void setSettleAmount(double settleAmount) {
        this.settleAmount = settleAmount;
    }
}
