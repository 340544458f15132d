/*
 * ViewPager subclass for browsing images that adds nothing but the two base constructors; layout
 * inflation uses the one with an AttributeSet.
 */
package org.zalvador.satellite.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览用的ViewPager, placed in the image layouts.
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
