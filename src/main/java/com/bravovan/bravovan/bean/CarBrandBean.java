/*
 * Maps a brand-list response of ret, msg and a list of brand items. Each item carries an id, a
 * name, a picture and a class id.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 酷享车品牌列表的返回结果。
 */
public class CarBrandBean {
    private int ret;
    private String msg;
    private List<CarBrandItem> data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public List<CarBrandItem> getData() {
        return data;
    }

    public static class CarBrandItem {
        private int id;
        /**
         * Field name kept as it stands; renaming it changes which key is filled.
         */
        private String brankName;
        private String pic;
        /**
         * Class id is text here while id is an int.
         */
        private String classId;

        public int getId() {
            return id;
        }

        public String getBrankName() {
            return brankName;
        }

        public String getPic() {
            return pic;
        }

        public String getClassId() {
            return classId;
        }
    }
}
