/*
 * Splash screen that plays a cloud and logo animation while a worker thread loads the saved guide
 * id, the device IMEI and the app version into LData. The worker then posts message 1 to a handler
 * that holds the activity weakly; on the main thread the handler sets up HTTP and sends a version
 * check whose parsed reply goes into LData.new_version. When the logo animation ends, the activity
 * logs a statistics call, opens MainAct and finishes, whether or not the version check has
 * answered.
 */
package org.zalvador.satellite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.example.imagedemo.R;

import java.lang.ref.WeakReference;

import org.elderen.client.ApnUtils;
import org.zalvador.satellite.bean.VersionInfo;
import org.zalvador.satellite.data.LData;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.http.AbStringHttpResponseListener;
import org.zalvador.satellite.utils.MyHttpUtils;
import org.zalvador.satellite.utils.WLog;

/**
 * loading图片显示界面
 */
public class LoadingAct extends WBaseAct {

    private SharedPreferences guide_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WLog.d(TAG, "taskid = " + getTaskId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loading);//加载内容
        initView();//这里初始化view，是activity自定义的函数
        
        // mHandler is a field set when the activity is constructed, so it exists before this
        // thread starts.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					guide_info=getSharedPreferences(LData.GUIDE_INFO, MODE_PRIVATE);
					// The guide id defaults to 0 when none has been saved.
					LData.guide_id=guide_info.getInt(LData.GUIDE_INFO_ID, 0);
					LData.IMEI=ApnUtils.getMachineIMEI(getApplicationContext());
					try {
						PackageInfo pinfo = getPackageManager().getPackageInfo(
								getPackageName(), 0);
						LData.verName = pinfo.versionName;
						LData.verCode = pinfo.versionCode;
					} catch (PackageManager.NameNotFoundException e1) {
						// If the package lookup fails, LData.verName and verCode keep whatever
						// values they had.
						e1.printStackTrace();
					} 
					Thread.sleep(100);
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					// An interrupt during the sleep skips the message, so init and the version
					// check never run, but the splash still moves to MainAct when its animation
					// ends.
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    private void init() {
		// checkVer sends its request through mAbHttpUtil, so initHttp is called first.
		initHttp();
    	checkVer();
	}
    
	private void initView() {
        // 进行缓慢移动的云彩动画
        ImageView iv = (ImageView)findViewById(R.id.iv_loading_cloud);
        // The cloud slides 100px right over 2s and stays there; no repeat count is set, so it
        // plays once.
        TranslateAnimation animation = new TranslateAnimation(0, 100, 0, 0);
        animation.setDuration(2 * 1000);//持续时间2s
        animation.setRepeatMode(Animation.RESTART);
        animation.setFillAfter(true);
        iv.setAnimation(animation);
        ImageView iv_logo = (ImageView)findViewById(R.id.iv_loading_logo);
        // false lets each child animation keep its own interpolator.
        AnimationSet set = new AnimationSet(false);
        // 设置旋转的动画轨迹
        RotateAnimation animationRot = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,//设置动画中心
                0.5f);
        animationRot.setDuration(1 * 1000);//持续时间1s
        animationRot.setFillAfter(true);//动画结束后保持最后的图片
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//设置放大缩小动画
        scaleAnim.setDuration(2 * 1000);
        scaleAnim.setFillAfter(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);//透明度渐变动画
        alphaAnim.setDuration(2 * 1000);
        alphaAnim.setFillAfter(true);
        
        // Only scale and fade go into the set, both 2s long, and the set's end calls skipMainAct,
        // so these durations decide how long the splash is shown.
        set.addAnimation(scaleAnim);
        set.addAnimation(alphaAnim);
        set.setAnimationListener(new MyAnimationListener());//动画加载监听
        
        // 动画开启
        iv_logo.startAnimation(set);

    }
    public void checkVer(){
    	String url_init = "http://service.example/ImageService/GetAppVersion.aspx";
		WLog.d(TAG, "url:" + url_init);
		AbRequestParams params_init = new AbRequestParams();
		WLog.d(TAG, "req:" + params_init.toString());
		// The request is asynchronous, so its reply may arrive after this activity has already
		// moved on to MainAct.
		mAbHttpUtil.get(url_init, null, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				WLog.d(TAG, "res:" + content);
				// LData.new_version is set only for a non-empty body that parses. A body that does
				// not parse, like a failure, is just logged.
				if (!TextUtils.isEmpty(content)) {
					try {
						VersionInfo vi = JSON.parseObject(content,
								VersionInfo.class);
						if (vi != null) {
							LData.new_version = vi;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// A failure is only logged and LData.new_version stays unchanged.
				WLog.d(TAG, "statusCode:" + statusCode + "content:" + content);
			}

			@Override
			public void onFinish() {

			}
		});
    }

    public void skipMainAct() {//跳转至主界面
    	MyHttpUtils.getActionStatistics("fyocean", "login", null, getApplicationContext());
        Intent intent = new Intent();
    		// MainAct receives LData.ACT_LOADING_TO_MAIN under the key act.
    		intent.putExtra("act", LData.ACT_LOADING_TO_MAIN);
    		intent.setClass(this, MainAct.class);
    	
        startActivity(intent);
        // finish removes the splash, so pressing back in MainAct does not return to it.
        finish();//活动结束
    }

    // 动画的监听
    class MyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {//作动画的开始调用

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {//动画结束后调用
            // go to main act
            skipMainAct();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//返回、菜单、HOME键只记录日志
    	// Back, menu and home return true, so they are consumed and only logged, and back does not
    	// close the splash; all other keys get the default handling.
    	boolean is_return = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WLog.d(TAG, "您按了返回键");
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			WLog.d(TAG, "您按了菜单键");
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			WLog.d(TAG, "您按了HOME键");
		} else {
			is_return = super.onKeyDown(keyCode, event);
		}
        return is_return;
    }
    /**
     * The weak reference keeps a queued message from holding a finished activity, and a collected
     * activity makes the message a no-op.
     */
    static class MyHandler extends Handler {
		WeakReference<LoadingAct> mActivity;

		MyHandler(LoadingAct activity) {
			mActivity = new WeakReference<LoadingAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoadingAct theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				
				theActivity.init();
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Built during construction on the main thread, so the handler's messages run on that thread's
	 * looper.
	 */
	MyHandler mHandler = new MyHandler(this);
}
