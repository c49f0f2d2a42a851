/*
 * Collects one goods item's review input on a page: sogId, score, comment text and two image
 * lists, one of local paths and one of uploaded paths. listToString joins the uploaded list into
 * img, so it must run after serList is complete and before img is read.
 */
package com.bravovan.bravovan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表服务评价时一个商品的评分、内容和图片（页面内使用，不来自接口）。
 */
public class MineCommentBean {
    /**
     * sogId and scores are Strings, so any numeric source value must be turned into text before it
     * is set.
     */
    private String sogId;
    private String scores;
    private String comment;
    /** 已上传图片路径，逗号分隔 */
    private String img;
    /** 本地图片路径 */
    private List<String> locList = new ArrayList<>();
    /** 已上传的图片路径 */
    private List<String> serList = new ArrayList<>();

    public String getSogId() {
        return sogId;
    }

    public void setSogId(String sogId) {
        this.sogId = sogId;
    }

    public String getScores() {
        return scores;
    }

    public void setScores(String scores) {
        this.scores = scores;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Returns the list object itself, so callers add paths to it directly; it starts empty and has
     * no setter.
     */
    public List<String> getLocList() {
        return locList;
    }

    /**
     * Returns the list object itself, so uploaded paths are appended here and then turned into img
     * by listToString.
     */
    public List<String> getSerList() {
        return serList;
    }

    /** 把已上传的图片路径用逗号连成 img */
    public void listToString() {
        StringBuilder sb = new StringBuilder();
        for (String s : serList) {
            // The comma goes before every item except the first, so ["a", "b"] gives "a,b", and an
            // empty list gives "" rather than null.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        // img is overwritten on every call, which replaces any value set earlier with setImg.
        img = sb.toString();
    }
}
