/*
 * Small stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends), written from this
 * app's callers: its NAME, and the error it answers with here (no WeChat app installed).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable unavailableError() {
        return new WechatClientNotExistException();
    }
}
