/*
 * Small stand-in for ShareSDK's WechatTimelineNotSupportedException (cn.sharesdk.wechat.utils),
 * written from this app's callers, which test for it in onError: WeChat client does not support
 * Moments.
 */
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {

    public WechatTimelineNotSupportedException() {
        super("WeChat client does not support Moments");
    }
}
