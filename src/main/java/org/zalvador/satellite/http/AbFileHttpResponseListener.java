package org.zalvador.satellite.http;

import java.io.File;

/**
 * 描述：返回文件的回调: the client saves the body to a file in the cache folder.
 */
public class AbFileHttpResponseListener extends AbHttpResponseListener {

	public void onSuccess(int statusCode, File file) {
	}

	public void sendSuccessMessage(int statusCode, File file) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{Integer.valueOf(statusCode), file}));
	}
}
