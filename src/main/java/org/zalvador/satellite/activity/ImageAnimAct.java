package org.zalvador.satellite.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.example.imagedemo.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.utils.WLog;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Animation-only screen: loadImage shows one frame and schedules the next after mduration, looping
 * through imageList.
 */
public class ImageAnimAct extends ImageDataAct implements View.OnClickListener {

	private static final int SCOLLER_WHAT = 200;

	private ImageHandler mHandler;

	/**
	 * The first frame goes in with setImageBitmap, later frames with setImageDrawable(drawable,
	 * false).
	 */
	private boolean isFirst;

	private PhotoView mImageiew;
	private int size, currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_anim);
		initView();
		initData();
	}

	private void initView() {
		mImageiew = (PhotoView) findViewById(R.id.image_anim_image);
		mImageiew.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// In landscape a tap always hides both float texts.
				if (isPort && !isShowFloatDes()) {
					showFloatDes();
				} else {
					hideFloatDes();
				}
				if (isPort && !isShowFloatTime()) {
					showFloatTime();
				} else {
					hideFloatTime();
				}
			}
		});
	}

	private void initData() {
		isFirst = true;
		mHandler = new ImageHandler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void loadImage() {
		// A null or empty list ends the loop without posting a next frame.
		if (imageList == null) {
			return;
		}
		size = imageList.size();
		if (size < 1) {
			return;
		}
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
				// Failed frames also advance, so the loop keeps going past a bad URL.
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
				// Text is updated only while the float is already showing and the value is not
				// empty; otherwise the previous text remains.
				if (isPort && !TextUtils.isEmpty(des) && isShowFloatDes()) {
					setDesValue(des);
					showFloatDes();
				}
				if (isPort && !TextUtils.isEmpty(time) && isShowFloatTime()) {
					setTimeValue(time);
					showFloatTime();
				}
				if (isFirst) {
					mImageiew.setImageBitmap(bitmap);
					isFirst = false;
				} else {
					Drawable drawable = new BitmapDrawable(getResources(),
							bitmap);
					mImageiew.setImageDrawable(drawable, false);
				}
				currIndex++;
				Message msg = new Message();
				msg.what = SCOLLER_WHAT;
				mHandler.sendMessageDelayed(msg, mduration);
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

	@Override
	public void onStop() {
		super.onStop();
		// Removes the pending frame and drops the one still loading, so nothing is loaded while
		// stopped.
		mHandler.removeMessages(SCOLLER_WHAT);
		mHandler = new ImageHandler(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Plays on from the frame that was next; a chain begun while stopped is dropped first.
		mHandler.removeMessages(SCOLLER_WHAT);
		mHandler = new ImageHandler(this);
		loadImage();
	}

	@Override
	public void refresh() {
		// Cancels the pending frame and drops the one still loading before fetching the list again;
		// currIndex is kept.
		mHandler.removeMessages(SCOLLER_WHAT);
		mHandler = new ImageHandler(this);
		geXMLData();
	}

	/**
	 * A weak reference lets the activity be collected while frame messages are queued; such
	 * messages are then ignored.
	 */
	static class ImageHandler extends Handler {
		WeakReference<ImageAnimAct> mActivity;

		public ImageHandler(ImageAnimAct activity) {
			mActivity = new WeakReference<ImageAnimAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCOLLER_WHAT:
				ImageAnimAct activity = mActivity.get();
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
