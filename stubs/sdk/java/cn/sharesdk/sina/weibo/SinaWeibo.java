/*
 * Small stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo), written from this
 * app's callers: its NAME, and the error it answers with here (no Weibo account can sign in here).
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable unavailableError() {
        return new Exception("新浪微博: 没有可用的账号");
    }
}
