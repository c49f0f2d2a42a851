/*
 * Response in the ret/msg envelope whose data is a single string rather than an object or a list.
 */
package com.bravovan.bravovan.bean;

/**
 * 获取上传签名的返回结果。
 */
public class MineSignBean {
    private int ret;
    private String msg;
    /** 上传签名或存储路径前缀 */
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
