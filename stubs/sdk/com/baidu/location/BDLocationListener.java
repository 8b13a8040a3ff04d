// Stand-in for the Baidu location SDK's callback (com.baidu.location.BDLocationListener), which no
// registry serves.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
