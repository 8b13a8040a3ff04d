// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which no registry
// serves. start() reports one fix to the listeners on the main thread, unless stop() comes first. With
// no location source, that fix is a failure (TypeCriteriaException, no city), so the caller's own
// failure path runs; only test code may give it a place with setLocation.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile BDLocation testLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    /** For test code only: the place each fix reports (null province and city: a failed fix, the default). */
    public static void setLocation(String province, String city) {
        testLocation = province == null && city == null ? null
                : new BDLocation(BDLocation.TypeNetWorkLocation, province, city);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        BDLocation given = testLocation;
        final BDLocation fix = given != null ? given : new BDLocation(BDLocation.TypeCriteriaException, null, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
