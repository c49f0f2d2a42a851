/*
 * Holds one system message with id, title, note, creation time and read flag; it is Serializable,
 * and every field is a primitive or a String.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 系统消息。
 */
public class MessageBean implements Serializable {
    private int id;
    private String title;
    private String note;
    /** 毫秒时间 */
    private long createDate;
    /** 1 已读 */
    private int isRead;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    /**
     * The value is a millisecond count, so it can go straight into new Date(long) with no
     * conversion.
     */
    public long getCreateDate() {
        return createDate;
    }

    public int getIsRead() {
        return isRead;
    }
}
