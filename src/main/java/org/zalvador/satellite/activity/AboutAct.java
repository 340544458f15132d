/*
 * Settings screen. onCreate inflates the layout, wires the title bar and six rows to onClick,
 * starts an asynchronous notification fetch and shows the version. onClick dispatches by view ID.
 * It opens the notification settings, notification list or about-us screens, cleans the cache,
 * confirms exit, or offers an update by comparing version codes in LData. getNotificationList
 * posts the IMEI and shows the new-item badge when the reply is a non-empty JSON array. The
 * title-bar callbacks are empty.
 */
package org.zalvador.satellite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.imagedemo.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.zalvador.satellite.bean.VersionInfo;
import org.zalvador.satellite.common.ApplicationUtils;
import org.zalvador.satellite.common.WActStack;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.http.AbHttpUtil;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.http.AbStringHttpResponseListener;
import org.zalvador.satellite.utils.MyHttpUtils;
import org.zalvador.satellite.utils.FileUtils;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.widget.TitleBar;

public class AboutAct extends WBaseAct implements View.OnClickListener, TitleBar.ITitleBarClickListener  {

	/**
	 * Shows "v " followed by the package versionName, or the failure text from getVersion.
	 */
	private TextView vesion;
	private LinearLayout ll_msg_center,ll_clear,ll_exit,ll_fnotify,ll_update,ll_about_us;
	/**
	 * Badge made visible only by getNotificationList and hidden only when the help row is tapped.
	 */
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		
		initView();
		// The fetch returns before its reply arrives, so the version text is set first and the
		// badge may appear later.
		intData();
	}

	private void initView() {
		initTitle();
		vesion = (TextView) findViewById(R.id.tv_about_vesion);
		ll_clear = (LinearLayout) findViewById(R.id.ll_about_clean);
		ll_msg_center = (LinearLayout) findViewById(R.id.ll_about_help);
		ll_exit = (LinearLayout) findViewById(R.id.ll_about_exit);
		ll_fnotify = (LinearLayout) findViewById(R.id.ll_about_notify);
		ll_update = (LinearLayout) findViewById(R.id.ll_about_update);
		ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
		imageView = (ImageView) findViewById(R.id.im_about_news);
		
		ll_update.setOnClickListener(this);
		ll_fnotify.setOnClickListener(this);
		ll_msg_center.setOnClickListener(this);
		ll_clear.setOnClickListener(this);
		ll_exit.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
	}

	private void initTitle() {
		titleBar = (TitleBar) getView(R.id.titlebar_about);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		titleBar.setRightButtonImgId(-1);
		titleBar.setRightButton2ImgId(-1);
		titleBar.setLeftButtonTxt("风云海洋");
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		// update() runs after all setters, so it sees the empty texts and the -1 image IDs.
		titleBar.update();
	}

	private void intData() {
		getNotificationList();
		vesion.setText("v " +getVersion());
	}

	/**
	 * Reads versionName for this package through PackageManager. On any exception it returns the
	 * fixed failure text instead.
	 */
	private String getVersion() {
		String version = "";
		try {

			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
			version = "获取版本号失败";
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.ll_about_notify:
				Intent intenttuisong = new Intent(this,NotificationSettingAct.class);
				// REORDER_TO_FRONT brings an existing instance of the target activity forward
				// instead of stacking a new one.
				intenttuisong.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intenttuisong);
				break;

			case R.id.ll_about_help:
				// The badge is hidden before the list opens, whether or not the list has new
				// items.
				imageView.setVisibility(View.GONE);
				Intent intentguize = new Intent(this,NotificationsListAct.class);
				intentguize.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentguize);
				break;

			case R.id.ll_about_clean:
				File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());

				// 删除超过72小时的缓存文件
				File[] files = cacheDir.listFiles();
				for (File file : files) {
					// 1000*60*60*72 = 259,200,000 ms, which is 72 hours and fits in an int. Newer
					// files survive this pass.
					if (System.currentTimeMillis() - file.lastModified() > 1000 * 60 * 60 * 72) {
						file.delete();
					}
				}


				// The dialog computes the cache size after the age-based pass, so it reports what
				// is left.
				cleanDialog();
				break;

			case R.id.ll_about_exit:
				exitDialog();
				break;

			case R.id.ll_about_update:
				VersionInfo newVerInfo = LData.new_version;
				// When LData.new_version is null the tap does nothing, not even a toast.
				if (newVerInfo != null) {
					int newVerCode = newVerInfo.getVerCode();

					// Only a strictly higher code asks to update. Local 5 against new 6 asks; 6
					// against 6 shows the up-to-date toast.
					if (LData.verCode < newVerCode) {
						ApplicationUtils.showUpdateAsk(AboutAct.this, newVerInfo.getVerDesc(), newVerInfo.getUrl(), newVerInfo.getVerName());
						WLog.d(TAG, "newVerInfo.getUrl():" + newVerInfo.getUrl());
					} else {
						showToast("已经是最新版本");
					}
				}
				break;
			case R.id.ll_about_us:
				Intent intent2 = new Intent(this,AboutUsAct.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent2);
				break;

			default:
				break;
		}
	}

	/**
	 * 根据传入的目录 删除所有的文件
	 * @param dir
	 */
	private static void deleteFilesByDirectory(File dir) {
		// Deletes only direct children. A non-empty subdirectory cannot be removed by File.delete
		// and stays.
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File item:files) {
				item.delete();
			}
		}
	}

	/**
	 * The title-bar callbacks do nothing on this screen.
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

	
	 /**
	  * 确定退出提示框
	  */
    protected void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要退出应用吗?");

        builder.setTitle("提示");

        // Records an action statistic before AppExit, then dismisses. Cancel only dismisses.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	MyHttpUtils.getActionStatistics("fyocean", "exitSystem", null, getApplicationContext());
            	WActStack.create().AppExit(getApplicationContext());
                dialog.dismiss();

            }
        });

      
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

	/**
	 * 清除所有缓存
	 */
    protected void cleanDialog() {

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Evaluated once while the dialog is built; the size is not refreshed while it stays open.
    	String allcache = FileUtils.getTotalCacheSize(getApplicationContext());
    	WLog.i(TAG, "getTotalCacheSize::" + allcache);
    	builder.setMessage("当前缓存大小:" + allcache + "\n您确定要清除缓存吗?");

    	builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming deletes every file in the cache directory, regardless of age.
				File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
				deleteFilesByDirectory(cacheDir);
				WLog.d(TAG, "cacheDir::" + cacheDir);
				showToast("已经清除所有缓存");
				dialog.dismiss();

			}
		});

    	builder.setNegativeButton("取消",
    			new android.content.DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
    }
    
    private void getNotificationList() {

		String url = "http://203.0.113.10:9080/elderen-server-bin-tomcat/notification.do?action=resend";
		AbRequestParams params = new AbRequestParams();
		
		// LData.IMEI is the only request parameter.
		params.put("imei", LData.IMEI);
		WLog.d(TAG, "url:" + url);
		
		WLog.d(TAG, "params:" + params);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(getApplicationContext());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "getNotificationList statusCode:" + statusCode+ "&&res:" + content);
				JSONArray array;
				try {
					// Content that is not a JSON array throws JSONException. It is only printed,
					// and the badge keeps its state.
					array = new JSONArray(content);
					if (array.length() > 0) {
						// This reply only ever shows the badge. An empty "[]" leaves the current
						// visibility unchanged.
						imageView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failed request is only logged, so the badge keeps its state.
				WLog.d(TAG, "getNotificationList statusCode:" + statusCode
						+ "&&content:" + content);

			}

			@Override
			public void onFinish() {


			}



		});
	}
    

}
