/*
 * Small stand-in for the Baidu location SDK's listener (com.baidu.location), written from this
 * app's callers: told each location fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
