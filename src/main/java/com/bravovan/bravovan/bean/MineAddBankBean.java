/*
 * Carries only the ret code and message returned when a bank card is added.
 */
package com.bravovan.bravovan.bean;

/**
 * 添加银行卡的返回结果。
 */
public class MineAddBankBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
