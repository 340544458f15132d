/*
 * Stand-in for the PhotoView library's attacher: only the view-tap listener type that the app uses.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
