/*
 * Holds one goods entry's id, name, image and price; only the image has a setter, so the other
 * three fields cannot be changed through this class.
 */
package com.bravovan.bravovan.bean;

/**
 * 商品列表中的一项。
 */
public class GoodsItemBean {
    private int id;
    private String goodsName;
    private String goodsImage;
    private double goodsPrice;

    public int getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
