/*
 * Carries only the ret code and message returned for a withdrawal request.
 */
package com.bravovan.bravovan.bean;

/**
 * 提现申请的返回结果。
 */
public class MineCashBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
