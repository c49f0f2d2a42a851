package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * Serializable holder of one subcategory entry: img, name, parentId and id.
 */
public class ClassifySubBean implements Serializable{

    public String img;
    public String name;
    public String parentId;
    public int id;

}
