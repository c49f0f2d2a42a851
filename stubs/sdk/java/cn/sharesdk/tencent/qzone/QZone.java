/*
 * Small stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone), written from this
 * app's callers: its NAME, and the error it answers with here (QZone shares through the QQ app,
 * which is not installed).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQClientNotExistException;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable unavailableError() {
        return new QQClientNotExistException();
    }
}
