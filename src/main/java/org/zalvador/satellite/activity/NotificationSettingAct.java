/*
 * Lets the user switch notifications, sound and vibration on or off, storing each as a boolean in
 * shared preferences and mirroring it into static LData fields. Every tap writes the negation of
 * the LData value and commits it, then calls setIbtBackgroud, which re-reads all three keys and
 * redraws the buttons. Sound and vibration can only change while notifications are enabled.
 * Turning notifications off greys the panel but keeps the stored sound and vibration values.
 * initView must run before initData because the redraw touches the buttons.
 */
package org.zalvador.satellite.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.imagedemo.R;

import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.widget.TitleBar;

public class NotificationSettingAct extends WBaseAct implements TitleBar.ITitleBarClickListener, View.OnClickListener {
	private ImageButton ibt_niotify,ibt_sound,ibt_vibrate;
	private LinearLayout ll_setting;
	private SharedPreferences notification_info;
	/**
	 * One editor, opened in initData, is reused for every commit.
	 */
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notifications);
		titleBar = (TitleBar)getView(R.id.titlebar_notifications);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		titleBar.setRightButtonImgId(-1);
		titleBar.setRightButton2ImgId(-1);
		titleBar.setLeftButtonTxt("推送设置");
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		titleBar.update();
		initView();
		initData();
	}

	private void initView() {
		ibt_niotify = (ImageButton) findViewById(R.id.ibt_notifications_notifi);
		ibt_sound = (ImageButton) findViewById(R.id.ibt_notifications_sound);
		ibt_vibrate = (ImageButton) findViewById(R.id.ibt_notifications_vibrate);
		ll_setting = (LinearLayout) findViewById(R.id.ll_notifications_setting);
		ibt_niotify.setOnClickListener(this);
		ibt_sound.setOnClickListener(this);
		ibt_vibrate.setOnClickListener(this);
	}

	private void initData() {
		// MODE_MULTI_PROCESS makes this handle reload the file, so writes from other processes are
		// seen.
		notification_info = getSharedPreferences("CLIENT_PREFERENCES", Context.MODE_MULTI_PROCESS);
		edit = notification_info.edit();
		setIbtBackgroud();
	}

	private void setIbtBackgroud() {
		// Missing keys count as true, so a fresh install shows everything switched on.
		LData.isNotification = notification_info.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
		LData.isSound = notification_info.getBoolean("SETTINGS_SOUND_ENABLED", true);
		LData.isVibrate = notification_info.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
		WLog.d(TAG, "LData.isNotification:"+LData.isNotification);
		int color = 0;
		if (LData.isNotification) {
			ibt_niotify.setBackgroundResource(R.drawable.ibt_checked);
			color = getResources().getColor(R.color.color_white);
			ll_setting.setBackgroundColor(color);
		}else {
			ibt_niotify.setBackgroundResource(R.drawable.ibt_common);
			color = getResources().getColor(R.color.color_notify_false);
			ll_setting.setBackgroundColor(color);
		}
		if (LData.isSound) {
			ibt_sound.setBackgroundResource(R.drawable.ibt_checked);
		}else {
			ibt_sound.setBackgroundResource(R.drawable.ibt_common);
		}
		if (LData.isVibrate) {
			ibt_vibrate.setBackgroundResource(R.drawable.ibt_checked);
		}else {
			ibt_vibrate.setBackgroundResource(R.drawable.ibt_common);
		}
	}

	@Override
	public void leftButtonClick() {
		
	}

	@Override
	public void rightButtonClick() {
		
	}

	@Override
	public void rightButton2Click() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_notifications_notifi:
			// The negated value is the LData copy from the last redraw. commit writes
			// synchronously, so the re-read that follows sees the new value.
			edit.putBoolean("SETTINGS_NOTIFICATION_ENABLED", !LData.isNotification);
			edit.commit();
			setIbtBackgroud();
			break;
		case R.id.ibt_notifications_sound:
			// The gate re-reads the stored notification flag. With it off, a tap on sound or
			// vibration writes nothing and leaves the buttons as they are.
			LData.isNotification = notification_info.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
			if (LData.isNotification) {
				edit.putBoolean("SETTINGS_SOUND_ENABLED", !LData.isSound);
				edit.commit();
				setIbtBackgroud();
				WLog.d(TAG, "LData.isSound:"+LData.isSound);
			}
			break;
		case R.id.ibt_notifications_vibrate:
			LData.isNotification = notification_info.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
			if (LData.isNotification) {
				edit.putBoolean("SETTINGS_VIBRATE_ENABLED", !LData.isVibrate);
				edit.commit();
				setIbtBackgroud();
				WLog.d(TAG, "LData.isVibrate:"+LData.isVibrate);
			}
			break;
		}
	}

}
