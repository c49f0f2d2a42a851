/*
 * Holds one cart entry's order data: a store's id and name, a single goods bean plus a goods list,
 * a quantity, several prices, an invoice and a remark. It has no logic beyond getters and setters,
 * so any totals or checks are done by callers. Because it implements Serializable, any GoodsBean
 * or InvoiceBean it holds must also be Serializable for Java serialization of the whole entry to
 * succeed.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopingCarBean implements Serializable {

    private String baozhengjin_status;
    private double delivery;

    public String getBaozhengjin_status() {
        return baozhengjin_status;
    }

    public void setBaozhengjin_status(String baozhengjin_status) {
        this.baozhengjin_status = baozhengjin_status;
    }

    public double getDelivery() {
        return delivery;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(double originPrice) {
        this.originPrice = originPrice;
    }

    public int getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(int dispatchType) {
        this.dispatchType = dispatchType;
    }

    private double originPrice;
    /**
     * Defaults to 1, unlike the other numeric fields, which start at zero; an entry whose setter
     * was never called still reports dispatch type 1.
     */
    private int dispatchType = 1;
    private double expFree;
    private GoodsBean goodsBean;
    private int num;

    public GoodsBean getGoodsBean() {
        return goodsBean;
    }

    public void setGoodsBean(GoodsBean goodsBean) {
        this.goodsBean = goodsBean;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getExpFree() {
        return expFree;
    }

    public void setExpFree(double expFree) {
        this.expFree = expFree;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    private double price;
    private int id;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int storeId;
    private String storeName;
    /**
     * Public and typed as a String, so it can be changed directly without the setter, and unlike
     * the double price fields it holds unparsed text.
     */
    public String storeFreePrice;

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreFreePrice() {
        return storeFreePrice;
    }

    public void setStoreFreePrice(String storeFreePrice) {
        this.storeFreePrice = storeFreePrice;
    }

    /**
     * Starts as an empty list, so the getter returns null only after setGoodsList(null); the
     * getter hands out this same list, so adding to it changes this entry.
     */
    private ArrayList<GoodsBean> goodsList = new ArrayList<>();
    /**
     * Null until set; callers must check before reading invoice details.
     */
    private InvoiceBean invoiceBean;

    public ArrayList<GoodsBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<GoodsBean> goodsList) {
        this.goodsList = goodsList;
    }

    private String remark;

    public InvoiceBean getInvoiceBean() {
        return invoiceBean;
    }

    public void setInvoiceBean(InvoiceBean invoiceBean) {
        this.invoiceBean = invoiceBean;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
