/*
 * Holds the invoice data from an order's details, read-only and Serializable for passing between
 * screens.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 订单详情中的发票信息（下单时提交的 invoiceInfo）。
 */
public class FaPiaoBean implements Serializable {
    /** 1 个人，2 单位，3 增值税 */
    private int type;
    /**
     * The remaining fields are kept for every type; this class does not check which ones a type
     * fills.
     */
    private String title;
    private String company;
    private String code;
    private String addr;
    private String phone;
    private String bname;
    private String baccount;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getCode() {
        return code;
    }

    public String getAddr() {
        return addr;
    }

    public String getPhone() {
        return phone;
    }

    public String getBname() {
        return bname;
    }

    public String getBaccount() {
        return baccount;
    }
}
