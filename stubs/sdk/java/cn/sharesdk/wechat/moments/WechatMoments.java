/*
 * Small stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments), written from
 * this app's callers: its NAME, and the error it answers with here (no WeChat app installed).
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable unavailableError() {
        return new WechatClientNotExistException();
    }
}
