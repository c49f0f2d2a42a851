/*
 * Wraps the balance response: a ret code, a message and a data object that holds the amount as a
 * String. Both classes are Serializable, so the data object can also be serialized on its own.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 我的余额的返回结果。
 */
public class MineAccontBean implements Serializable {
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /** 如 "0"、"12.50" */
        private String amount;

        /**
         * The amount is kept as text, such as "12.50", so it must be parsed before any arithmetic.
         */
        public String getAmount() {
            return amount;
        }
    }
}
