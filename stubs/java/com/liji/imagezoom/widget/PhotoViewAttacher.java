// Stand-in for a zoomable image view library: the tap callback type (x and y as fractions of the view).
package com.liji.imagezoom.widget;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
