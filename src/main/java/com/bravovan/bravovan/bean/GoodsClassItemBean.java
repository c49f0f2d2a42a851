/*
 * Holds one goods category's id, name, code and image; only the image can be changed after
 * loading.
 */
package com.bravovan.bravovan.bean;

/**
 * 商品分类一项。
 */
public class GoodsClassItemBean {
    private int id;
    private String name;
    private String img;
    private String code;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
