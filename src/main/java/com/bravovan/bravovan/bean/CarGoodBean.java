/*
 * Holds one car found by class: ids, name, city, image and a real_amount kept as a double.
 */
package com.bravovan.bravovan.bean;

/**
 * 按分类查到的车辆。
 */
public class CarGoodBean {
    private int id;
    private int storeId;
    private String name;
    private String city;
    private String img;
    /**
     * Numeric here, unlike the text real_amount in CarRecomment and CarShopGood.
     */
    private double real_amount;

    public int getId() {
        return id;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getImg() {
        return img;
    }

    public double getReal_amount() {
        return real_amount;
    }
}
