/*
 * Holds one record of an amount, a status and a creation time through getters and setters, keeping
 * status and date as unparsed strings.
 */
package com.bravovan.bravovan.bean;

public class TiXianRecordBean {
    /**
     * A double that reads 0.0 until set.
     */
    private double drawamount;

    public double getDrawamount() {
        return drawamount;
    }

    public void setDrawamount(double drawamount) {
        this.drawamount = drawamount;
    }

    public String getDrawstatus() {
        return drawstatus;
    }

    public void setDrawstatus(String drawstatus) {
        this.drawstatus = drawstatus;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    private String drawstatus;
    private String createdate;
}
