package org.zalvador.satellite.http;

import android.content.Context;

/**
 * 描述：Http请求工具, one per process: requests run off the main thread and their callbacks reach
 * the listener on the main thread.
 */
public class AbHttpUtil {

	private static AbHttpUtil mAbHttpUtil;

	private final AbHttpClient mClient;

	private AbHttpUtil(Context context) {
		mClient = new AbHttpClient(context.getApplicationContext());
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = new AbHttpUtil(context);
		}
		return mAbHttpUtil;
	}

	public void setDebug(boolean debug) {
		mClient.setDebug(debug);
	}

	public AbHttpClient getClient() {
		return mClient;
	}

	/**
	 * GET with the params, which may be null, in the query string.
	 */
	public void get(String url, AbRequestParams params, AbHttpResponseListener responseListener) {
		mClient.request("GET", url, params, responseListener);
	}

	/**
	 * POST of the form-encoded params, with the client's post headers.
	 */
	public void post(String url, AbRequestParams params, AbHttpResponseListener responseListener) {
		mClient.request("POST", url, params, responseListener);
	}
}
