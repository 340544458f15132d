/*
 * Base screen that downloads an XML image index and manages two overlay windows: a description bar
 * at the bottom and a time strip just below the action bar. onCreate reads the intent extras and
 * builds the image display options that subclasses share. The first window focus creates both
 * overlays, because only then is the action bar height read, and it starts the first fetch. A
 * successful fetch parses the file into imageList and hands control to the subclass's loadImage.
 * The show, hide and set helpers drive the overlays afterwards, and onDestroy removes them.
 */
package org.zalvador.satellite.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.imagedemo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.common.PullImageInfoParser;
import org.zalvador.satellite.http.AbFileHttpResponseListener;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.utils.WindowUtils;

public abstract class ImageDataAct extends WBaseAct {
	protected ActionBar mActionBar;
	
	private View floatViewDes;
	private TextView floatViewTVDes;
	private WindowManager.LayoutParams wmParamsDes;
	/**
	 * Starts true even though the view is inflated GONE, so isShowFloatDes reports true until the
	 * first show or hide call.
	 */
	private boolean floatFlagDes = true;
	
	private View floatViewTime;
	private TextView floatViewTVTime;
	private WindowManager.LayoutParams wmParamsTime;
	private boolean floatFlagTime = true;
	
	private WindowManager mWindowManager;
	
	/**
	 * Read from the action bar on the first window focus, then used as the time overlay's y
	 * offset.
	 */
	protected int actionBarHeight;
	/**
	 * True in portrait. It is set in onCreate and on every configuration change, and subclasses
	 * read it to decide what an image tap does.
	 */
	protected boolean isPort;
	
	protected String mUrl;
	protected String mActionUrl;
	protected int mduration;
	protected String mName;
	protected String mTag;
	
	protected List<ImageInfo> imageList;
	protected DisplayImageOptions options;
	
