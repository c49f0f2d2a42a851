/*
 * Wraps a verification-code response: a ret code, a message and the code itself, held as the data
 * String.
 */
package com.bravovan.bravovan.bean;

/**
 * 获取验证码的返回结果。
 */
public class MineCodeBean {
    private int ret;
    private String msg;
    /** 验证码 */
    private String data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
