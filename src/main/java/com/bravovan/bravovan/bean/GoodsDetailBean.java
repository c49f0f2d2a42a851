package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * Pairs one ClassifyGoodsBean goods record with a single evaluation Comment.
 */
public class GoodsDetailBean implements Serializable{

    public ClassifyGoodsBean goodsDetail;
    public EvaluatebBean.Comment evaluate;
}
