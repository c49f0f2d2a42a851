package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * Serializable holder of one recommended goods entry; unlike ClassifyGoodsBean, goodsPrice here is
 * a double.
 */
public class ClassifyRecommendBean implements Serializable{

    public int storeId;
    public String goodsImage;
    public int id;
    public String goodsName;
    public double goodsPrice;

}
