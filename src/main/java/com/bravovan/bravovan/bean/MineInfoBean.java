/*
 * Carries only the ret code and message returned when profile data is changed.
 */
package com.bravovan.bravovan.bean;

/**
 * 修改个人资料的返回结果。
 */
public class MineInfoBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
