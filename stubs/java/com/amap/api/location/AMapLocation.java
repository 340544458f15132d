/*
 * Stand-in for the AMap location SDK's result: only its error code (0 means a fix).
 */
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;

    public AMapLocation(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
