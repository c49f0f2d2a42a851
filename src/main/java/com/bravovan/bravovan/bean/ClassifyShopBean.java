package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * Serializable holder of one store's public fields, mixing counts kept as ints with text such as
 * storeFreePrice, mbSliders and phone numbers kept as strings.
 */
public class ClassifyShopBean implements Serializable{
    public String storePhone;
    public String areaInfo;
    public int storeSalegoodsnum;
    public int goodsNum;
    public String storeAvatar;
    public int id;
    public int storeCollect;
    public String name;
    public String storeFreePrice;
    public String mbSliders;
    public int isFollow;
    public String tel;


}
