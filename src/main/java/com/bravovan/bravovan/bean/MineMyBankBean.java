/*
 * Models the bank-card list response, where data is a plain list of cards rather than a paged
 * block. Each card has an id, card number, bank name and icon, and is Serializable, so a single
 * card can be serialized alone.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的银行卡的返回结果。
 */
public class MineMyBankBean {
    private int ret;
    private String msg;
    /**
     * There is no totalPage field here, unlike the paged list beans, and the list stays null until
     * it is filled.
     */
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

    public static class DataBean implements Serializable {
        private int id;
        private String card_no;
        private String bank_name;
        private String icon;

        public int getId() {
            return id;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
