/*
 * Shows the notifications that the server lists for this device's IMEI, and opens a detail screen
 * for the row that is tapped. onCreate sets up the title bar and the list. It then creates the
 * shared HTTP client through initHttp and posts the request. The response callback runs on the
 * main thread. It replaces mList and builds the adapter rows from it in the same order, so
 * onItemClick can map a row position straight back to its NotificationInfo.
 */
package org.zalvador.satellite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.example.imagedemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvador.satellite.bean.NotificationInfo;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.data.UrlData;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.http.AbStringHttpResponseListener;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.widget.TitleBar;

/**
 * 消息中心: lists the notifications that the push server still holds for this device; a row opens
 * its details.
 */
public class NotificationsListAct extends WBaseAct implements TitleBar.ITitleBarClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Replaced whole by each response; its order is the row order of the adapter.
	 */
	private List<NotificationInfo> mList = new ArrayList<NotificationInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notifications_list);
		titleBar = (TitleBar) getView(R.id.titlebar_notifications_list);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		titleBar.setRightButtonImgId(-1);
		titleBar.setRightButton2ImgId(-1);
		titleBar.setLeftButtonTxt("消息中心");
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		// Called last, once every title bar value above has been set.
		titleBar.update();
		mListView = (ListView) findViewById(R.id.lv_notifications_list);
		mListView.setOnItemClickListener(this);
		// initHttp must run first, because getNotificationList posts through mAbHttpUtil, which is
		// null until then.
		initHttp();
		getNotificationList();
	}

	private void getNotificationList() {
		// The dialog is closed in onFinish, which the client sends after a success and after a
		// failure alike.
		showProgressBar();
		AbRequestParams params = new AbRequestParams();
		// The server selects notifications by this id; AbRequestParams.put drops a null IMEI, so
		// the post would then carry no imei.
		params.put("imei", LData.IMEI);
		WLog.d(TAG, "url:" + UrlData.URL_DATA_LIST);
		mAbHttpUtil.post(UrlData.URL_DATA_LIST, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				List<NotificationInfo> list = null;
				try {
					list = JSON.parseArray(content, NotificationInfo.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A null result and a parse failure both end as an empty list, so neither the loop
				// nor a later tap meets null.
				mList = list != null ? list : new ArrayList<NotificationInfo>();
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (NotificationInfo info : mList) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("title", info.title);
					row.put("time", info.time);
					rows.add(row);
				}
				// The parallel key and id arrays put title in text1 and time in text2 of each
				// two-line row.
				mListView.setAdapter(new SimpleAdapter(NotificationsListAct.this, rows,
						android.R.layout.simple_list_item_2, new String[]{"title", "time"},
						new int[]{android.R.id.text1, android.R.id.text2}));
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
				// Reached for a non-200 answer and for an exception (status 0); any earlier
				// adapter stays in place.
				showToast("网络访问失败请检查网络情况");
			}

			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mList directly, because the rows were built from it one to one.
		NotificationInfo info = mList.get(position);
		Intent intent = new Intent(this, NotificationsDetailsAct.class);
		// The same NOTIFICATION_* keys that a pushed notification's intent carries in
		// ApnUtilsTest.
		intent.putExtra("NOTIFICATION_ID", info.id);
		intent.putExtra("NOTIFICATION_TITLE", info.title);
		intent.putExtra("NOTIFICATION_MESSAGE", info.message);
		intent.putExtra("NOTIFICATION_TIME", info.time);
		intent.putExtra("NOTIFICATION_URI", info.uri);
		startActivity(intent);
	}

	/**
	 * Required by the title bar listener interface; no button acts on this screen.
	 */
	@Override
	public void leftButtonClick() {
	}

	@Override
	public void rightButtonClick() {
	}

	@Override
	public void rightButton2Click() {
	}
}
