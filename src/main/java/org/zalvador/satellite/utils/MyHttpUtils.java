/*
 * Sends usage and notification requests and looks up the device's public network details. The
 * first two methods build request parameters from LData.IMEI and their arguments, then pass them
 * to the instance returned by AbHttpUtil.getInstance(context). Their anonymous listeners only log
 * the reply, so nothing comes back to the caller. GetNetIp instead opens a HttpURLConnection
 * itself and blocks the calling thread until the JSON reply is read and parsed. It returns an
 * empty string on any failure.
 */
package org.zalvador.satellite.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.http.AbHttpUtil;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.http.AbStringHttpResponseListener;

public class MyHttpUtils {
	/**
	 * Log tag for getNotificationList and GetNetIp; getActionStatistics logs under its own literal
	 * tag.
	 */
	private static String TAG = "MyHttpUtils";

	/**
	 * 功能统计上传
	 * 
	 * @param appname
	 * @param action
	 * @param product
	 * @param context
	 */
	public static void getActionStatistics(String appname, String action,
			String product, Context context) {
		final String url = "http://satellite.example/ImageService/SaveUserLog.aspx";
		AbRequestParams params = new AbRequestParams();
		params.put("imei", LData.IMEI);
		params.put("appname", appname);
		params.put("action", action);
		params.put("system", "android");
		params.put("product", product);
		// Concatenating with an empty string turns the numeric version code into text for the
		// parameter.
		params.put("vercode", LData.verCode + "");
		WLog.d("getActionStatistics", "url:" + url);
		WLog.d("getActionStatistics", "params:" + params);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		// The result reaches only these callbacks, which log it.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d("getActionStatistics", "res:" + content);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d("getActionStatistics", "statusCode:" + statusCode
						+ "content:" + content);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 获取通知列表
	 * 
	 * @param context
	 */
	public static String getNotificationList(Context context) {
		final String url = "http://192.168.137.36:8080/notification.do?action=resend";
		AbRequestParams params = new AbRequestParams();
		params.put("imei", LData.IMEI);
		WLog.d(TAG, "url:" + url);
		WLog.d(TAG, "params:" + params);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "getNotificationList statusCode:" + statusCode
						+ "&&res:" + content);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "getNotificationList statusCode:" + statusCode
						+ "&&content:" + content);
			}

			@Override
			public void onFinish() {
			}
		});
		// The listener only logs the reply, so this returns null whatever the outcome.
		return null;
	}

	/**
	 * 淘宝获取本机ip地址
	 * 
	 * @return
	 */
	public static String GetNetIp() {
		// Every failure path below leaves this empty, so callers get either a full description or
		// an empty string.
		String IP = "";
		String address = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(address);
			connection = (HttpURLConnection) url
					.openConnection();
			// Turning off caches makes each call fetch a fresh response.
			connection.setUseCaches(false);
			// The request is sent and the status is read here; an unreachable host throws an
			// IOException that the catch below handles.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuilder response = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line + "\n");
				}
				JSONObject jsonObject = new JSONObject(response.toString());
				// A missing "code" or "data" key makes getString or getJSONObject throw a
				// JSONException, which also ends in the catch.
				if (jsonObject.getString("code").equals("0")) {
					JSONObject data = jsonObject.getJSONObject("data");
					// Example: ip "p", country "X", area "A", region "R", city "C", isp "I" gives
					// "p(XA区RCI)".
					IP = data.getString("ip") + "(" + data.getString("country")
							+ data.getString("area") + "区"
							+ data.getString("region") + data.getString("city")
							+ data.getString("isp") + ")";

					WLog.d(TAG, "您的IP地址是：" + IP);
				} else {
					IP = "";
					WLog.d(TAG, "IP接口异常，无法获取IP地址！");
				}
			} else {
				IP = "";
				WLog.d(TAG, "网络连接异常，无法获取IP地址！");
			}
		} catch (Exception e) {
			IP = "";
			WLog.d(TAG, "获取IP地址时出现异常，异常信息是：" + e.toString());
		} finally {
			// Disconnecting closes the response stream too, on every path.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return IP;
	}
}
