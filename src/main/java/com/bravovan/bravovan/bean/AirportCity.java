/*
 * Holds one station entry as four string fields, code, name, quanpin and duanpin. Each field has a
 * plain getter and setter with no checks, so any of them may be null, and the class is
 * Serializable so entries can travel whole.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

public class AirportCity implements Serializable{

    private String code;
    private String quanpin;
    private String name;
    private String duanpin;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getQuanpin() {
        return quanpin;
    }

    public void setQuanpin(String quanpin) {
        this.quanpin = quanpin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuanpin() {
        return duanpin;
    }

    public void setDuanpin(String duanpin) {
        this.duanpin = duanpin;
    }
}
