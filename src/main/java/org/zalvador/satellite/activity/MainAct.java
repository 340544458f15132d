/*
 * Builds a menu screen from a server menu list and reopens itself for each sub-menu level.
 * onCreate picks a request path and a SharedPreferences key from the "act" extra. It draws any
 * cached menu under that key first, then fetches the list, redrawing and re-caching it only when
 * the version differs from the cached one. In parallel it starts a one-shot AMap location; if that
 * fails, handling falls back to the system LocationManager. The first system fix is stored in
 * ApplicationContext and reverse-geocoded into a dotted address string.
 */
package org.zalvador.satellite.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.esri.core.geometry.Point;
import com.example.imagedemo.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.elderen.client.ApnUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalvador.satellite.bean.AppInit;
import org.zalvador.satellite.bean.MenuInfo;
import org.zalvador.satellite.bean.VersionInfo;
import org.zalvador.satellite.common.ActionType;
import org.zalvador.satellite.common.ApplicationContext;
import org.zalvador.satellite.common.ApplicationUtils;
import org.zalvador.satellite.common.MenuType;
import org.zalvador.satellite.common.WActStack;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.http.AbHttpUtil;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.http.AbStringHttpResponseListener;
import org.zalvador.satellite.utils.MyHttpUtils;
import org.zalvador.satellite.utils.NetUtils;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.utils.WindowUtils;
import org.zalvador.satellite.widget.TitleBar;
import org.zalvador.satellite.widget.TitleBar.ITitleBarClickListener;

/**
 * Menu screen that draws its entries from a server menu list; the same class is reopened with act
 * LData.ACT_MAIN_TO_MAIN to show a sub-menu.
 */
