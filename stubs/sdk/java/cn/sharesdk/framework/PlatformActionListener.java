/*
 * Small stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), written from this
 * app's callers: how a platform answers share / authorize / showUser.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
