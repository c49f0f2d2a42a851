/*
 * Carries the ids, name and image of one service item to be reviewed. All five fields are plain
 * strings with no checks, so any of them can be null, and the whole object is Serializable so it
 * can travel as one value.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 要评价的服务商品，由列表页填好传给评价页。
 */
public class MineServiceCommBean implements Serializable {
    private String orderId;
    private String sogId;
    private String voucherId;
    private String goodName;
    private String goodImage;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSogId() {
        return sogId;
    }

    public void setSogId(String sogId) {
        this.sogId = sogId;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodImage() {
        return goodImage;
    }

    public void setGoodImage(String goodImage) {
        this.goodImage = goodImage;
    }
}
