package org.zalvador.satellite.http;

public class AbBinaryHttpResponseListener extends AbHttpResponseListener {
    
    private static final String TAG = "AbBinaryHttpResponseListener";
    
    /**
     * Empty by default; subclasses override to receive the body.
     */
    public void onSuccess(int statusCode, byte[] binaryData) {
    }
    
    public void sendSuccessMessage(int statusCode, byte[] responseBody) {
            // The success message carries [Integer status, byte[] body]; whatever unpacks it must
            // read that order.
            sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, responseBody}));
    }
    
}
