package com.bravovan.bravovan.bean;

/**
 * Holds a user's phone and zcTime as strings, each behind a plain getter and setter, with no
 * format checks.
 */
public class MineUserBean {
    private String phone;
    private String zcTime;

    public String getZcTime() {
        return zcTime;
    }

    public void setZcTime(String zcTime) {
        this.zcTime = zcTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
