/*
 * Shows a pushed notification's title, time and message, taken from the launching intent. On
 * creation it posts a confirmation carrying the device IMEI and the notification id to the server,
 * and the reply or failure is only logged. Tapping the more text reads the uri extra kept from the
 * intent. It then opens either the animation screen or the image list screen with the URL and name
 * that uri carries.
 */
package org.zalvador.satellite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.imagedemo.R;

import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.http.AbHttpUtil;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.http.AbStringHttpResponseListener;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.widget.TitleBar;

public class NotificationsDetailsAct extends WBaseAct implements TitleBar.ITitleBarClickListener, View.OnClickListener {
	private TextView tv_title, tv_time, tv_msg, tv_more;
	/**
	 * Set in initData from the NOTIFICATION_URI extra and read in onClick. A null or empty value
	 * means the more link does nothing.
	 */
	String uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notifications_details);
		initView();
		initData();
	}

	private void initView() {
		titleBar = (TitleBar) getView(R.id.titlebar_notify_details);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		titleBar.setRightButtonImgId(-1);
		titleBar.setRightButton2ImgId(-1);
		titleBar.setLeftButtonTxt("风云海洋");
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		titleBar.update();
		tv_title = (TextView) findViewById(R.id.tv_notify_detail_title);
		tv_time = (TextView) findViewById(R.id.tv_notify_detail_time);
		tv_msg = (TextView) findViewById(R.id.tv_notify_detail_msg);
		tv_more = (TextView) findViewById(R.id.tv_notify_detail_more);
		tv_more.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		String id = intent.getStringExtra("NOTIFICATION_ID");
		String title = intent.getStringExtra("NOTIFICATION_TITLE");
		String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
		String time = intent.getStringExtra("NOTIFICATION_TIME");
		uri = intent.getStringExtra("NOTIFICATION_URI");
		WLog.d(TAG, "url:" + id);
		tv_title.setText(title);
		tv_time.setText(time);
		tv_msg.setText(message);
		// Runs in every onCreate, so a recreated screen posts the confirmation again.
		getNotificationConfirm(id);
	}

	private void getNotificationConfirm(String id) {
		String url = "http://203.0.113.10:9080/elderen-server-bin-tomcat/notification.do?action=confirm";
		AbRequestParams mParams = new AbRequestParams();
		mParams.put("imei", LData.IMEI);
		mParams.put("notificationId", id);
		WLog.d(TAG, "url:"+url);
		WLog.d(TAG, "params:"+mParams);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(getApplicationContext());
		// The post is asynchronous. Neither success nor failure changes the screen, and nothing is
		// retried.
		mAbHttpUtil.post(url, mParams, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:"+content);
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:"+statusCode+"content:"+content);
			}
			
			@Override
			public void onFinish() {
				
			}
		});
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The uri is '&'-separated: type, actionUrl, name, plus a duration for type "anim". At
		// least three parts are required, and four with an integer fourth part for "anim".
		// Example: "image&<url>&<name>" opens the image list. Any other type opens nothing.
		if (uri != null && !uri.equals("")) {
			String[] str = uri.split("&");
			Intent intent = new Intent();
			// Extras are added before the type check. For the image type, any fourth part is
			// ignored.
			intent.putExtra("actionUrl", str[1]);
			intent.putExtra("name", str[2]);
			if (str[0].equals("anim")) {
				// The duration reaches NewImageAnimAct as an int; a non-numeric fourth part throws
				// here.
				intent.putExtra("duration", Integer.parseInt(str[3]));
				intent.setClass(this, NewImageAnimAct.class);
			}else if (str[0].equals("image")) {
				intent.setClass(this, NewImageListAct.class);
			}
			if (intent.getComponent() != null) {
				startActivity(intent);
			}
		}
	}

}
