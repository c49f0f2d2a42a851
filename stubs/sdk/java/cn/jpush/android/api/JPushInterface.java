/*
 * Small stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), written from this
 * app's callers. Not a push service: there is none here, so no registration id exists.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Always "": this device was never registered with a push service. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
