/*
 * Keeps process-wide shared state in mutable static fields (version, device identifier, alert
 * toggles, guide position, fetched version and init data) next to fixed string keys and integer
 * codes; reference fields stay null until some code assigns them.
 */
package org.zalvador.satellite.data;

import org.zalvador.satellite.bean.AppInit;
import org.zalvador.satellite.bean.VersionInfo;

public class LData {

	public static int verCode;
	public static String verName;
	public static String IMEI;

	public static final String APP_INFO = "app_info";

	public static final String APP_INFO_MENU = "app_info_menu";

	public static final String NOTIFICATION_INFO = "notification_info";

	public static final String IMAGE_LIST_INFO = "image_list_info";

	public static final int MAIN_REFRESH = 100;

	public static final int MAIN_CLEAR = 99;

	public static final String GUIDE_INFO = "guide_info";

	public static final String GUIDE_INFO_ID = "guide_id";

	public static int ver_update_tip_flag = 0;

	public static VersionInfo new_version;

	public static final int ACT_LOADING_TO_MAIN = 201;

	public static final int ACT_MAIN_TO_MAIN = 202;

	public static boolean isVibrate = false;

	public static boolean isSound = false;

	/**
	 * Unlike isVibrate and isSound it has no initialiser, so it takes the Java default of false.
	 */
	public static boolean isNotification;

	public static int guide_id = 0;

	public static AppInit appInit;

}
