/*
 * A wrapper whose single field holds the UserBean; getUser() returns null if the field was never
 * set.
 */
package com.bravovan.bravovan.bean;

/**
 * 登录/注册返回的 data：{"user":{...}}。
 */
public class User {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }
}
