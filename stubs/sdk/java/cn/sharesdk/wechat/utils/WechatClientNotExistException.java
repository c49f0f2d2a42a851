/*
 * Small stand-in for ShareSDK's WechatClientNotExistException (cn.sharesdk.wechat.utils), written
 * from this app's callers, which test for it in onError: WeChat client is not installed.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
