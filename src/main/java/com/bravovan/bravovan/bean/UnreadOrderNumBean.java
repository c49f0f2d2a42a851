/*
 * Carries five integer counters, manager plus u10 to u40, each with a getter and setter and each
 * zero until set; no method here sums or validates them.
 */
package com.bravovan.bravovan.bean;

public class UnreadOrderNumBean {
    private int manager;
    private int u40;
    private int u30;
    private int u20;
    private int u10;

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getU10() {
        return u10;
    }

    public void setU10(int u10) {
        this.u10 = u10;
    }

    public int getU20() {
        return u20;
    }

    public void setU20(int u20) {
        this.u20 = u20;
    }

    public int getU30() {
        return u30;
    }

    public void setU30(int u30) {
        this.u30 = u30;
    }

    public int getU40() {
        return u40;
    }

    public void setU40(int u40) {
        this.u40 = u40;
    }
}
