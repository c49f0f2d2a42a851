/*
 * Read-only holder for the latest version: its version string, update notes, forced-update flag
 * and url, each exposed only through a getter.
 */
package com.bravovan.bravovan.bean;

/**
 * 最新版本信息。
 */
public class VersionBean {
    private String version;
    /** 更新说明 */
    private String remark;
    /** 是否强制更新 */
    private boolean compel;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isCompel() {
        return compel;
    }

    public String getUrl() {
        return url;
    }
}
