package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one group with id, image and name, plus a data list of SubBean entries carrying the same
 * three fields.
 */
public class GoodsSkuBean implements Serializable{

    public List<SubBean> data;
    public int id;
    public String image;
    public String name;

    public static class SubBean implements Serializable{

        public String image;
        public String name;
        public int id;
    }
}