public class MainAct extends WBaseAct implements OnClickListener,
		ITitleBarClickListener,AMapLocationListener {
	
	/**
	 * Container for the menu views; getMenuData clears it before drawing a newer server menu.
	 */
	private LinearLayout mMainLL;
	
	/**
	 * Menu list from the latest server reply that had a non-null version change; only a non-empty
	 * list is drawn.
	 */
	private ArrayList<MenuInfo> mMenuList;
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; a second press
	 * within 2000 ms of it exits.
	 */
	private long mExitTime;
	
	/**
	 * SharedPreferences key under which this screen's menu JSON is read in onCreate and written by
	 * saveMenu, so each sub-menu caches separately.
	 */
	private String mTag ;
	
	/**
	 * Path appended to the image service base URL in getMenuData.
	 */
	private String mActionUrl;
	
	private SharedPreferences sp_menu;
	
	/**
	 * Menu parsed from the cache; its version decides whether a server reply redraws the screen.
	 */
	private AppInit cacheAppInit;
	/**
	 * Set to true when the user accepts the mobile-data dialog; after that, row taps on this
	 * instance open without asking again.
	 */
	private boolean openflag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		ApnUtils.startConnect(this,"org.zalvador.satellite.activity.NotificationsDetailsAct");
		// initView must run before the cached menu is drawn, because createMenu adds rows to
		// mMainLL, which initView assigns.
		initView();
		initHttp();
		initlocation();

		Intent intent = getIntent();
		int act = intent.getIntExtra("act", -1);
		// Assigned before the cache read below and before any server reply can reach saveMenu,
		// both of which use it.
		sp_menu = getSharedPreferences(LData.APP_INFO, Context.MODE_PRIVATE);
		
		// The splash code and the default both load the root menu; a sub-menu takes the URL and
		// cache key from the extras that createMenu puts on its rows.
		if(act==LData.ACT_LOADING_TO_MAIN) {//首界面调用
			mTag = LData.APP_INFO_MENU;
			mActionUrl = "GetMenuList.aspx";
		} else if(act==LData.ACT_MAIN_TO_MAIN) {//二级列表调用
			mActionUrl = intent.getStringExtra("actionUrl");
			mTag = intent.getStringExtra("tag");
		} else {//默认调用
			mTag = LData.APP_INFO_MENU;
			mActionUrl = "GetMenuList.aspx";
		}
		
		// A sub-menu launch without a "tag" extra skips the cached menu and waits for the network.
		if(!TextUtils.isEmpty(mTag)) {
			String cacheMenuStr = sp_menu.getString(mTag, null);
			if(!TextUtils.isEmpty(cacheMenuStr)) {
				// Once this is non-null, a server reply carrying the same version leaves the
				// cached menu on screen and is not saved.
				cacheAppInit = JSON.parseObject(cacheMenuStr, AppInit.class);
				if(cacheAppInit != null) {
					createMenu(MainAct.this, cacheAppInit.menuList, mMainLL);
				}
			}
		}
		
		// Runs even when a cached menu was drawn; the reply replaces it only on a version change.
		getMenuData();
	}

	/**
	 * Sets up the title bar with the settings icon as the only right button, then starts the
	 * notification check that may swap that icon.
	 */
	public void initView() {
		titleBar = (TitleBar)getView(R.id.titlebar_main);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		titleBar.setRightButtonImgId(R.drawable.bt_setting);
		titleBar.setRightButton2ImgId(-1);
		titleBar.setLeftButtonTxt("风云海洋");
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		titleBar.update();
		
		mMainLL = (LinearLayout)findViewById(R.id.main_ll);

		getNotificationList();
	}
	
	/**
	 * Walks the list recursively: a "title" entry becomes a vertical block with a 30dp coloured
	 * header, filled by recursing into its subMenuList, and a "menu" entry becomes a 50dp row
	 * followed by a 0.5dp divider. Null entries and other types are skipped, and a null list adds
	 * nothing. Example: [title A with [menu B, menu C]] yields one block holding header A, row B,
	 * divider, row C, divider.
	 */
	public void createMenu(Context ctx,List<MenuInfo> menuList,ViewGroup viewGroup) {
		int len = 0;
		if(menuList != null) {
			len = menuList.size();
		}
		
		for (int i = 0; i < len; i++) {
			MenuInfo menu = menuList.get(i);
			if (menu != null) {
				String menuType = menu.getMenuType();
				if (TextUtils.equals(MenuType.title.getValue(), menuType)) {
					List<MenuInfo> subMenu = menu.subMenuList;
					LinearLayout ll = new LinearLayout(ctx);
					LayoutParams ll_lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					ll.setOrientation(LinearLayout.VERTICAL);
					
					RelativeLayout rl_title = new RelativeLayout(ctx);
					rl_title.setBackgroundColor(Color.parseColor("#A1C1AC"));
					LayoutParams rl_title_lp = new LayoutParams(LayoutParams.MATCH_PARENT, WindowUtils.dip2px(ctx, 30));
					
					TextView rl_title_tv = new TextView(ctx);
					rl_title_tv.setTextColor(Color.parseColor("#FFFFFF"));
					rl_title_tv.setTextSize(16);
					rl_title_tv.setText(menu.getMenuName());
					RelativeLayout.LayoutParams rl_title_tv_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					rl_title_tv_lp.leftMargin = WindowUtils.dip2px(this, 20);
					rl_title_tv_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rl_title_tv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
					
					rl_title.addView(rl_title_tv, rl_title_tv_lp);
					ll.addView(rl_title, rl_title_lp);
					// Nesting depth follows the data; a title whose subMenuList is null ends up as
					// a block holding only its header.
					createMenu(ctx, subMenu, ll);
					viewGroup.addView(ll, ll_lp);
				} else if(TextUtils.equals(MenuType.menu.getValue(), menuType)) {
					final String actionType = menu.getActionType();
					String tag = menu.getTag();
					String text = menu.getMenuName();
					String actionUrl = menu.getActionUrl();
					RelativeLayout rl_item = getItem(this,tag, text, R.drawable.image_icon);
					// Built once per row and captured by the click listener. The target depends on
					// actionType: "menu" reopens MainAct with ACT_MAIN_TO_MAIN so onCreate reads
					// actionUrl and tag, "anim" opens NewImageAnimAct with duration, and "image"
					// opens NewImageListAct.
					final Intent intent = new Intent();
					intent.putExtra("actionUrl", actionUrl);
					intent.putExtra("name", menu.getMenuName());
					intent.putExtra("tag", menu.getTag());
					if(TextUtils.equals(ActionType.menu.getValue(), actionType)) {//子菜单
						intent.putExtra("act", LData.ACT_MAIN_TO_MAIN);
						intent.setClass(ctx, MainAct.class);
					} else if(TextUtils.equals(ActionType.anim.getValue(), actionType)) {//动画
						intent.putExtra("duration",menu.getDuration());
						intent.putExtra("actionType", actionType);
						intent.setClass(ctx, NewImageAnimAct.class);
					} else if(TextUtils.equals(ActionType.image.getValue(), actionType)) {//常规图片
						intent.setClass(ctx, NewImageListAct.class);
					}
					
					rl_item.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							// The statistics tag is the actionUrl up to its first dot; for
							// example, "GetMenuList.aspx" gives "GetMenuList".
							String tag =menu.getActionUrl().split("\\.")[0];
							//非wifi环境下弹出对话框提示用户是否继续以免用户产生大量没必要的流量
							if(!NetUtils.isWifi(ctx)&&openflag==false){
								tipDialog();
							}else{
								MyHttpUtils.getActionStatistics("fyocean", "entry", tag, getApplicationContext());
								ctx.startActivity(intent);
							}
						}
					});
					LayoutParams rl_item_lp = new LayoutParams(LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, 50));
					viewGroup.addView(rl_item, rl_item_lp);
					
					View divider = getDivider(ctx);
					LayoutParams rl_divider_lp = new LayoutParams(LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, 0.5f));
					viewGroup.addView(divider, rl_divider_lp);
				}
			}
		}
	}

	/**
	 * Continue sets openflag and Cancel clears it; neither button starts the row's activity.
	 */
	private void tipDialog() {
		AlertDialog.Builder  builder= new AlertDialog.Builder(MainAct.this);
		builder.setMessage("该操作会产生大量数据流量，建议在wifi环境下使用。是否继续？");
		builder.setTitle("提示");
		builder.setPositiveButton("继续",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openflag=true;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openflag=false;
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The icon and text carry tags derived from the row tag (tag+"iv", tag+"tv"), so they can be
	 * found with findViewWithTag.
	 */
	public RelativeLayout getItem(Context ctx,String tag,String text,int resId) {
		RelativeLayout rl = new RelativeLayout(ctx);
		rl.setTag(tag);
		
		ImageView iv = new ImageView(ctx);
		iv.setTag(tag + "iv");
		// The icon needs an id before the text's RIGHT_OF rule can refer to it.
		iv.setId(WindowUtils.generateViewId());
		iv.setImageResource(resId);
		RelativeLayout.LayoutParams rl_iv_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_iv_lp.leftMargin = WindowUtils.dip2px(ctx, 10);
		rl_iv_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_iv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		TextView tv = new TextView(ctx);
		tv.setTag(tag + "tv");
		tv.setTextColor(Color.parseColor("#000000"));
		tv.setTextSize(18);
		tv.setText(text);
		RelativeLayout.LayoutParams rl_tv_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_tv_lp.leftMargin = WindowUtils.dip2px(ctx, 10);
		rl_tv_lp.addRule(RelativeLayout.RIGHT_OF, iv.getId());
		rl_tv_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		rl.addView(iv, rl_iv_lp);
		rl.addView(tv, rl_tv_lp);
				
		return rl;
	}
	
	/**
	 * An empty grey view; its 0.5dp height comes from the layout params the caller passes to
	 * addView.
	 */
	public View getDivider(Context ctx) {
		TextView tv = new TextView(ctx);
		tv.setBackgroundColor(Color.parseColor("#808080"));
		return tv;
	}
	
	/**
	 * Posts with empty parameters. The progress bar shown here is closed in success, failure and
	 * finish alike, so any outcome hides it.
	 */
	public void getMenuData() {
		showProgressBar();

		String url = "http://satellite.nsmc.org.cn/ImageService/"+mActionUrl;
		
		WLog.d(TAG, "url:" + url);
		AbRequestParams params = new AbRequestParams();
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" +content);
				closeProgressBar();
				if(!TextUtils.isEmpty(content)) {
					AppInit app;
					try {
						// Parsing happens before any views are touched, so a bad body returns with
						// the current menu intact.
						app = JSON.parseObject(content, AppInit.class);
					} catch (com.alibaba.fastjson.JSONException e) {
						// A body that is not a menu, such as an error page, leaves the menu as it is.
						e.printStackTrace();
						return;
					}
					WLog.d(TAG, "res:" + JSON.toJSON(content));
					WLog.d(TAG, "res:" + JSON.toJSON(app));
					if(app != null) {
						// Example: cached version "3" and server "3" keeps the cached views and
						// skips saving, while server "4" redraws and overwrites the cache. With no
						// cache, any parsed reply counts as new.
						if(cacheAppInit == null || (!TextUtils.equals(app.version,cacheAppInit.version))){
							mMenuList = app.getMenuList();
							// An empty or missing list leaves both the screen and the cache
							// unchanged.
							if(mMenuList!=null&&mMenuList.size()>0)
							{
								mMainLL.removeAllViews();
								createMenu(MainAct.this, mMenuList, mMainLL);
								// Stores the raw response text, which onCreate parses back into
								// AppInit on the next launch.
								saveMenu(content);
							}
						}
					}
				}				
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				closeProgressBar();
				WLog.d(TAG, "statusCode:"+statusCode+"content:"+content);
				showToast("网络访问失败请检查网络情况");
			}
			@Override
			public void onFinish() {
				closeProgressBar();
			}
		});
	}
	
	/**
	 * commit writes synchronously on the calling thread.
	 */
	public void saveMenu(String menu) {
		SharedPreferences.Editor edit = sp_menu.edit();
		edit.putString(mTag, menu);
		edit.commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showUpdate();
	}
	/**
	 * 检测版本号
	 */
	private void showUpdate() {
		VersionInfo newVerInfo = LData.new_version;
		if(newVerInfo != null) {
			int newVerCode = newVerInfo.getVerCode();
			if(LData.verCode < newVerCode) {
				if(LData.ver_update_tip_flag == 0){
					ApplicationUtils.showUpdateAsk(this, newVerInfo.getVerDesc(),
							newVerInfo.getUrl(), newVerInfo.getVerName());
				}	
			}
			WLog.d(TAG, "newVerInfo.getUrl()newVerInfo.getUrl()" + newVerInfo.getUrl());
			WLog.d(TAG, "LData.verCode==" + LData.verCode);
			WLog.d(TAG, "newVerCode" + newVerInfo.getVerCode());
		}
	}

	@Override
	public void onClick(View v) {
		// No view id is handled here; the menu rows use their own listeners.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WActStack.create().getCount();
			// 判断2次点击事件时间
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				MyHttpUtils.getActionStatistics("fyocean", "exitSystem", null, getApplicationContext());
				// Logs the exit statistic first, then calls AppExit on the activity stack.
				WActStack.create().AppExit(MainAct.this.getApplicationContext());
			}
			retValue = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			WLog.d(TAG, "您按了菜单键");
		} else if(keyCode == KeyEvent.KEYCODE_HOME) {
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeProgressBar();
	}

	@Override
	public void leftButtonClick() {
	}

	/**
	 * Putting back the plain settings icon clears the news icon set by getNotificationList.
	 * REORDER_TO_FRONT brings an existing AboutAct forward instead of stacking a new one.
	 */
	@Override
	public void rightButtonClick() {
		titleBar.setRightButtonImgId(R.drawable.bt_setting);
		titleBar.update();
		Intent intent = new Intent(MainAct.this, AboutAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void rightButton2Click() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location that has not answered yet ends with the screen.
		stopLocation(locationListener);
		// Releases the AMap client created in initlocation.
		locationClient.onDestroy();
		// Sent on every MainAct destroy, including sub-menu instances, as well as on the
		// double-back exit.
		MyHttpUtils.getActionStatistics("fyocean", "exitSystem", null, getApplicationContext());
		WLog.d("getActionStatistics", "onDestroymain");
	}
	
	/**
	 * Posts the IMEI. A reply that parses as a non-empty JSON array switches the settings button
	 * to the news icon; any other body is only logged.
	 */
	private void getNotificationList() {
		String url = "http://203.0.113.10:9080/elderen-server-bin-tomcat/notification.do?action=resend";
		AbRequestParams params = new AbRequestParams();
		params.put("imei",LData.IMEI);
		WLog.d(TAG, "url:" + url);
		WLog.d(TAG, "params:" + params);
		// Uses a locally obtained AbHttpUtil instance rather than the mAbHttpUtil field.
		AbHttpUtil  mAbHttpUtil = AbHttpUtil.getInstance(getApplicationContext());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "getNotificationList statusCode:"+ statusCode + "&&res:" +content);
				try {
					JSONArray array=new JSONArray(content);
					if(array.length()>0){
						titleBar.setRightButtonImgId(R.drawable.bt_setting_news);
						titleBar.update();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "getNotificationList statusCode:"+statusCode+"&&content:"+content);
			}
			@Override
			public void onFinish() {
			}
		});
	}
	/**
	 * 清理三天以上的缓存图片
	 */
	private void cleanChace(){
		// Deletes top-level files in the image cache directory whose modification time is more
		// than 3*24*3600*1000 = 259,200,000 ms old.
		WLog.d(TAG, "清理三天以上的缓存图片...");
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());  
		File[] files=cacheDir.listFiles();
		for (File file : files) {
			if(System.currentTimeMillis()-file.lastModified()>3*24*3600*1000){
				WLog.d(TAG, "清理三天以上的缓存图片");
				file.delete();
			}
		}
	}
	
	/**百度服务获取地理位置
	 */
	String address;
	/**
	 * The point holds longitude in x and latitude in y, so the query lists y before x. The reply's
	 * result.addressComponent fields province, city, district and street are joined with dots, for
	 * example "P.C.D.S", and stored in address and ApplicationContext.address. A missing key
	 * throws JSONException and keeps the previous value.
	 */
	private void getLocationAddress(Point point){
		String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location="
				+String.valueOf(point.getY())+","+String.valueOf(point.getX())+"&output=json&coordtype=gcj02ll";
		AbRequestParams params = new AbRequestParams();
		// 不记录含密钥的查询参数
		WLog.d(TAG, "url:" + url.substring(0, url.indexOf("?")));
		WLog.d(TAG, "params:" + params);
		AbHttpUtil  mAbHttpUtil = AbHttpUtil.getInstance(getApplicationContext());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "getNotificationList statusCode:"+ statusCode + "&&res:" +content);
				try {
					JSONObject addressJsonObject=new JSONObject(content).getJSONObject("result").getJSONObject("addressComponent");
					String provice=addressJsonObject.getString("province");
					String city=addressJsonObject.getString("city");
					String district=addressJsonObject.getString("district");
					String street=addressJsonObject.getString("street");
					address=provice+"."+city+"."+district+"."+street;
					ApplicationContext.address=address;
					WLog.d("mytest", "............"+ApplicationContext.address);
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				WLog.d(TAG, "getNotificationList statusCode:"+statusCode+"&&content:"+content);
			}
			@Override
			public void onFinish() {
			}
		});
	}
	
	String bestProvider;
	Point ptMap;
	LocationManager locationManager;	
	/**
	 * Only onLocationChanged acts. The same instance is registered with several providers in
	 * setLocation.
	 */
	LocationListener locationListener=new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if(isLocation){
				// Stores the coordinates before the geocoding request, so they are set even if the
				// address lookup fails.
				ApplicationContext.latitude=location.getLatitude();
				ApplicationContext.longitude=location.getLongitude();
				Point point = new Point(location.getLongitude(), location.getLatitude());
				getLocationAddress(point);
				if (locationManager != null) {
					// Removes this listener from every provider it was registered with, so later
					// fixes are ignored. Clearing the field also makes a later stopLocation call
					// do nothing.
					locationManager.removeUpdates(this);
					locationManager = null;
				}
			}	
		}
	};
	
	/**
	 * Only MSG_LOCATION_FINISH and MSG_OPEN_NEW do work. An AMap result with error code 0 is left
	 * unused here; any other result starts the system-provider fallback.
	 */
	Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg){
			switch(msg.what){
			case MSG_LOCATION_START:
				break;
				
			case MSG_LOCATION_FINISH:
				AMapLocation loc = (AMapLocation) msg.obj;
				if(loc != null && loc.getErrorCode() == 0) 
				{

				} else {
					// 高德定位失败时改用系统定位
					setLocation();
				}
				break;
				
			case MSG_LOCATION_STOP:
				break;
				
			case MSG_OPEN_NEW:
				stopLocation(locationListener);
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * Gates the system listener's handling of fixes.
	 */
	private boolean isLocation=true;
	 private static final int MSG_LOCATION_START = 0;
	    // 定位完成
	    private static final int MSG_LOCATION_FINISH = 1;
	    // 停止定位
	    private static final int MSG_LOCATION_STOP= 2;
	    
	    private static final int MSG_OPEN_NEW=3;
	/**
	 * Criteria ask for fine accuracy, low power, no altitude or bearing, and allow cost.
	 * getBestProvider with true considers only enabled providers and may return null, so that case
	 * registers nothing for it.
	 */
	public void setLocation(){
		// Kept in a field so the listener and stopLocation can later remove the registered
		// updates.
		locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// The same listener is registered for the best enabled provider, GPS and network, each
		// only where the device has it. Whichever reports first wins, and its handler removes all
		// of them.
		bestProvider=locationManager.getBestProvider(criteria, true);
		List<String> providers = locationManager.getAllProviders();
		if (bestProvider != null) {
			locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
		}
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}
	}
	/**
	 * Safe to call repeatedly: after the first call, or after a fix arrives, the field is null and
	 * the call does nothing.
	 */
	public void stopLocation(LocationListener loc){
		if(locationManager!=null){
			locationManager.removeUpdates(loc);
			locationManager=null;
		}
	}
	
	/**
	 * 声明AMapLocationClient类对象
	 */
	public AMapLocationClient locationClient = null;
	/**
	 * 声明AMapLocationClientOption对象
	 */
	public AMapLocationClientOption locationOption = null;
	
	/**
	 * Asks AMap for a single high-accuracy fix; the result arrives in
	 * onLocationChanged(AMapLocation). MSG_LOCATION_START is a no-op in mHandler.
	 */
	private void initlocation(){
		//初始化client
		
		locationClient = new AMapLocationClient(this.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		locationOption.setOnceLocation(true);
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
		mHandler.sendEmptyMessage(MSG_LOCATION_START);

	}
	@Override
	public void onLocationChanged(AMapLocation loc) {
		if (null != loc) {
			Message msg = mHandler.obtainMessage();
			msg.obj = loc;
			msg.what = MSG_LOCATION_FINISH;
			mHandler.sendMessage(msg);
		}
	}
}
