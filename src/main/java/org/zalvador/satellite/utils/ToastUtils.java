package org.zalvador.satellite.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils extends Toast {
	Context context;
	/**
	 * A single Toast is shared by all three methods, so a new tip replaces the one on screen
	 * instead of stacking.
	 */
	private static Toast mToast = null;

	public ToastUtils(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 显示短时间提示
	 * 
	 * @param ctx
	 * @param tips
	 */
	public static Toast showShortToast(Context ctx, String tips) {
		// The Toast is made on the application context, so it holds no screen; each method sets
		// its own duration.
		if (mToast == null) {
			mToast = Toast.makeText(ctx.getApplicationContext(), tips, Toast.LENGTH_SHORT);
		}
		mToast.setText(tips);// 防止弹出多个提示框
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
		return mToast;
	}

	/**
	 * 显示长时间提示
	 * 
	 * @param ctx
	 * @param tips
	 */
	public static Toast showLongToast(Context ctx, String tips) {
		if (mToast == null) {
			mToast = Toast.makeText(ctx.getApplicationContext(), tips, Toast.LENGTH_LONG);
		}
		mToast.setText(tips);// 防止弹出多个提示框
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
		return mToast;
	}

	/**
	 * 在屏幕中心显示提示信息
	 * 
	 * @param ctx
	 * @param tips
	 */
	public static Toast showToastCenter(Context ctx, String tips) {
		if (mToast == null) {
			mToast = Toast.makeText(ctx.getApplicationContext(), tips, Toast.LENGTH_SHORT);
		}
		mToast.setText(tips);// 防止弹出多个提示框
		mToast.setDuration(Toast.LENGTH_SHORT);
		// Gravity stays set on the shared Toast, so later short or long tips also appear centred.
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
		return mToast;
	}
}
