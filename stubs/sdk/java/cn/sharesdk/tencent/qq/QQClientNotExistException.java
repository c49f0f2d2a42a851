/*
 * Small stand-in for ShareSDK's QQClientNotExistException (cn.sharesdk.tencent.qq), written from
 * this app's callers, which test for it in onError: QQ client is not installed.
 */
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {

    public QQClientNotExistException() {
        super("QQ client is not installed");
    }
}
