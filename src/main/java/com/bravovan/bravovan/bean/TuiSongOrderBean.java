/*
 * A Serializable order that carries only an address string, read through its getter.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 推送来的新订单。
 */
public class TuiSongOrderBean implements Serializable {
    private String address;

    public String getAddress() {
        return address;
    }
}