	protected Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar = getSupportActionBar();
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPort = true;
		} else {
			isPort = false;
		}
		initHttp();
		initImageLoader();
		
		intent = getIntent();
		mActionUrl = intent.getStringExtra("actionUrl");
		// Without an actionUrl only a toast appears: mUrl, mName and options stay null, and the
		// focus handler skips the fetch.
		if (TextUtils.isEmpty(mActionUrl)) {
			showToast("图片地址为null");
		} else {
			// A missing duration extra gives 0, and a negative value such as -5 is clamped to 0.
			mduration = intent.getIntExtra("duration", 0);
			if (mduration < 0) {
				mduration = 0;
			}
			mName = intent.getStringExtra("name");
			mActionBar.setTitle(mName);
			// actionUrl is appended to the fixed prefix unchanged, with no encoding and no
			// separator added.
			mUrl = "http://images.example/mas2-img/fileProduct900/FY2/HYQX/xml/" + mActionUrl;
			
			// The image loader caches in memory and on disk, shows one drawable while loading and
			// another on failure.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnFail(R.drawable.loading0_8)
					.showImageOnLoading(R.drawable.loading0_0)
					.build();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 悬浮窗只创建一次
		if (hasFocus && floatViewDes == null) {
			// Later focus gains find floatViewDes already set and do nothing, so after this only
			// the Refresh item triggers new fetches.
			actionBarHeight = mActionBar.getHeight();
			initWindows();
			// The first index is fetched once the windows that show it exist.
			if (!TextUtils.isEmpty(mActionUrl)) {
				geXMLData();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPort = true;
		} else {
			// Returning to portrait does not show the overlays again; they reappear only through
			// the show methods.
			isPort = false;
			hideFloatDes();
			hideFloatTime();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 100 is the id given to the Refresh item in onCreateOptionsMenu, so the two values must
		// match.
		case 100:
			refresh();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item = menu.add(0, 100, 0, "Refresh");
		item.setIcon(R.drawable.refresh_normal);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	protected abstract void refresh();
	protected abstract void loadImage();
	
	public void initWindows() {
		// mWindowManager has to be set before either overlay is built, because both are added
		// through it.
		mWindowManager = getWindowManager();
		initFloatDes();
		initFloatTime();
	}
	
	public void initFloatDes() {
		wmParamsDes = new WindowManager.LayoutParams();
		// FLAG_NOT_FOCUSABLE keeps key input with the activity's own window rather than the
		// overlay.
		wmParamsDes.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParamsDes.format = PixelFormat.RGBA_8888;
        
        wmParamsDes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        
        wmParamsDes.gravity = Gravity.BOTTOM;
        
        wmParamsDes.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParamsDes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        floatViewDes = getLayoutInflater().inflate(R.layout.float_des_view, null);
        // The overlay is added hidden; subclasses set its text and then call showFloatDes.
        floatViewDes.setVisibility(View.GONE);
        floatViewTVDes = (TextView) floatViewDes.findViewById(R.id.float_view_tv);
        
        mWindowManager.addView(floatViewDes, wmParamsDes);
	}
	
	public void initFloatTime() {
		wmParamsTime = new WindowManager.LayoutParams();
		wmParamsTime.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParamsTime.format = PixelFormat.RGBA_8888;
        
        wmParamsTime.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParamsTime.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixed 40dp height, converted to pixels for the screen density.
        wmParamsTime.height = WindowUtils.dip2px(this, 40);
        
        wmParamsTime.gravity = Gravity.TOP;
        wmParamsTime.x = 0;
        // With gravity TOP, y is measured down from the top, so an action bar 96px tall puts the
        // strip's top 96px down.
        wmParamsTime.y = actionBarHeight;
        
        floatViewTime = getLayoutInflater().inflate(R.layout.float_time_view, null);
        floatViewTime.setVisibility(View.GONE);
        floatViewTVTime = (TextView) floatViewTime.findViewById(R.id.float_view_tv);
        
        mWindowManager.addView(floatViewTime, wmParamsTime);
	}
	
	public void setDesValue(String des) {
		// Both setters rely on initWindows having run; the text views are null before the first
		// window focus.
		floatViewTVDes.setText(des);
	}
	
	public void setTimeValue(String time) {
		floatViewTVTime.setText(time);
	}
	
	public void showFloatDes() {
		// Each show and hide keeps its flag in step with the view's visibility, which is what
		// subclasses toggle on.
		floatViewDes.setVisibility(View.VISIBLE);
		floatFlagDes = true;
	}
	
	public boolean isShowFloatTime() {
		return floatFlagTime;
	}
	
	public boolean isShowFloatDes() {
		return floatFlagDes;
	}
	
	public void showFloatTime() {
		floatViewTime.setVisibility(View.VISIBLE);
		floatFlagTime = true;
	}

	public void hideFloatDes() {
		floatViewDes.setVisibility(View.GONE);
		floatFlagDes = false;
	}
	
	public void hideFloatTime() {
		floatViewTime.setVisibility(View.GONE);
		floatFlagTime = false;
	}
	
	public void removeFloatDes() {
		// After removal floatViewDes is null, so show, hide and set calls must not follow it.
		if (floatViewDes != null) {
			mWindowManager.removeView(floatViewDes);
			floatViewDes = null;
		}
	}
	
	public void removeFloatTime() {
		if (floatViewTime != null) {
			mWindowManager.removeView(floatViewTime);
			floatViewTime = null;
		}
	}
	
	/**
	 * Sends an asynchronous GET of mUrl with empty parameters; the result arrives in the listener,
	 * not as a return value.
	 */
	public void geXMLData() {
		// 生成参数对象
		AbRequestParams params = new AbRequestParams();
		// 创建任务 
		mAbHttpUtil.get(mUrl, params, new AbFileHttpResponseListener() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, File file) {
				super.onSuccess(statusCode, file);
				PullImageInfoParser pullParse = new PullImageInfoParser();
				// Each successful fetch replaces imageList before loadImage runs. A failure leaves
				// the previous list in place and says so.
				imageList = pullParse.parser(file);
				loadImage();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// On failure a toast is shown and imageList and the pager are left as they were.
				showToast("网络访问失败请检查网络情况");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each flag is cleared along with its view, so isShowFloat calls after destroy return
		// false.
		removeFloatDes();
		floatFlagDes = false;
		removeFloatTime();
		floatFlagTime = false;
	}
}
