package org.zalvador.satellite.common;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 界面栈: every open screen, so that the app can be left from any of them.
 */
public class WActStack {

	private static WActStack instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private WActStack() {
	}

	public static synchronized WActStack create() {
		if (instance == null) {
			instance = new WActStack();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public int getCount() {
		return activityStack.size();
	}

	/**
	 * 退出应用: finishes every screen, then ends the process.
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
