/*
 * Banner entry that is Serializable, so it can be passed between screens; only url has a getter
 * and only imageUrl has a setter.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 轮播图一项。
 */
public class BannerItem implements Serializable {
    private String url;
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
