package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * Serializable holder of one result entry: text fields plus numeric id, parent_id and
 * store_goodsnum.
 */
public class SearchResultBean implements Serializable{

    public String img;
    public String amount;
    public String code;
    public int store_goodsnum;
    public String name;
    public int id;
    public int parent_id;

}
