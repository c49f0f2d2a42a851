/*
 * Holds a parcel-tracking result: status and state codes as strings at the top, plus a list of
 * trace entries that each pair a context text with a time string.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 快递查询结果。
 */
public class MineSportBean {
    /** "200" 为查询成功 */
    private String status;
    /** 快递状态 "0"-"6" */
    private String state;
    /**
     * This stays null if it was never assigned; callers must check before looping.
     */
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public String getState() {
        return state;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String context;
        private String time;

        public String getContext() {
            return context;
        }

        public String getTime() {
            return time;
        }
    }
}
