/*
 * Displays images blurred and then rounded: display runs StackBlur over the loaded bitmap with the
 * configured radius and passes the result to RoundedBitmapDisplayer, which rounds the corners.
 */
package com.pelvolia.xdate.Utils.photo;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import net.qiujuer.genius.blur.StackBlur;

public class BlurRoundedBitmapDisplayer extends RoundedBitmapDisplayer
{
    /**
     * Blur radius used by the one-argument constructor, which is how
     * ImageLoaderHelper.showBlurRoundCornerImage creates it.
     */
    private int radius = 60;

    public BlurRoundedBitmapDisplayer(int cornerRadius)
    {
        super(cornerRadius);
    }

    public BlurRoundedBitmapDisplayer(int cornerRadius, int radius)
    {
        super(cornerRadius);
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
    {
        bitmap = StackBlur.blurNatively(bitmap, radius, false);
        super.display(bitmap, imageAware, loadedFrom);
    }
}
