/*
 * Callback base for AbHttpClient. Worker threads post start, success, failure and finish messages
 * to a Handler bound to the main looper. handleMessage turns them into the on* callbacks there, so
 * subclasses may touch views. The first element of a success payload is the Integer status.
 * handleMessage picks the onSuccess to call, for text, for bytes, or writing a file through save,
 * by the listener's runtime type.
 */
package org.zalvador.satellite.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * 描述：请求回调的基类. The client reports through messages, so every callback runs on the main
 * thread: 0 success ([Integer status, body]), 1 failure, 2 start, 3 finish.
 */
public class AbHttpResponseListener {

	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	/**
	 * Bound to the main looper, whatever thread created the listener.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			AbHttpResponseListener.this.handleMessage(msg);
		}
	};

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	public void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	public void sendFailureMessage(int statusCode, String content, Throwable error) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{statusCode, content, error}));
	}

	protected void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	protected Message obtainMessage(int what, Object obj) {
		return Message.obtain(mHandler, what, obj);
	}

	private void handleMessage(Message msg) {
		// Null for start and finish; casting null succeeds, and those cases never read it.
		Object[] response = (Object[]) msg.obj;
		switch (msg.what) {
			case SUCCESS_MESSAGE:
				int statusCode = (Integer) response[0];
				// A file listener's success first writes the body to the file: onSuccess runs only
				// if the write succeeds, otherwise onFailure runs with status 0.
				if (this instanceof AbStringHttpResponseListener) {
					((AbStringHttpResponseListener) this).onSuccess(statusCode, (String) response[1]);
				} else if (this instanceof AbBinaryHttpResponseListener) {
					((AbBinaryHttpResponseListener) this).onSuccess(statusCode, (byte[]) response[1]);
				} else if (this instanceof AbFileHttpResponseListener) {
					((AbFileHttpResponseListener) this).save(statusCode, (File) response[1], (byte[]) response[2]);
				}
				break;
			case FAILURE_MESSAGE:
				// The status is 0 when the client caught an exception instead of getting an HTTP
				// answer.
				onFailure((Integer) response[0], (String) response[1], (Throwable) response[2]);
				break;
			case START_MESSAGE:
				onStart();
				break;
			case FINISH_MESSAGE:
				onFinish();
				break;
			// Unknown codes are ignored.
			default:
				break;
		}
	}
}
