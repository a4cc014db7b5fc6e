/*
 * Loads a URL into an ImageView through Glide after checking that the context can still host a
 * load. Head images are circle-cropped and photos center-cropped, and each kind shows its own
 * placeholder both while loading and on error.
 */
package com.pelvolia.xdate.Utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvolia.xdate.R;

/**
 * Glide shortcuts for head images (circle crop, head placeholder) and plain photos.
 */
public class GlideUtils {

    public static void setHeadImagView(ImageView imageView, String url, Context context) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.glide_head_placeholder)
                        .error(R.drawable.glide_head_placeholder))
                .into(imageView);
    }

    public static void setImagView(ImageView imageView, String url, Context context) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.glide_image_placeholder)
                        .error(R.drawable.glide_image_placeholder))
                .into(imageView);
    }

    /**
     * Glide refuses a destroyed activity; a fragment's activity may also be gone (null).
     */
    private static boolean canLoad(Context context) {
        // A null context gives the request nothing to attach to, so the load is skipped and the
        // view keeps whatever it already shows.
        if (context == null) {
            return false;
        }
        // Only an Activity is checked for finishing or destroyed; any other non-null context, such
        // as the application context, is accepted.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
