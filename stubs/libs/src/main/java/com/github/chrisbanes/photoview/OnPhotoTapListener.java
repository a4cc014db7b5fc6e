// Stand-in for chrisbanes PhotoView: tap callback (not served by any registry).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap position within the photo, each from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
