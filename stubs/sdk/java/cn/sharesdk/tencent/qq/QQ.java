/*
 * Small stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq), written from this app's
 * callers: its NAME, and the error it answers with here (no QQ app installed).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable unavailableError() {
        return new QQClientNotExistException();
    }
}
