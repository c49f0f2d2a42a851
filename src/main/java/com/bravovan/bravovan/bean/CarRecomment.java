/*
 * Holds one recommended item's id, name, image and a real_amount kept as text.
 */
package com.bravovan.bravovan.bean;

/**
 * 汽车服务页的推荐项。
 */
public class CarRecomment {
    private int id;
    private String name;
    private String img;
    private String real_amount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getReal_amount() {
        return real_amount;
    }
}
