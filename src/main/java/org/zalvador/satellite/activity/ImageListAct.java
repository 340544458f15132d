/*
 * Shows the downloaded image index as a swipeable pager of zoomable images, each fetched by URL
 * with the base class's display options. When a fetch succeeds, loadImage installs a fresh adapter
 * and a page listener that pushes the current item's description and time into the overlays.
 * Tapping an image toggles both overlays in portrait and hides them in landscape. refresh simply
 * refetches the index.
 */
package org.zalvador.satellite.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.imagedemo.R;

import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.utils.WindowUtils;
import org.zalvador.satellite.view.ImageViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageListAct extends ImageDataAct implements View.OnClickListener {
	
	private int mHeight;
	private int mWidth;
	
	private ViewPager viewPager;
	
	private ImageViewPagerAdapter imageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView sets viewPager, which loadImage uses from the fetch callback started on the
		// first window focus.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_list);
		
		initView();
		initData();
	}
	
	private void initView() {
		viewPager = (ImageViewPager) findViewById(R.id.image_list_pager);
		// true makes the pager draw pages from last to first while the transformer runs.
		viewPager.setPageTransformer(true, new DepthPageTransformer());
	}
	
	private void initData() {
		mHeight = WindowUtils.getScreenHeight(this);
		// mActionBar comes from the base onCreate, which has already run; mHeight is the screen
		// height less the status bar and action bar heights.
		mHeight -= (WindowUtils.getStatusBarHeight(this) + mActionBar.getHeight());
		mWidth = WindowUtils.getScreenWidth(this);
	}
	
    /**
     * position is a page's offset from the centre in page widths: 0 is fully shown, -1 is one page
     * to the left, 1 is one page to the right.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {  
    	private static final float MIN_SCALE = 0.75f;  
    	@Override 
    	public void transformPage(View view, float position) {  
		    int pageWidth = view.getWidth();
		    // Pages entirely off screen are made transparent.
		    if (position < -1) { 
		    	view.setAlpha(0); 
		    } else if (position <= 0) { // [-1,0]  
		    	// The current page and pages sliding off to the left keep full size and opacity
		    	// and move normally.
		    	view.setAlpha(1);  
		    	view.setTranslationX(0);  
		    	view.setScaleX(1);  
		    	view.setScaleY(1);  
		    } else if (position <= 1) { // (0,1]
		    	// A page coming in from the right fades and shrinks, and its translationX cancels
		    	// the pager's own slide so it stays behind the current page. At position 0.5:
		    	// alpha 0.5, shift of half the width, scale 0.75 + 0.25 * 0.5 = 0.875.
		    	view.setAlpha(1 - position);
		    	view.setTranslationX(pageWidth * -position);
		       	float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
		       	view.setScaleX(scaleFactor);  
		       	view.setScaleY(scaleFactor);  
		    } else { // (1,+Infinity]
		        view.setAlpha(0);  
		    }   
		}  
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	@Override
	protected void loadImage() {
		// A null or empty list only shows a toast and leaves any earlier adapter in place.
		if (imageList != null && imageList.size() > 0) {
			// A new adapter is built for each successful fetch, so the pages are rebuilt from the
			// newly parsed list.
			imageAdapter = new ImageViewPagerAdapter();
			viewPager.setAdapter(imageAdapter);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					// Runs on every scroll step and shows both overlays for the item at the scroll
					// position, so any swipe makes them visible again after a tap hid them, in
					// landscape too.
					if (imageList != null) {
						ImageInfo imageInfo = imageList.get(position);
						String des = imageInfo.getImageDesc();
						String time = imageInfo.getImagetime();
						setDesValue(des);
						showFloatDes();
						setTimeValue(time);
						showFloatTime();
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {
			showToast("暂无数据");
		}
	}

	class ImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			int size = 0;
			if (imageList != null) {
				size = imageList.size();
			}
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageInfo imageInfo = imageList.get(position);
			PhotoView imageView = new PhotoView(container.getContext());
			imageView.setTag(imageInfo.getImageurl());
			imageView.setPadding(10, 0, 10, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			PhotoViewAttacher.OnViewTapListener viewTapListener = imageView.getOnViewTapListener();
			// A tap listener is attached only when getOnViewTapListener returns null.
			if (viewTapListener == null) {
				imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View view, float x, float y) {
						if (isPort) {
							if (!isShowFloatDes()) {
								showFloatDes();
							} else {
								hideFloatDes();
							}
							if (!isShowFloatTime()) {
								showFloatTime();
							} else {
								hideFloatTime();
							}
						} else {
							hideFloatDes();
							hideFloatTime();
						}
					}
				});
			}
			// options is non-null here because fetches, and so loadImage, only run when actionUrl
			// was present in onCreate.
			mImageLoader.displayImage(imageInfo.getImageurl(), imageView, options);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the PhotoView returned by instantiateItem, which isViewFromObject matches
			// by identity.
			container.removeView((View) object);
		}
	}

	@Override
	public void refresh() {
		geXMLData();
	}
}
