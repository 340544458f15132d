/*
 * Stand-in for the AMap location SDK's client. The AMap service can't be had here, so a started
 * client answers once, on the main thread, with a result that carries an error code: the app then
 * falls back to Android's own LocationManager.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** The error code of every answer: no location service is reachable. */
    private static final int ERROR_NO_SERVICE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation(ERROR_NO_SERVICE));
                }
            }
        });
    }

    /** Ends the client: an answer not yet given is dropped. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
