// Stand-in for a zoomable Fresco view library: the tap callback (x and y as fractions of the view).
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
