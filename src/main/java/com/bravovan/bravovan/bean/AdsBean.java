/*
 * Holds an ad's id and image URL; id can be set but this class has no getter for it.
 */
package com.bravovan.bravovan.bean;

/**
 * 广告图。
 */
public class AdsBean {
    private int id;
    private String advImage;

    public void setId(int id) {
        this.id = id;
    }

    public String getAdvImage() {
        return advImage;
    }

    public void setAdvImage(String advImage) {
        this.advImage = advImage;
    }
}
