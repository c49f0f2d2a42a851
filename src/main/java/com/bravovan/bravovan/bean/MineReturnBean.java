package com.bravovan.bravovan.bean;

/**
 * 只读 ret 和 msg 的返回结果。
 */
public class MineReturnBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
