/*
 * Wraps a list of banks in the ret/msg envelope; each DataBean pairs a display name with a value
 * string.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 可选银行列表的返回结果。
 */
public class MineUseBankBean {
    private int ret;
    private String msg;
    private List<DataBean> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Only this inner class is Serializable, so a single bank can be passed on its own while the
     * outer response cannot.
     */
    public static class DataBean implements Serializable {
        private String name;
        /** 银行图标地址 */
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
