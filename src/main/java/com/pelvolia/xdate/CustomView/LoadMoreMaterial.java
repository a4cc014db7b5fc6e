/*
 * Measures to a fixed 30dp plus padding and paints a background color with the loading string; the
 * load callbacks only reset a scale value and leave the drawing unchanged.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

/**
 * Footer view that draws a loading text below the data of a LoadMoreViewContainer.
 */
public class LoadMoreMaterial extends View implements LoadMoreUIHandler {

    /**
     * Height in dp of the text area; getIntrinsicHeight converts it to pixels, and onDraw places
     * the text baseline relative to it.
     */
    private static final int LOAD_TEXT_HEIGHT = 30;

    private float mScale = 1f;

    private Paint paint;
    private int backgroundColor;

    @SuppressWarnings("unused")
    public LoadMoreMaterial(Context context) {
        super(context);
        initView();
    }

    @SuppressWarnings("unused")
    public LoadMoreMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadMoreMaterial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.black_333333));
        paint.setTextSize(CommonUtil.dip2px(getContext(), 16));

        backgroundColor = Color.WHITE;
    }

    public void setBackgroudColor(int color) {
        backgroundColor = color;
    }

    public void setColorSchemeColors(int[] colors) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly the intrinsic height plus padding, whatever the parent
        // offers: at density 2 with 30px top and 20px bottom padding that is 60 + 50 = 110px.
        int height = getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int sc = canvas.save();

        // Centres a 70dp-wide span: at 1080px width and density 3, (1080 - 210) / 2 = 435, plus
        // left padding.
        float posX = getPaddingLeft() + (getMeasuredWidth() - CommonUtil.dip2px(getContext(), 70)) / 2;
        // This y is the text baseline, LOAD_TEXT_HEIGHT - 20 = 10dp below the top padding.
        float posY = getPaddingTop() + CommonUtil.dip2px(getContext(), LOAD_TEXT_HEIGHT - 20);

        canvas.drawColor(backgroundColor);
        canvas.drawText(getResources().getString(R.string.loading), posX, posY, paint);
        canvas.restoreToCount(sc);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {

    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean isEmpty, boolean hasMore) {
        mScale = 1.0f;
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        mScale = 1.0f;
    }

    @Override
    public void onUIScrolling(LoadMoreContainer container, int moveDistance, int footViewOffset) {

    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {

    }

    public int getIntrinsicHeight() {
        // Density times 30, truncated to int: 90px at density 3.
        return (int) (getResources().getDisplayMetrics().density * LOAD_TEXT_HEIGHT);
    }

}
