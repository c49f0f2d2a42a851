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

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
