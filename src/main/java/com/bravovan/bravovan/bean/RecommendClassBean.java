/*
 * Describes one category with an int id, a display name and an image address string.
 */
package com.bravovan.bravovan.bean;

/**
 * 首页特色分类。
 */
public class RecommendClassBean {
    private int id;
    private String className;
    private String img;

    public int getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public String getImg() {
        return img;
    }
}
