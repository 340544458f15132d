package org.zalvador.satellite.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 描述：返回文件的回调: the body is saved to a file in the cache folder on the main thread, right
 * before onSuccess, so the cache clean-ups that the screens run there while opening can't remove it.
 */
public class AbFileHttpResponseListener extends AbHttpResponseListener {

	public void onSuccess(int statusCode, File file) {
	}

	public void sendSuccessMessage(int statusCode, File file, byte[] body) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, file, body}));
	}

	void save(int statusCode, File file, byte[] body) {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(body);
		} catch (IOException e) {
			onFailure(0, e.toString(), e);
			return;
		}
		onSuccess(statusCode, file);
	}
}
