/*
 * Base activity for the image screens. In onCreate it reads actionUrl, duration and name from the
 * intent and builds the XML list address and display options. It then fetches the list, parses it
 * into imageList and hands over to the subclass's loadImage. It also switches between a
 * full-screen landscape window and a portrait window with the title bar. The fields the subclass
 * reads, such as mduration, options, isPort and the share values, are kept here.
 */
package org.zalvador.satellite.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.example.imagedemo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.common.PullImageInfoParser;
import org.zalvador.satellite.http.AbFileHttpResponseListener;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.utils.WLog;

public abstract class NewImageDataAct extends WBaseAct{

	protected Intent intent;
	protected String mActionUrl;//地址
	protected String mUrl;//地址
	protected String mTag;//标识
	protected String mName;//标题
	protected int mduration;//动画播放间隔
	protected boolean ifShowInfo = true;

	protected DisplayImageOptions options;//显示图片配置

	protected List<ImageInfo> imageList;//数据集合
	/**
	 * Set once in onCreate from the orientation at start; it stays false when the activity starts
	 * in landscape.
	 */
	protected boolean isPort;//是否是竖屏显示
	protected String shareImagePath,shareUrl;//分享的图片



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			isPort = true;
		}else{
			//设置成全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		}
		initHttp();
		initImageLoader();
		intent = getIntent();
		mActionUrl = intent.getStringExtra("actionUrl");
		// Without actionUrl only a toast is shown: no fetch runs, and mUrl, mName and options stay
		// null.
		if(TextUtils.isEmpty(mActionUrl)){
			showToast("图片地址为null");
		}else{
			mduration = intent.getIntExtra("duration", 0);//获取动画播放间隔,默认无间隔
			// A negative duration is clamped to 0, which the animation subclass then replaces with
			// its default.
			if(mduration<0){
				mduration = 0;
			}
			mName = intent.getStringExtra("name");
			mUrl = "http://satellite-data.example/mas2-img/fileProduct900/FY2/HYQX/xml/"+mActionUrl;
			//显示图片配置
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnFail(R.drawable.loading0_8)//加载失败的失败图
			.showImageOnLoading(R.drawable.loading0_0)//加载时候的默认图
			.build();
			
			geXMLData();//获取网络数据
		}
	}
	 
	/**
	 * 
	* @Title: geXMLData
	* @Description:加载数据，获取集合
	 */
	public void geXMLData(){
		// The progress bar opens here and is closed on success, on failure and in onStop. Each
		// successful fetch replaces imageList as a whole.
		showProgressBar();
		WLog.d(TAG, "mUrl:"+mUrl);
		AbRequestParams params = new AbRequestParams();
		mAbHttpUtil.get(mUrl, params, new AbFileHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, File file) {
				super.onSuccess(statusCode, file);
				closeProgressBar();
				PullImageInfoParser pullParse = new PullImageInfoParser();//解析xml文件类
				imageList = pullParse.parser(file);
				// A null or empty parse result only shows a toast, so loadImage is only called
				// with at least one image.
				if(imageList!=null&&imageList.size()>0){
					//加载图片数据
					loadImage();
				}else{
					showToast("暂无数据");
				}
				WLog.d("mytest", String.valueOf(JSON.toJSON(imageList)));

			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				super.onFailure(statusCode, content, error);
				closeProgressBar();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		closeProgressBar();
	}

	/**
	 * Sorts in place and returns the same list, ascending by image time. Dashes, spaces and colons
	 * are removed and the first 14 digits compared as a long, so "yyyy-MM-dd HH:mm:ss" becomes
	 * yyyyMMddHHmmss; equal times compare as 0.
	 */
	private List<ImageInfo> getSort(List<ImageInfo> list){
		Collections.sort(list, new Comparator<ImageInfo>(){  
			public int compare(ImageInfo  bean1, ImageInfo bean2) {
				int flag = 0;
				String tfm_bean1,tfm_bean2;
				tfm_bean1 = bean1.getImagetime().replace("-", "").replace(" ", "").replace(":", "");
				tfm_bean2 = bean2.getImagetime().replace("-", "").replace(" ", "").replace(":", "");
				long loanid1=Long.parseLong(tfm_bean1.substring(0,14));
				long loanid2=Long.parseLong(tfm_bean2.substring(0,14));
				if (loanid1 > loanid2){
					flag=1;
				}else if(loanid1 < loanid2){
					flag= -1;
				}
				return flag;
			}
		});
		return list;
	}
	
	//加载图片
	protected abstract void loadImage();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait clears the full-screen and no-limits layout flags and shows the title bar. Any
		// other orientation goes full screen and hides the title bar.
		if(newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT){
			WindowManager.LayoutParams lp=getWindow().getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			titleBar.setVisibility(View.VISIBLE);
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			titleBar.setVisibility(View.GONE);
		}
	}
}
