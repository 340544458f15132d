/*
 * Shows a sequence of images in a swipeable pager, with previous and next buttons, a time and
 * description panel, and refresh and share actions. onCreate builds the views and then trims the
 * image cache. The pager only gets its adapter and page listener in the loadImage override, and
 * until a list exists the buttons do nothing. currIndex is shared: the buttons move it and call
 * setCurrentItem, while onPageScrolled overwrites it with the pager's position and redraws the
 * button images and info text. onPageScrolled also fills shareUrl and shareImagePath, which the
 * second right title-bar button later hands to ShareSDK.
 */
package org.zalvador.satellite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.imagedemo.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.zalvador.satellite.bean.ImageInfo;
import org.zalvador.satellite.utils.FileUtils;
import org.zalvador.satellite.utils.ToastUtils;
import org.zalvador.satellite.utils.WLog;
import org.zalvador.satellite.view.ImageViewPager;
import org.zalvador.satellite.widget.TitleBar;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NewImageListAct extends NewImageDataAct implements View.OnClickListener, TitleBar.ITitleBarClickListener {
	
	private ImageButton bt_last; 
	private ImageButton bt_next;
	private TextView tv_desc,tv_time;
	private LinearLayout ll_time,ll_desc;
	private ViewPager viewPager;
	private PhotoView mImageiew;
	private int size;
	/**
	 * Index of the page shown, kept within [0, list size - 1] by the clamping ladders in onClick
	 * and onPageScrolled.
	 */
	private int currIndex = 0;
	private ImageButton bt_play;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_new_iamge_list);
		initView();
		initData();
	}
	
	private void initView() {
		initTitle();
		bt_last = (ImageButton) findViewById(R.id.bt_new_image_anim_last);
		bt_next = (ImageButton) findViewById(R.id.bt_new_image_anim_next);
		bt_last.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_new_image_list_time);
		tv_desc = (TextView) findViewById(R.id.tv_new_image_list_desc);
		// The first page is index 0, so the previous button starts with its disabled image.
		bt_last.setBackgroundResource(R.drawable.btn_last_disable);
		ll_time = (LinearLayout) findViewById(R.id.ll_new_image_list_time);
		ll_desc = (LinearLayout) findViewById(R.id.ll_new_image_list_desc);
		viewPager = (ImageViewPager) findViewById(R.id.vp_new_image_list_pager);
	    // With reverse drawing order the left page draws over the right one, which
	    // DepthPageTransformer shrinks and fades behind it.
	    viewPager.setPageTransformer(true, new DepthPageTransformer());
	}
	
	private void initData() {
		//删除缓存数据
		String fileSize = FileUtils.getTotalCacheSize(getApplicationContext());
		// The cache size comes back as text with a unit suffix. KB and MB sizes are left alone, a
		// GB size prunes old files, and any other string empties the cache folder.
		if (!fileSize.contains("KB")&&!fileSize.contains("MB")) {
			if (fileSize.contains("GB")) {
				// Drops the two-letter unit and parses the rest as an int. For example, "2GB"
				// gives 2, which is at least 1, so files older than three days are deleted.
				String str = fileSize.substring(0, fileSize.length()-2);
				int file_size = Integer.parseInt(str);
				if (file_size>=1) {
					File dirFile = StorageUtils.getCacheDirectory(getApplicationContext());
					deleteFilesByDirectory(dirFile);
				}
			}else {
				File dirFile = StorageUtils.getCacheDirectory(getApplicationContext());
				if (dirFile == null || !dirFile.exists() || (!dirFile.isDirectory())) {  
		            return;  
		        }  
		        // Only the top level of the cache directory is cleared, and the delete results are
		        // not checked.
		        File[] files = dirFile.listFiles();
		        for (File file : files) {  
		        	file.delete();
				}
			}
		}
	}
	
    /** 
     * 删除方法这里只会删除某个文件夹下的文件，如果传入的directory是个文件方法不会执行 
     * 是判断文件时间是否过期
     * @param dirFile 
     */  
    private static void deleteFilesByDirectory(File dirFile) {  
        if (dirFile == null || !dirFile.exists() || (!dirFile.isDirectory())) {  
            return;  
        }  
        for (File file : dirFile.listFiles()) {  
        	// Age in milliseconds. 3*24*60*60*1000 is 259,200,000, three days, which still fits in
        	// an int. Only direct children are checked; subdirectories are not descended into.
        	long time = System.currentTimeMillis()-file.lastModified();
        	if (time>3*24*60*60*1000) {
        		file.delete();  
			}
        }  
    }  
	
	private void initTitle() {
		titleBar = (TitleBar) getView(R.id.titlebar_new_image_list);
		titleBar.setTitleBarClickListener(this);
		titleBar.setRightButtonTxt("");
		// The right button is refresh (rightButtonClick) and the second right button is share
		// (rightButton2Click).
		titleBar.setRightButtonImgId(R.drawable.refresh_normal);
		titleBar.setRightButton2ImgId(R.drawable.share);
		titleBar.setLeftButtonTxt(mName);
		titleBar.setLeftButtonImgId(-1);
		titleBar.setTitle("");
		titleBar.update();
		// isPort comes from the parent. In landscape the whole title bar, including refresh and
		// share, is hidden.
		if (!isPort) {
			titleBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons use the same ladder. The index moves first and is then kept within [0,
		// size-1]. At either end a toast is shown and the break skips paging. Otherwise the button
		// images are set to match the new position. Before a list has arrived nothing moves.
		if (imageList == null) {
			return;
		}
		switch (v.getId()) {
		//分别控制上一张和下一张图片的按钮状态
		case R.id.bt_new_image_anim_last://上一张，如果当前图片在第0位之前，就提示为最新图片，如果在第imageList.size位之后，提示为最后一张图片
			// Stepping back from 0 gives -1, which is clamped to 0 with a toast and no page
			// change. Stepping back from 1 gives 0, which disables the previous image and then
			// pages.
			currIndex--;
			if (currIndex<0) {
				ToastUtils.showShortToast(getApplicationContext(), "已是最新数据");
				bt_last.setBackgroundResource(R.drawable.btn_last_disable);
				currIndex = 0;
				bt_next.setBackgroundResource(R.drawable.btn_next);
				break;
			}else if (currIndex == 0) {
				bt_last.setBackgroundResource(R.drawable.btn_last_disable);
				bt_next.setBackgroundResource(R.drawable.btn_next);
			}else if (currIndex>imageList.size()-1) {
				ToastUtils.showShortToast(getApplicationContext(), "已是最后一条数据");
				bt_next.setBackgroundResource(R.drawable.btn_next_disable);
				currIndex = imageList.size()-1;
				bt_last.setBackgroundResource(R.drawable.btn_last);
				break;
			}else if (currIndex == imageList.size()-1) {
				bt_next.setBackgroundResource(R.drawable.btn_next_disable);
				bt_last.setBackgroundResource(R.drawable.btn_last);
			}else {
				bt_next.setBackgroundResource(R.drawable.btn_next);
				bt_last.setBackgroundResource(R.drawable.btn_last);
			}
			loadLastAndNext();
			break;
		case R.id.bt_new_image_anim_next://下一张同理~~~
			// Worked case with 5 images at index 4: next makes 5, which is above 4, so a toast
			// shows, the index returns to 4 and the break skips setCurrentItem.
			currIndex++;
			if (currIndex<0) {
				ToastUtils.showShortToast(getApplicationContext(), "已是最新数据");
				currIndex = 0;
				bt_last.setBackgroundResource(R.drawable.btn_last_disable);
				bt_next.setBackgroundResource(R.drawable.btn_next);
				break;
			}else if (currIndex == 0) {
				bt_last.setBackgroundResource(R.drawable.btn_last_disable);
				bt_next.setBackgroundResource(R.drawable.btn_next);
			}else if (currIndex>imageList.size()-1) {
				ToastUtils.showShortToast(getApplicationContext(), "已是最后一条数据");
				currIndex = imageList.size()-1;
				bt_next.setBackgroundResource(R.drawable.btn_next_disable);
				bt_last.setBackgroundResource(R.drawable.btn_last);
				break;
			}else if (currIndex == imageList.size()-1) {
				bt_next.setBackgroundResource(R.drawable.btn_next_disable);
				bt_last.setBackgroundResource(R.drawable.btn_last);
			}else {
				bt_next.setBackgroundResource(R.drawable.btn_next);
				bt_last.setBackgroundResource(R.drawable.btn_last);
			}
			loadLastAndNext();
			break;
		}
	}


	/**
	 * 根据button状态加载上一张和下一张图片
	 */
	public void loadLastAndNext() {
		// Moving the pager makes it report scroll progress to onPageScrolled, which then writes
		// currIndex again and updates the text and share fields.
		viewPager.setCurrentItem(currIndex);
	}

	@Override
	protected void loadImage() {
		// An empty or missing list leaves the pager without an adapter. Each call installs a fresh
		// adapter and listener, replacing the earlier ones, so a reload rebuilds every page.
		if (imageList!=null&&imageList.size()>0) {
			viewPager.setAdapter(new ImageViewPagerAdapter());
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					if (imageList!=null) {
						// position is the leftmost page in view. During a swipe to the next page,
						// the text and buttons therefore keep showing the old page until the new
						// one settles.
						ImageInfo animInfo = imageList.get(position);
						String des = animInfo.getImageDesc();
						String time = animInfo.getImagetime();
						setInfo(time,des);
						// Adopting the pager's position keeps the buttons stepping from wherever a
						// swipe left off.
						currIndex = position;
						if (currIndex<0) {
							ToastUtils.showShortToast(getApplicationContext(), "已是最新数据");
							bt_last.setBackgroundResource(R.drawable.btn_last_disable);
							currIndex = 0;
							bt_next.setBackgroundResource(R.drawable.btn_next);
						}else {
							if (currIndex == 0) {
								bt_last.setBackgroundResource(R.drawable.btn_last_disable);
								bt_next.setBackgroundResource(R.drawable.btn_next);
							}else if (currIndex>imageList.size()-1) {
								ToastUtils.showShortToast(getApplicationContext(), "已是最后一条数据");
								bt_next.setBackgroundResource(R.drawable.btn_next_disable);
								currIndex = imageList.size()-1;
								bt_last.setBackgroundResource(R.drawable.btn_last);
								return;
							}else if (currIndex == imageList.size()-1) {
								bt_next.setBackgroundResource(R.drawable.btn_next_disable);
								bt_last.setBackgroundResource(R.drawable.btn_last);
							}else {
								bt_next.setBackgroundResource(R.drawable.btn_next);
								bt_last.setBackgroundResource(R.drawable.btn_last);
							}
							// shareUrl is the remote image URL and shareImagePath is its local disc-cache
							// file. showShare sends both. They change only when the index was not
							// clamped.
							shareUrl = animInfo.getImageurl();
							shareImagePath = mImageLoader.getDiscCache().get(animInfo.getImageurl()).getPath();
							WLog.d(TAG, "shareImagePath==="+shareImagePath);
							WLog.d(TAG, "shareUrl==="+shareUrl);
						}
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
	}
	
	/**
	 * Pages on the left slide normally, while a page in (0,1] stays in place as it fades and
	 * shrinks. At position 0.5 the alpha is 0.5 and the translation is minus half the page width,
	 * cancelling the slide. The scale is 0.75 + 0.25 * 0.5 = 0.875.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
	    private static final float MIN_SCALE = 0.75f;

	    @Override
	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 0) { // [-1,0]
	            // Use the default slide transition when moving to the left page
	            view.setAlpha(1);
	            // Translation and scale must be reset because the same view may have been shrunk
	            // and shifted while it sat in (0,1].
	            view.setTranslationX(0);
	            view.setScaleX(1);
	            view.setScaleY(1);

	        } else if (position <= 1) { // (0,1]
	            // Fade the page out.
	            view.setAlpha(1 - position);

	            // Counteract the default slide transition
	            view.setTranslationX(pageWidth * -position);

	            // Scale the page down (between MIN_SCALE and 1)
	            float scaleFactor = MIN_SCALE
	                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}
	
	/**
	 * Builds one zoomable PhotoView per ImageInfo when the pager asks for it, and removes it from
	 * the container when the pager discards it. The page object is the view itself.
	 */
	class ImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList != null ? imageList.size() : 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageInfo imageInfo = imageList.get(position);
			PhotoView imageView = new PhotoView(container.getContext());
			imageView.setTag(imageInfo.getImageurl());
			imageView.setPadding(10, 0, 10, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			PhotoViewAttacher.OnViewTapListener viewTapListener = imageView.getOnViewTapListener();
			if (viewTapListener == null) {
				// 点击图片切换描述信息的显示状态
				imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					
					@Override
					public void onViewTap(View view, float x, float y) {
						// In portrait with ifShowInfo true the description shows; otherwise, and
						// always in landscape, it hides. The flag then flips, so portrait taps
						// alternate.
						if (isPort && ifShowInfo) {
							showInfo();
						}else {
							hideInfo();
						}
						ifShowInfo = !ifShowInfo;
					}
				});
			}
			// Loading goes through the parent's image loader with its display options. The view is
			// added to the container right away, and the picture may arrive later.
			mImageLoader.displayImage(imageInfo.getImageurl(), imageView, options);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
 	/**
 	 * Fills the time and description labels. It is called from onPageScrolled with the current
 	 * ImageInfo's values.
 	 */
 	private void setInfo(String time,String desc) {
 		tv_time.setText(time);
 		tv_desc.setText(desc);
	}

	/**
	 * Only the description row is toggled; the time row keeps its visibility.
	 */
	private void showInfo() {
		ll_desc.setVisibility(View.VISIBLE);
	}

	private void hideInfo() {
		ll_desc.setVisibility(View.GONE);
	}

	@Override
	public void leftButtonClick() {
		
	}

	@Override
	public void rightButtonClick() {
		// Refresh hands off to the parent's geXMLData.
		geXMLData();
	}

	@Override
	public void rightButton2Click() {
		showShare();
	}
	
	/**
	 * 分享方法
	 */
	private void share() {
		// Sends a fixed text through a plain ACTION_SEND intent; ShareSDK is not involved here.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "风云海洋");
		startActivity(intent);
	}
	
	/**
	 * 分享调用ShareSDK
	 */
	private void showShare() {
		WLog.d(TAG, "share...");
		WLog.d(TAG, "shareImagePath==="+shareImagePath);
		WLog.d(TAG, "shareUrl==="+shareUrl);
		// ShareSDK is initialised on each share, before the OnekeyShare panel is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(mName);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		WLog.d(TAG, "shareImagePath:"+shareImagePath);
		oks.setImagePath(shareImagePath);// 确保SDcard下面存在此张图片
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(shareUrl);

		// 启动分享GUI
		oks.show(this);
	}
}
