/*
 * Base activity that every screen extends. For its whole lifetime it is registered in WActStack.
 * It offers helpers that subclasses set up themselves: the shared HTTP client, the image loader, a
 * reused progress dialog and one custom dialog. mAbHttpUtil and mImageLoader stay null until the
 * subclass calls initHttp or initImageLoader.
 */
package org.zalvador.satellite.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.zalvador.satellite.common.WActStack;
import org.zalvador.satellite.http.AbHttpUtil;
import org.zalvador.satellite.utils.ToastUtils;
import org.zalvador.satellite.utils.WindowUtils;
import org.zalvador.satellite.widget.TitleBar;

/**
 * 所有界面的基类: the HTTP client, the image loader, toasts, the progress and dialog windows, and
 * the screen's place in WActStack.
 */
public class WBaseAct extends AppCompatActivity {

	/**
	 * The runtime class's simple name, so a subclass logs under its own name, e.g.
	 * "NotificationsListAct".
	 */
	protected String TAG = getClass().getSimpleName();

	protected TitleBar titleBar;

	protected AbHttpUtil mAbHttpUtil;

	protected ImageLoader mImageLoader;

	private ProgressDialog mProgressDialog;

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so the stack holds only screens that are not yet
		// destroyed.
		WActStack.create().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WActStack.create().removeActivity(this);
	}

	public View getView(int id) {
		return findViewById(id);
	}

	public void initHttp() {
		// A process-wide singleton, so every screen gets the same client.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
	}

	public void initImageLoader() {
		mImageLoader = ImageLoader.getInstance();
	}

	public void showToast(String text) {
		ToastUtils.showShortToast(getApplicationContext(), text);
	}

	public void showProgressBar() {
		// Created once and then reused, so later calls only show the same dialog again.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("加载中...");
		}
		mProgressDialog.show();
	}

	public void closeProgressBar() {
		// Does nothing if the dialog was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Shows the view in a dialog at the given gravity, as wide as the screen less the margin on
	 * each side.
	 */
	public void showDialog(View view, boolean cancelable, int gravity, int margin) {
		// Only one custom dialog is tracked, so a shown one is dismissed before the field is
		// replaced.
		closeDialog();
		mDialog = new Dialog(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		mDialog.setCancelable(cancelable);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = gravity;
		// Width in pixels: a screen 1080 px wide with a margin of 40 gives 1000.
		params.width = WindowUtils.getScreenWidth(this) - 2 * margin;
		window.setAttributes(params);
		mDialog.show();
	}

	public void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
