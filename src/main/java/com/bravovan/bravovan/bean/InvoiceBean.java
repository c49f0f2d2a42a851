/*
 * Carries the invoice choice made while ordering: whether an invoice is needed, its type, a title,
 * company, code and four reg_ details. Every field has a getter and a setter. The class is
 * Serializable, and that works because every field is a primitive or a String.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 下单时选择的发票。
 */
public class InvoiceBean implements Serializable {
    /** 是否需要发票 */
    private boolean requ;
    /** 1 个人，2 单位，3 增值税 */
    private int type;
    private String title;
    private String company;
    private String code;
    /**
     * The four reg_ fields, like title, company and code, start as null and stay null unless set,
     * so readers must allow for null.
     */
    private String reg_addr;
    private String reg_phone;
    private String reg_bname;
    private String reg_baccount;

    /**
     * The isRequ and setRequ names follow the boolean bean pattern for a field named requ; the
     * default false means no invoice is needed.
     */
    public boolean isRequ() {
        return requ;
    }

    public void setRequ(boolean requ) {
        this.requ = requ;
    }

    /**
     * Type stays 0 until setType is called, and 0 is outside the documented 1 to 3 codes, so check
     * for it before branching on the type.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReg_addr() {
        return reg_addr;
    }

    public void setReg_addr(String reg_addr) {
        this.reg_addr = reg_addr;
    }

    public String getReg_phone() {
        return reg_phone;
    }

    public void setReg_phone(String reg_phone) {
        this.reg_phone = reg_phone;
    }

    public String getReg_bname() {
        return reg_bname;
    }

    public void setReg_bname(String reg_bname) {
        this.reg_bname = reg_bname;
    }

    public String getReg_baccount() {
        return reg_baccount;
    }

    public void setReg_baccount(String reg_baccount) {
        this.reg_baccount = reg_baccount;
    }
}
