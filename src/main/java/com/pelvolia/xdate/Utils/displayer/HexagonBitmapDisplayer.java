/*
 * Displays a loaded bitmap through Universal Image Loader as a hexagon with a vertex at the top
 * and bottom. display wraps each bitmap in a new HexagonDrawable on the ImageView. The drawable
 * stretches the bitmap over its bounds via the shader matrix. On every draw, it builds a path for
 * the largest regular hexagon that fits centered in the bounds, with corners rounded by
 * cornerRadius. The path is filled with the bitmap shader and, when a stroke color was given,
 * outlined with it.
 */
package com.pelvolia.xdate.Utils.displayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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
 * Displays a hexagon {@link Bitmap} in an ImageView.
 */
public class HexagonBitmapDisplayer implements BitmapDisplayer {

    /**
     * Null means no outline is drawn; strokeWidth then has no use.
     */
    protected final Integer strokeColor;
    protected final float strokeWidth;
    /**
     * Corner rounding radius in pixels; 0 leaves sharp vertices.
     */
    protected final int cornerRadius;

    public HexagonBitmapDisplayer() {
        this(null);
    }

    /**
     * Width 0 makes the outline, if any, a hairline as Paint draws it.
     */
    public HexagonBitmapDisplayer(Integer strokeColor) {
        this(strokeColor, 0, 0);
    }

