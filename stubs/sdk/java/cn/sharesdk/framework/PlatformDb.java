/*
 * Small stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), written from this app's
 * callers: the stored account of a platform. No account is ever signed in here, so both are empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String getToken() {
        return "";
    }

    public String getUserId() {
        return "";
    }
}
