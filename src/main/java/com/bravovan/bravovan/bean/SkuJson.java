/*
 * Plain SKU record whose public fields are accessed directly; prices stay strings.
 */
package com.bravovan.bravovan.bean;

public class SkuJson {
    public  int id;
    private String properties;
    public String skuName;
    public String stepPrice;
    public String price;
    public String goodsImage;
    public int storage;
}
