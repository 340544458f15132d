/*
 * Runs GET and POST requests on daemon worker threads with HttpURLConnection and reports each one
 * to its listener as messages. Start is sent before the job is queued, then at most one success or
 * failure, then finish. The kind of success message depends on the listener's subclass: text, raw
 * bytes or a cache file. A 200 answer to a plain base listener gets only start and finish.
 */
package org.zalvador.satellite.http;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zalvador.satellite.utils.WLog;

/**
 * 描述：Http客户端. Runs each request on a worker thread with HttpURLConnection and hands the
 * outcome to the listener's messages. A status other than 200 or an exception (status 0) is a
 * failure.
 */
public class AbHttpClient {

	private static final String TAG = "AbHttpClient";

	/**
	 * Used for both connect and read, so a stalled server fails after 10 s in either phase, with
	 * status 0.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/** 随每个POST请求发送的请求头 */
	public final Map<String, String> mPostHeader = new HashMap<String, String>();

	private final Context mContext;

	/**
	 * A cached pool gives each request an idle or a new thread; daemon threads do not keep the JVM
	 * alive.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, TAG);
		thread.setDaemon(true);
		return thread;
	});

	private boolean mDebug;

	AbHttpClient(Context context) {
		mContext = context;
	}

	void setDebug(boolean debug) {
		mDebug = debug;
	}

	void request(final String method, final String url, final AbRequestParams params,
			final AbHttpResponseListener listener) {
		// Sent on the calling thread before the job is queued, so onStart is always queued ahead
		// of any result.
		listener.sendStartMessage();
		mExecutor.execute(() -> {
			try {
				// A null params object becomes an empty query.
				execute(method, url, params == null ? "" : params.toString(), listener);
			} catch (Exception e) {
				// Any exception, such as a timeout or a malformed URL, is reported as status 0
				// with its text.
				listener.sendFailureMessage(0, e.toString(), e);
			} finally {
				// Sent in finally, so onFinish follows a success and a failure alike.
				listener.sendFinishMessage();
			}
		});
	}

	private void execute(String method, String url, String query, AbHttpResponseListener listener)
			throws IOException {
		boolean post = "POST".equals(method);
		if (!post && query.length() > 0) {
			// Example: "list?a=1" with the query "imei=7" becomes "list?a=1&imei=7"; a URL without
			// "?" is joined with "?".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		if (mDebug) {
			// A POST body is logged after the URL, because it is not part of it.
			WLog.d(TAG, method + " " + url + (post ? " " + query : ""));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			if (post) {
				for (Map.Entry<String, String> header : mPostHeader.entrySet()) {
					if (header.getValue() != null) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				// Set after the custom headers, so it overrides any Content-Type put in
				// mPostHeader.
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(query.getBytes(StandardCharsets.UTF_8));
				}
			}
			int statusCode = connection.getResponseCode();
			// Below 400 the body is read from the input stream, and from 400 on from the error
			// stream; a null stream gives an empty body.
			InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] body = in == null ? new byte[0] : readAll(in);
			// Only 200 counts as success; a 204, or a 3xx that was not followed, is reported as a
			// failure carrying the body text.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				String content = new String(body, StandardCharsets.UTF_8);
				listener.sendFailureMessage(statusCode, content, new IOException("HTTP " + statusCode + ": " + url));
			} else if (listener instanceof AbStringHttpResponseListener) {
				((AbStringHttpResponseListener) listener).sendSuccessMessage(statusCode, new String(body, StandardCharsets.UTF_8));
			} else if (listener instanceof AbBinaryHttpResponseListener) {
				((AbBinaryHttpResponseListener) listener).sendSuccessMessage(statusCode, body);
			} else if (listener instanceof AbFileHttpResponseListener) {
				// The file name is the hex form of the URL's hashCode, so repeated downloads of
				// one URL reuse one file. The listener writes the bytes later, on the main thread.
				File file = new File(StorageUtils.getCacheDirectory(mContext), Integer.toHexString(url.hashCode()));
				((AbFileHttpResponseListener) listener).sendSuccessMessage(statusCode, file, body);
			}
		} finally {
			// Runs after the listener messages are posted, when the body is already in memory.
			connection.disconnect();
		}
	}

	/**
	 * Reads in 8 KB chunks until the end of the stream and closes the stream in every case.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		}
	}
}
