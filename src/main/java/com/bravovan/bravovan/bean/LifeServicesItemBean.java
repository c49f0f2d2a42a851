package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * Holds one store entry with text fields for name, avatar, title image, area, sales count and base
 * price, plus a numeric store id, a distance and a list of LifeServicesItemGoods. Accessors store
 * and return values as given, with no parsing or checks, and every field reads null or 0 until
 * set.
 */
public class LifeServicesItemBean {

    /**
     * basePrice is text, so any arithmetic on it needs a parse by the caller, and that parse fails
     * on empty or non-numeric strings.
     */
    private String basePrice;
    private String storeAvatar;
    private int storeId;
    private String mbTitleImg;
    private String storeName;
    private String areaInfo;
    /**
     * Kept as a String here, while ClassifyShopBean holds a field of the same name as an int.
     */
    private String storeSalegoodsnum;
    private int distance;
    /**
     * goods stays null until set, so callers iterating it need a null check.
     */
    private ArrayList<LifeServicesItemGoods> goods;

    public void setBasePrice(String basePrice) {
        this.basePrice = basePrice;
    }

    public String getBasePrice() {
        return basePrice;
    }

    public void setStoreAvatar(String storeAvatar) {
        this.storeAvatar = storeAvatar;
    }

    public String getStoreAvatar() {
        return storeAvatar;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getMbTitleImg() {
        return mbTitleImg;
    }

    public void setMbTitleImg(String mbTitleImg) {
        this.mbTitleImg = mbTitleImg;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getAreaInfo() {
        return areaInfo;
    }

    public void setAreaInfo(String areaInfo) {
        this.areaInfo = areaInfo;
    }

    public String getStoreSalegoodsnum() {
        return storeSalegoodsnum;
    }

    public void setStoreSalegoodsnum(String storeSalegoodsnum) {
        this.storeSalegoodsnum = storeSalegoodsnum;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public ArrayList<LifeServicesItemGoods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<LifeServicesItemGoods> goods) {
        this.goods = goods;
    }
}
