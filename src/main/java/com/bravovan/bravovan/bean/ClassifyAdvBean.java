package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * Serializable holder of one advert: id, image, type and source, all public.
 */
public class ClassifyAdvBean implements Serializable{

    public int id;
    public String advImage;
    public String advType;
    public String advSrc;
}
