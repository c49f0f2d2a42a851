/*
 * Maps the signed-in user onto a local table through xUtils annotations, one column per field.
 * Some fields have setters so a loaded user can be changed in memory; the table only reflects
 * those changes once the object is saved again. Other fields, such as tk, uuid, type and code,
 * only have getters and keep the values they were loaded with.
 */
package com.bravovan.bravovan.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 当前登录用户，由登录接口返回并保存在本地数据库 user 表中（只保存一行）。
 */
@Table(name = "user")
public class UserBean {
    /**
     * With autoGen false the database does not assign ids, so the id must already be set on the
     * object before the row is stored.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "tk")
    private String tk;
    @Column(name = "phone")
    private String phone;
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "hasPaypwd")
    private String hasPaypwd;
    @Column(name = "type")
    private String type;
    /**
     * storeState and credit are ints, while money below is a String.
     */
    @Column(name = "storeState")
    private int storeState;
    @Column(name = "code")
    private String code;
    @Column(name = "userName")
    private String userName;
    @Column(name = "credit")
    private int credit;
    @Column(name = "inviterCode")
    private String inviterCode;
    @Column(name = "avatar")
    private String avatar;
    /**
     * The balance is stored as text, so any arithmetic on it needs a parse first.
     */
    @Column(name = "money")
    private String money;
    @Column(name = "isauthen")
    private String isauthen;

    public int getId() {
        return id;
    }

    public String getTk() {
        return tk;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUuid() {
        return uuid;
    }

    public String getHasPaypwd() {
        return hasPaypwd;
    }

    public void setHasPaypwd(String hasPaypwd) {
        this.hasPaypwd = hasPaypwd;
    }

    public String getType() {
        return type;
    }

    public int getStoreState() {
        return storeState;
    }

    public void setStoreState(int storeState) {
        this.storeState = storeState;
    }

    public String getCode() {
        return code;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getInviterCode() {
        return inviterCode;
    }

    public void setInviterCode(String inviterCode) {
        this.inviterCode = inviterCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMoney() {
        return money;
    }

    public void setIsauthen(String isauthen) {
        this.isauthen = isauthen;
    }
}
