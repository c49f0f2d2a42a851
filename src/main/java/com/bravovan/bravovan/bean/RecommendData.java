/*
 * Describes one recommended product: id, name and image address, plus a double price whose
 * formatting for display is left to callers.
 */
package com.bravovan.bravovan.bean;

/**
 * 商城推荐商品。
 */
public class RecommendData {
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

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
