package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one goods item as public fields, with prices, sales count and fee kept as strings and
 * storage, brand and follow flags as ints. goodsImg starts as an empty list rather than null, so a
 * reader can iterate it before anything is set.
 */
public class ClassifyGoodsBean implements Serializable{

    public List<Img> goodsImg = new ArrayList<>();
    public int storeId;
    public String goodsImage;
    public int id;
    public String goodsSalenum;
    public String goodsPromotionPrice;
    public int goodsStorage;
    public String goodsName;
    public String goodsPrice;
    public String goodsDesc;
    public String goodsParam;
    public String appointPrice;
    public String expFee;
    public String goodsPlace;
    public String goodsType;
    public int buyType;
    public int brandId;
    public String brandName;
    public int evaluationCount;
    public int isFollow;

    /**
     * Static nested and Serializable, so Img entries exist without an outer instance and serialize
     * along with the goods item.
     */
    public static class Img implements Serializable{
        public String img;
        public int id;
    }
}
