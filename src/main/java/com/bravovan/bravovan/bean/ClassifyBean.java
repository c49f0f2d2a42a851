package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a list of ClassData categories as a public field, each category carrying its own list of
 * ClassifySubBean children.
 */
public class ClassifyBean implements Serializable{

    public List<ClassData> classData;

    public static class ClassData {

        public String parentId;
        public String name;
        public String img;
        public int id;
        public List<ClassifySubBean> sub;

    }


}