    public HexagonBitmapDisplayer(Integer strokeColor, float strokeWidth, int cornerRadius) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageView targets are accepted; any other ImageAware fails before a drawable is
        // built.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new HexagonDrawable(bitmap, strokeColor, strokeWidth, cornerRadius));
    }

    public static class HexagonDrawable extends Drawable {
        protected final RectF mRect = new RectF();
        /**
         * Whole-bitmap source rectangle for the bounds mapping in onBoundsChange.
         */
        protected final RectF mBitmapRect;
        protected final BitmapShader bitmapShader;
        protected final Paint paint;
        protected final Paint strokePaint;
        protected final float strokeWidth;
        protected float cornerRadius;

        public HexagonDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth, int cornerRadius) {
            this.bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(bitmapShader);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);

            if (strokeColor == null) {
                this.strokePaint = null;
            } else {
                this.strokePaint = new Paint();
                this.strokePaint.setStyle(Paint.Style.STROKE);
                this.strokePaint.setColor(strokeColor);
                this.strokePaint.setStrokeWidth(strokeWidth);
                this.strokePaint.setAntiAlias(true);
            }
            this.strokeWidth = strokeWidth;
            this.cornerRadius = cornerRadius;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The shader and the hexagon are laid out from (0,0), not from bounds.left/top.
            mRect.set(0, 0, bounds.width(), bounds.height());

            // Resize the original bitmap to fit the new bound
            Matrix shaderMatrix = new Matrix();
            // FILL scales x and y separately, so aspect ratio is not kept. A 200x100 bitmap on
            // 100x100 bounds is scaled by 0.5 in x and 1 in y.
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {

            // A pointy-top regular hexagon is as wide as its height times cos 30°. The padding
            // goes on whichever axis has spare room, split evenly.
            float dminw = 0;
            float dminh = 0;
            // Too narrow: the height becomes width/cos30, and the rest is shared top and bottom.
            if (mRect.width() < mRect.height()*Math.cos((Math.PI/6))){
                dminh = (float)((mRect.height() - mRect.width()/Math.cos((Math.PI/6)))/2);
            }
            if(mRect.width() > mRect.height()*Math.cos((Math.PI/6))){
                // Too wide: for 100x100, the width is 86.6, so dminw = 6.7 on each side and dminh
                // stays 0.
                dminw = (float)((mRect.width() - mRect.height()*Math.cos((Math.PI/6)))/2);
            }
            //绘制圆角路径
            Path path = new Path();
            //画六边形
            //绘制上顶点圆角
            path.moveTo((float)(mRect.width()/2 - cornerRadius * Math.tan(Math.PI/6)*Math.cos(Math.PI/6)), (float) (dminh + cornerRadius * Math.tan(Math.PI/6)*Math.sin(Math.PI/6)));
            // Side length of the hexagon, equal to half its width over cos30; 50 in the 100x100
            // example.
            float lengthD = (float)((mRect.width()/2 - dminw)/Math.cos(Math.PI/6));
            // Each corner oval is a 2r square whose center lies r/cos30 inside the vertex along
            // its bisector. Start angles 240, 300, 0, 60, 120 and 180 go clockwise around the
            // shape.
            path.arcTo(new RectF(mRect.width()/2 - cornerRadius,dminh + (float) (cornerRadius/Math.cos(Math.PI/6) - cornerRadius),mRect.width()/2 + cornerRadius,dminh +  (float) (cornerRadius/Math.cos(Math.PI/6) + cornerRadius)),240f, 60f);
            path.lineTo((float)(mRect.width() - dminw - cornerRadius * Math.tan(Math.PI/6) *Math.cos(Math.PI/6)), (float) ((mRect.width()/2 - dminw) * Math.tan(Math.PI/6) - cornerRadius * Math.tan(Math.PI/6) * Math.sin(Math.PI/6) + dminh));
            //绘制右上顶点圆角
            path.arcTo(new RectF(mRect.width() - dminw - cornerRadius*2, (float) ((mRect.width()/2 - dminw) * Math.tan(Math.PI/6) + cornerRadius * Math.tan(Math.PI/6) - cornerRadius) + dminh,mRect.width() - dminw,(float)((mRect.width()/2 - dminw) * Math.tan(Math.PI/6) + cornerRadius*Math.tan(Math.PI/6) + cornerRadius) + dminh),300, 60f);
            // The right edge is vertical, so both right-side corner circles are centered r inside
            // x = width - dminw.
            path.lineTo(mRect.width() - dminw, (float) ((Math.sin(Math.PI/6) + 1) * lengthD - cornerRadius*Math.tan(Math.PI/6)) + dminh);
            //绘制右下顶点圆角
            path.arcTo(new RectF((float)(dminw+Math.cos(Math.PI/6)*lengthD*2 - cornerRadius * 2), (float)((Math.sin(Math.PI/6) + 1) * lengthD - cornerRadius*(Math.tan(Math.PI/6)+1) ) + dminh,(float)(dminw + Math.cos(Math.PI/6)*lengthD*2), (float)(lengthD*(Math.sin(Math.PI/6) + 1) -  cornerRadius*(Math.tan(Math.PI/6)-1) + dminh)), 0, 60f);
            // The bottom vertex is at dminh + 2·lengthD, e.g. y = 100 in the 100x100 example.
            path.lineTo((float) (mRect.width()/2 + cornerRadius*Math.tan(Math.PI/6)*Math.cos(Math.PI/6)), (float) (lengthD*2 - cornerRadius*Math.tan(Math.PI/6)*Math.sin(Math.PI/6) + dminh));
            //绘制底顶点圆角
            path.arcTo(new RectF(mRect.width()/2 - cornerRadius, (float) ((Math.sin(Math.PI/6)*2 + 1)*lengthD + dminh - cornerRadius/Math.cos(Math.PI/6) - cornerRadius),mRect.width()/2 + cornerRadius, (float) ((Math.sin(Math.PI/6)*2 + 1)*lengthD + dminh - cornerRadius/Math.cos(Math.PI/6) + cornerRadius)),60f, 60f);
            path.lineTo((float) (dminw + cornerRadius*(1-Math.sin(Math.PI/6)) ), (float) ((Math.sin(Math.PI/6) + 1) * lengthD + cornerRadius*Math.tan(Math.PI/6)*Math.sin(Math.PI/6) + dminh));
            //绘制左下顶点圆角
            path.arcTo(new RectF(dminw , (float) (lengthD*(Math.sin(Math.PI/6) + 1) -  cornerRadius*(Math.tan(Math.PI/6)+1) ) + dminh, dminw + cornerRadius*2 ,(float) (lengthD*(Math.sin(Math.PI/6) + 1) -  cornerRadius*(Math.tan(Math.PI/6)-1)) + dminh),120, 60f);

            path.lineTo( dminw, (float) (lengthD*Math.sin(Math.PI/6) + cornerRadius*Math.tan(Math.PI/6) + dminh));
            //绘制左上顶点圆角
            path.arcTo(new RectF(dminw, (float) (lengthD*Math.sin(Math.PI/6) + cornerRadius*(Math.tan(Math.PI/6) - 1) + dminh) ,dminw + cornerRadius*2, (float) (lengthD*Math.sin(Math.PI/6) + cornerRadius*(Math.tan(Math.PI/6) + 1) + dminh)),180, 60f);
            // Closing joins the last arc back to the start point on the upper-left edge.
            path.close();

            // The fill goes first so the stroke lies on top; the stroke is centered on the path,
            // so half of it falls outside the hexagon.
            canvas.drawPath(path, paint);
            if (strokePaint != null)
                canvas.drawPath(path, strokePaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // This has no effect
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // This has no effect
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because everything outside the hexagon stays unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
