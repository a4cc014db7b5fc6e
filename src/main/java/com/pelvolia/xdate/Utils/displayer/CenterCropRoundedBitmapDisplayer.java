/*
 * Displays a loaded bitmap through Universal Image Loader as a center-cropped image with rounded
 * corners. display wraps each bitmap in a new RoundedDrawable and sets it on the ImageView.
 * Whenever the drawable's bounds change, it rebuilds its shader matrix so the scaled bitmap covers
 * the bounds and is centered. draw then fills a rounded rectangle, inset by margin, with that
 * shader.
 */
package com.pelvolia.xdate.Utils.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Displays bitmap in an ImageView with rounded corners, center cropped to the view bounds.
 * <br />
 * The drawn rounded rect is inset from the bounds by <i>margin</i>.
 */

public class CenterCropRoundedBitmapDisplayer implements BitmapDisplayer {

    /**
     * Radius in pixels, used for both the x and y corner radius of the drawn rectangle.
     */
    protected final int cornerRadius;
    /**
     * Inset applied to every side of the drawn rectangle; it trims the image edge rather than
     * shrinking the image.
     */
    protected final int margin;

    /**
     * Uses a margin of 0, so the rounded rectangle fills the whole bounds.
     */
    public CenterCropRoundedBitmapDisplayer(int cornerRadius) {
        this(cornerRadius, 0);
    }

    public CenterCropRoundedBitmapDisplayer(int cornerRadius, int margin) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageView targets are accepted; any other ImageAware fails before a drawable is
        // built.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        // A fresh drawable per call gives each displayed bitmap its own shader and matrix.
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
    }


    /**
     * Paints its bitmap only after onBoundsChange has set mRect and the shader matrix; until then
     * mRect is empty and nothing shows.
     */
    public static class RoundedDrawable extends Drawable {

        protected final float cornerRadius;
        protected final int margin;

        protected RectF mBitmapRect;
        protected final BitmapShader bitmapShader;
        protected final Paint paint;

        protected RectF mRect = new RectF();
        protected Bitmap mBitmap;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
            this.cornerRadius = cornerRadius;
            this.margin = margin;
            this.mBitmap = bitmap;

            // CLAMP repeats edge pixels wherever the drawn area extends past the scaled bitmap.
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // For example, 100x80 bounds with margin 5 give the rectangle (5,5)-(95,75), while the
            // matrix below still scales to the full 100x80.
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

            // Resize the original bitmap to fit the new bound
            Matrix shaderMatrix = new Matrix();

            // Scale so that the image fills the given bounds maintaining Aspect Ratio
            int viewWidth = bounds.right - bounds.left;
            int viewHeight = bounds.bottom - bounds.top;

            // Starts from the width-based scale. For a 200x100 bitmap in a 100x100 view, this
            // gives 0.5, and the height becomes 50.
            float scale = (float) viewWidth / (float) mBitmap.getWidth();
            // Adjust image height if it does not cover the view
            if (mBitmap.getHeight() * scale < viewHeight) {
                // In that example, 50 < 100, so the scale becomes 100/100 = 1.0 and the scaled
                // size is 200x100, overflowing the width instead.
                scale = viewHeight / (float) mBitmap.getHeight();
            }
            int scaleWidth = Math.round(mBitmap.getWidth() * scale);
            int scaleHeight = Math.round(mBitmap.getHeight() * scale);

            // Center Crop
            int x, y;
            shaderMatrix.postScale(scale, scale);
            // Rounded width equal to view width means the width-based scale was kept, so only the
            // height can overflow. In the example, 200 != 100, so the else branch is taken.
            if (scaleWidth == viewWidth) {
                // Fill Horizontal, Crop Vertical.
                x = 0;
                y = (scaleHeight - viewHeight) * -1 / 2;

            } else {
                // Fill Vertical, Crop Horizontal.
                x = (scaleWidth - viewWidth) * -1 / 2;
                y = 0;
            }
            // Translating after scaling means x and y are in view pixels, not bitmap pixels.
            shaderMatrix.postTranslate(x, y);

            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the corners outside the rounded rectangle stay
            // unpainted.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter act through the shared paint, so they affect the next draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
