/*
 * Starts a notification connection and keeps related values in the private "CLIENT_PREFERENCES"
 * store. startConnect creates a ServiceManager, sets its icon, starts it and then saves the
 * activity class name to open when a notification is tapped. getMachineIMEI reads the telephony
 * device ID. If that ID is null, blank or all zeros, it falls back to an "EMU"-prefixed random ID
 * that is generated once and reused. Both methods share the same preference store and write with
 * synchronous commit.
 */
package org.elderen.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Random;

import org.elderen.demoapp.R;
import org.zalvador.satellite.utils.WLog;

public class ApnUtils {

	private static final String LOGTAG = LogUtil.makeLogTag(ApnUtils.class);

	/**
	 * 开启连接
	 * 
	 * @param context
	 * @param callbackNotificationActivityClassName 点击通知后要打开的Activity类名
	 */
	public static void startConnect(Context context,
			String callbackNotificationActivityClassName) {

		WLog.d(LOGTAG, "开始建立连接...");

		ServiceManager serviceManager = new ServiceManager(context);
		serviceManager.setNotificationIcon(R.drawable.notification);// 通知图标
		serviceManager.startService();
		setNotificationDetial(context, callbackNotificationActivityClassName);
	}

	public static void setting(Context context) {
		ServiceManager.viewNotificationSettings(context);
	}

	private static void setNotificationDetial(Context context,
			String callbackNotificationActivityClassName) {

		// Uses the same preference name and mode as getMachineIMEI, so both methods read and write
		// one store.
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"CLIENT_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		editor.putString("CALLBACK_NOTIFICATION_DETIAL_CLASS_NAME",
				callbackNotificationActivityClassName);
		editor.commit();
	}

	/**
	 * 获取IMEI参数
	 * 
	 * @param context
	 * @return
	 */
	public static String getMachineIMEI(Context context) {
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();

		SharedPreferences sharedPrefs = context.getSharedPreferences(
				"CLIENT_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// The raw value is saved before the fallback check, even when it is null or zeros, so
		// DEVICE_ID never holds the generated ID.
		editor.putString("DEVICE_ID", szImei);
		editor.commit();

		// 无有效IMEI时(如模拟器)使用随机生成并保存的ID
		if (szImei == null || szImei.trim().length() == 0
				|| szImei.matches("0+")) {
			// After the first generation the stored ID is returned, so the value stays stable
			// across calls. For example, a device reporting "000000" gets the same "EMU…" string
			// every time.
			if (sharedPrefs.contains("EMULATOR_DEVICE_ID")) {
				szImei = sharedPrefs.getString(
						"EMULATOR_DEVICE_ID", "");
			} else {
				// nextLong can be negative, so IDs such as "EMU-4821…" are possible.
				szImei = "EMU"
						+ new Random(System.currentTimeMillis()).nextLong();
				editor.putString("EMULATOR_DEVICE_ID", szImei);
				editor.commit();
			}
		}
		return szImei;
	}

}
