/*
 * Holds a list of Comment entries, each one evaluation with scores, property text, author name and
 * avatar, an add-time kept as a long, and image text. Most fields are public and also have a
 * getter and setter, so callers may use either route. gevalIsanony and gevalContent are private
 * and can be reached only through their accessors.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluatebBean implements Serializable{

    public List<Comment> list;

    /**
     * Static nested and Serializable, so a single Comment can stand alone, as GoodsDetailBean
     * holds one.
     */
    public static class Comment implements Serializable {
        public String gevalScores;
        public String prop;
        public String pvalue;
        private int gevalIsanony;
        /**
         * gevalContent and geval_content below are distinct fields with separate accessor pairs;
         * setting one leaves the other untouched.
         */
        private String gevalContent;
        public int id;
        public String userName;
        public long gevalAddtime;
        public String userAvatar;
        public String geval_content;
        public String gevalImage;
        /**
         * evaluateCount is a String and has no accessor pair, so it is read only as a public
         * field.
         */
        public String evaluateCount;

        public String getGevalScores() {
            return gevalScores;
        }

        public void setGevalScores(String gevalScores) {
            this.gevalScores = gevalScores;
        }

        public String getProp() {
            return prop;
        }

        public void setProp(String prop) {
            this.prop = prop;
        }

        public String getPvalue() {
            return pvalue;
        }

        public void setPvalue(String pvalue) {
            this.pvalue = pvalue;
        }

        public void setGevalIsanony(int gevalIsanony) {
            this.gevalIsanony = gevalIsanony;
        }

        public int getGevalIsanony() {
            return gevalIsanony;
        }

        public void setGevalContent(String gevalContent) {
            this.gevalContent = gevalContent;
        }

        public String getGevalContent() {
            return gevalContent;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public long getGevalAddtime() {
            return gevalAddtime;
        }

        public void setGevalAddtime(long gevalAddtime) {
            this.gevalAddtime = gevalAddtime;
        }

        public String getUserAvatar() {
            return userAvatar;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public String getGeval_content() {
            return geval_content;
        }

        public void setGeval_content(String geval_content) {
            this.geval_content = geval_content;
        }

        public String getGevalImage() {
            return gevalImage;
        }

        public void setGevalImage(String gevalImage) {
            this.gevalImage = gevalImage;
        }
    }



    /**
     * Returns the held list itself, not a copy, so changes made through it show up in this bean.
     */
    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }

}
