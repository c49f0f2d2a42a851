/*
 * Holds a mall category. Its id, name, image and base image can be read and written. parentId and
 * sort have setters but no getters, so once set they cannot be read back through this class.
 */
package com.bravovan.bravovan.bean;

/**
 * 商城分类。
 */
public class MallClassBean {
    private int id;
    private String name;
    private String img;
    private String baseImg;
    /**
     * parentId and sort are Strings here, unlike the int id, so a numeric value must be converted
     * to text before it is passed in.
     */
    private String parentId;
    private String sort;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBaseImg() {
        return baseImg;
    }

    public void setBaseImg(String baseImg) {
        this.baseImg = baseImg;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
