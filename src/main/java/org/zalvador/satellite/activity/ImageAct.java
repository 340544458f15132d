/*
 * Shows a list of images either as a timed animation in one PhotoView or as a swipeable ViewPager.
 * onCreate reads the intent and builds the views, then geXMLData downloads the list file, parses
 * it into imageList and calls loadImage, which picks the mode by isPlay. In animation mode each
 * finished load posts a delayed SCOLLER_WHAT message to ImageHandler, which calls loadImage again,
 * so currIndex advances and wraps frame after frame. Stop, refresh and lifecycle methods cancel
 * the pending message and replace mHandler, and load callbacks compare against it to drop old
 * chains.
 */
package org.zalvador.satellite.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.imagedemo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.common.ActionType;
import org.zalvador.satellite.common.PullImageInfoParser;
import org.zalvador.satellite.http.AbFileHttpResponseListener;
import org.zalvador.satellite.http.AbRequestParams;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.view.ImageViewPager;
import org.zalvador.satellite.widget.TitleBar;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageAct extends WBaseAct implements TitleBar.ITitleBarClickListener {

	// 由intent获取到的值
	protected String actionType, mActionUrl, mName, mTag;

	// 获取的Url
	protected String mUrl;

	// 屏幕方向
	protected boolean isPort;
	// 图片集
	protected List<ImageInfo> imageList;

	/**
	 * Built in onCreate with memory and disk caching and loading/failure placeholders; shared by
	 * the animation loads and the pager's displayImage calls.
	 */
	protected DisplayImageOptions options;

	protected Intent intent;

	// 动画间隔时间
	protected int mduration;

	// 标题高度
	protected int actionBarHeight;

	/**
	 * Message code for "load the next frame"; the code sends and removes only this one on
	 * mHandler.
	 */
	private static final int SCOLLER_WHAT = 200;
	private TextView time, desc;
	private LinearLayout ll_desc, ll_time;
	private ViewPager viewPager;
	private LinearLayout ll_anim;
	private PhotoView mImageiew;
	private ImageHandler mHandler;
	/**
	 * isPlay is true in animation mode and false in pager mode; initView clears it when no
	 * actionType was passed. ifShowInfo flips on each tap and, while portrait, decides whether a
	 * tap or load shows the description panel.
	 */
	private boolean isPlay = true, ifShowInfo = true;
	/**
	 * currIndex is the next frame to load, one past the frame on screen once a load has finished;
	 * in pager mode it follows the page being scrolled.
	 */
	private int size, currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image);
		// isPort is read by the tap and load handlers, so it is set before any image can be shown.
		int ori = getResources().getConfiguration().orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isPort = true;
		} else { // 横屏

			isPort = false;
		}
		initHttp();
		initImageLoader();
		// Must run before initView, because initTitle reads actionType and mName and initView
		// decides isPlay from actionType.
		getIntentData();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.loading0_8)
				.showImageOnLoading(R.drawable.loading0_0).build();
		initView();
		geXMLData();
		// mHandler is only created when actionType was present; in pager mode it stays null until
		// rightButton2Click creates one.
		if (isPlay) {
			mHandler = new ImageHandler(this);
		}
	}

	private void getIntentData() {
		intent = getIntent();
		actionType = intent.getStringExtra("actionType");
		mActionUrl = intent.getStringExtra("actionUrl");
		// With an empty actionUrl the name and timing are left unset and the fetch still goes
		// ahead with an empty path.
		if (TextUtils.isEmpty(mActionUrl)) {
			showToast("图片地址为null");
		} else {
			// The delay, in milliseconds, between one frame finishing its load and the request for
			// the next.
			mduration = 500; // 更新间隔
			if (mduration < 0) {
				mduration = 0;
			}
			mName = intent.getStringExtra("name");
			WLog.d(TAG, "actionType:" + actionType);
			WLog.d(TAG, "mduration:" + mduration);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		initTitle();
		time = (TextView) findViewById(R.id.tv_image_time);
		desc = (TextView) findViewById(R.id.tv_image_desc);
		ll_time = (LinearLayout) findViewById(R.id.ll_image_time);
		ll_desc = (LinearLayout) findViewById(R.id.ll_image_desc);
		viewPager = (ImageViewPager) findViewById(R.id.image_list_pager1);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		ll_anim = (LinearLayout) findViewById(R.id.ll_image_anim);
		mImageiew = (PhotoView) findViewById(R.id.photoView_anim_image);
		mImageiew.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// Starting with ifShowInfo true, the first tap in portrait shows the panel and
				// sets it false, the second hides it; in landscape every tap hides it.
				if (isPort && ifShowInfo) {
					showInfo();
				} else {
					hideInfo();
				}
				ifShowInfo = !ifShowInfo;

			}
		});
		if (actionType == null) { // 判断是否是静态图片浏览，若是，不显示动画播放
			isPlay = false;
			ll_anim.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}
	}

	private void initTitle() {
		titleBar = (TitleBar) getView(R.id.titlebar_image_list);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		titleBar.setRightButtonImgId(R.drawable.refresh_normal);
		// The second right button, the stop/play toggle, only gets an image when actionType equals
		// the anim value.
		if (TextUtils.equals(ActionType.anim.getValue(), actionType)) // anim
		{
			titleBar.setRightButton2ImgId(R.drawable.bt_stop);
		} else {
			titleBar.setRightButton2ImgId(-1);
		}
		titleBar.setLeftButtonTxt(mName);
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		titleBar.update();
	}

	private void setInfo(String mTime, String mDesc) {
		time.setText(mTime);
		desc.setText(mDesc);
	}

	private void showInfo() {
		ll_desc.setVisibility(View.VISIBLE);
	}

	private void hideInfo() {
		ll_desc.setVisibility(View.GONE);
	}

	public void geXMLData() {
		showProgressBar();
		// The list file name from the intent is appended to a fixed base path.
		mUrl = "http://rsapp.nsmc.org.cn/mas2-img/fileProduct900/FY2/HYQX/xml/"
				+ mActionUrl;
		WLog.d(TAG, "mUrl:" + mUrl);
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
				PullImageInfoParser pullParse = new PullImageInfoParser();
				// The parsed list replaces any earlier one, so a refresh restarts from the new
				// data in whichever mode is active.
				imageList = pullParse.parser(file);
				loadImage();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				closeProgressBar();
				showToast("网络访问失败请检查网络情况");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	protected void loadImage() {
		if (isPlay) {
			loadImageAnim();
		} else {
			loadimagelist();
		}
	}

	/**
	 * Called once per frame: by the fetch, by ImageHandler, and by the play and restart paths.
	 */
	private void loadImageAnim() {
		if (imageList == null || imageList.size() <= 0) {
			showToast("暂无数据");
			return;
		}
		size = imageList.size();
		if (size < 1) {
			return;
		}
		// Wraps to the start so the animation loops; with 5 images, after frame 4 loads currIndex
		// is 5 and the next call shows frame 0.
		if (currIndex >= size) { // 复位索引
			currIndex = 0;
		}
		ImageInfo imageInfo = imageList.get(currIndex);
		String imgUrl = imageInfo.getImageurl();
		final String des = imageInfo.getImageDesc();
		final String time = imageInfo.getImagetime();
		// A load begun before a stop or refresh answers to a handler that was replaced since; it
		// is dropped, so only one chain runs.
		final ImageHandler handler = mHandler;
		mImageLoader.loadImage(imgUrl, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				WLog.d(TAG, imageUri + " " + failReason);
				if (handler != mHandler) {
					return;
				}
				// A failed frame still advances the index, so a bad image is skipped instead of
				// stopping the loop.
				currIndex++;
				Message msg = new Message();
				msg.what = SCOLLER_WHAT;
				mHandler.sendMessageDelayed(msg, mduration);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (handler != mHandler) {
					return;
				}
				setInfo(time, des);
				// ifShowInfo is set while the next tap shows the panel, so a load keeps it hidden.
				if (isPort && !ifShowInfo) {
					showInfo();
				} else {
					hideInfo();
				}
				Drawable drawable = new BitmapDrawable(getResources(), bitmap);
				mImageiew.setImageDrawable(drawable, false);
				currIndex++;
				Message msg = new Message();
				msg.what = SCOLLER_WHAT;
				mHandler.sendMessageDelayed(msg, mduration);

				WLog.d(TAG, currIndex + ":currIndex");
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// The loader cancels this load when a dropped one of the same image ends first;
				// the frame is asked for again.
				if (handler == mHandler) {
					mHandler.sendEmptyMessage(SCOLLER_WHAT);
				}
			}
		});
	}

	// viewPager更换动画
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
										// Use the default slide transition when
										// moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
										// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Sets a fresh adapter each time, so the pager always reflects the current imageList.
	 */
	private void loadimagelist() {
		if (imageList == null || imageList.size() <= 0) {
			showToast("暂无数据");
			return;
		}
		viewPager.setAdapter(new ImageViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Updating currIndex here means a later switch back to animation resumes from the
				// last page the user browsed.
				currIndex = position;
				if (imageList != null) {
					ImageInfo imageInfo = imageList.get(position);
					String des = imageInfo.getImageDesc();
					String time = imageInfo.getImagetime();
					setInfo(time, des);
					if (isPort && !ifShowInfo) {
						showInfo();
					} else {
						hideInfo();
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * ViewPager适配器
	 */
	class ImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList != null ? imageList.size()
					: 0;
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			// Each page gets its own PhotoView, tagged with its image URL and loaded
			// asynchronously with the shared options.
			ImageInfo imageInfo = imageList.get(position);
			PhotoView imageView = new PhotoView(view.getContext());
			imageView.setTag(imageInfo.getImageurl());
			imageView.setPadding(0, 0, 0, 0);

			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			PhotoViewAttacher.OnViewTapListener viewTapListener = imageView.getOnViewTapListener();
			// A freshly created PhotoView is checked for a tap listener, and the same show/hide
			// toggle as the animation view is attached.
			if (viewTapListener == null) {
				imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						if (isPort && ifShowInfo) {
							showInfo();
						} else {
							hideInfo();
						}
						ifShowInfo = !ifShowInfo;
					}
				});
			}
			mImageLoader.displayImage(imageInfo.getImageurl(), imageView,
					options);

			view.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned by instantiateItem, which is why isViewFromObject
			// can compare by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void leftButtonClick() {

	}

	@Override
	public void rightButtonClick() {
		WLog.d(TAG, "刷新");
		if (isPlay) { // 重启
			// Drop the pending frame, and with the new handler the one still loading, before
			// reloading so the old chain does not run beside the new one; the index resets so the
			// new list starts at its first image.
			mHandler.removeMessages(SCOLLER_WHAT);
			// The new handler is set only after the request is started.
			geXMLData();
			currIndex = 0;
			mHandler = new ImageHandler(this);
		} else {
			geXMLData();
		}
	}

	@Override
	public void rightButton2Click() {
		// Switching to the pager: the icon becomes play, the chain is cut and the pager opens on
		// currIndex - 1, the frame last shown; after frame 3 loads currIndex is 4, so page 3 is
		// selected.
		if (isPlay) {
			titleBar.setRightButton2ImgId(R.drawable.bt_play);
			mHandler.removeMessages(SCOLLER_WHAT);
			mHandler = new ImageHandler(this);
			ll_anim.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			loadimagelist();
			viewPager.setCurrentItem(currIndex - 1, false); // 索引回复原状
		} else {
			// Switching back to animation resumes at currIndex with a new handler so only this
			// chain is accepted.
			titleBar.setRightButton2ImgId(R.drawable.bt_stop);
			viewPager.setVisibility(View.GONE);
			ll_anim.setVisibility(View.VISIBLE);
			mHandler = new ImageHandler(this);
			loadImageAnim();
		}
		isPlay = !isPlay;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop leaves isPlay true, so returning to the screen restarts the animation from
		// currIndex; a chain begun while stopped is dropped first.
		if (isPlay) { // 重启
			WLog.d(TAG, "重启");
			titleBar.setRightButton2ImgId(R.drawable.bt_stop);
			viewPager.setVisibility(View.GONE);
			ll_anim.setVisibility(View.VISIBLE);
			mHandler.removeMessages(SCOLLER_WHAT);
			mHandler = new ImageHandler(this);
			loadImageAnim();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the panel is hidden at once, and the isPort checks keep taps and loads from
		// showing it.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPort = true;
		} else {
			isPort = false;
			hideInfo(); // 隐藏信息
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the frame chain, dropping the frame still loading, and shows the current frame in
		// the pager; isPlay stays true so onRestart can resume.
		if (isPlay) {
			titleBar.setRightButton2ImgId(R.drawable.bt_play);
			mHandler.removeMessages(SCOLLER_WHAT);
			mHandler = new ImageHandler(this);
			ll_anim.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(currIndex - 1, false); // 索引回复原状

		}
	}

	/**
	 * Static, holding the activity only through a WeakReference, so a delayed message does not
	 * keep the activity reachable; if it has been collected the message is ignored.
	 */
	static class ImageHandler extends Handler {
		WeakReference<ImageAct> mActivity;

		public ImageHandler(ImageAct activity) {
			mActivity = new WeakReference<ImageAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCOLLER_WHAT:
				// Each SCOLLER_WHAT message results in exactly one loadImage call, which in turn
				// schedules the next message when its load ends.
				ImageAct activity = mActivity.get();
				if (activity != null) {
					activity.loadImage();
				}
				break;
			default:
				break;
			}
		}
	}
}
