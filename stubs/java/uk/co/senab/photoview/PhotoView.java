/*
 * Stand-in for the PhotoView library's view (the served 1.2.4 has no setImageDrawable(Drawable,
 * boolean)): an ImageView that reports a tap to its view-tap listener. No zoom.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher.OnViewTapListener mViewTapListener;
    private float mLastX, mLastY;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoViewAttacher.OnViewTapListener getOnViewTapListener() {
        return mViewTapListener;
    }

    public void setOnViewTapListener(final PhotoViewAttacher.OnViewTapListener listener) {
        mViewTapListener = listener;
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewTap(view, mLastX, mLastY);
            }
        });
    }

    /** The flag (keep the zoom) means nothing here, as this view does not zoom. */
    public void setImageDrawable(Drawable drawable, boolean keepZoom) {
        setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLastX = event.getX();
        mLastY = event.getY();
        return super.onTouchEvent(event);
    }
}
