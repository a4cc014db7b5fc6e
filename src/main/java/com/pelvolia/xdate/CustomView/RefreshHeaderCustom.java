/*
 * Header view for the pull-to-refresh list library, built in code as a spinner beside a status
 * line. Each IRefreshHeader callback sets the status text. onRefreshing shows and starts the
 * spinner, while onReset and refreshComplete stop and hide it.
 */
package com.pelvolia.xdate.CustomView;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

/**
 * Pull-to-refresh header for the app's lists: a spinner and a line of text telling the user to
 * pull, to let go, that the list is refreshing, or that it is done.
 */
public class RefreshHeaderCustom extends LinearLayout implements IRefreshHeader {

    private final ImageView spinnerView;
    private final TextView statusView;
    private final CircularProgressDrawable spinner;
    /**
     * 60dp, returned by getRefreshHeight.
     */
    private final int refreshHeight;

    public RefreshHeaderCustom(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        refreshHeight = CommonUtil.dip2px(context, 60);
        int color = getResources().getColor(R.color.main_color);

        // A 2dp stroke gives a natural size of 20dp, which the ImageView wraps.
        spinner = new CircularProgressDrawable(color, CommonUtil.dip2px(context, 2));
        spinnerView = new ImageView(context);
        spinnerView.setImageDrawable(spinner);
        addView(spinnerView);

        statusView = new TextView(context);
        statusView.setTextColor(getResources().getColor(R.color.c807E7E));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusView.setPadding(CommonUtil.dip2px(context, 10), 0, 0, 0);
        addView(statusView);
        // Puts the header in its idle state: pull text and no spinner.
        onReset();
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public int getRefreshHeight() {
        return refreshHeight;
    }

    @Override
    public void onReset() {
        // Stopped as well as hidden, so its animator does not keep invalidating while off screen.
        spinner.stop();
        spinnerView.setVisibility(GONE);
        statusView.setText(R.string.refresh_pull);
    }

    @Override
    public void onMove(int visibleHeight, boolean releaseToRefresh) {
        // Only the text changes while pulling; the release text shows when releaseToRefresh is
        // true.
        statusView.setText(releaseToRefresh ? R.string.refresh_release : R.string.refresh_pull);
    }

    @Override
    public void onRefreshing() {
        spinnerView.setVisibility(VISIBLE);
        spinner.start();
        statusView.setText(R.string.refreshing);
    }

    @Override
    public void refreshComplete() {
        // The done text stays until the next onReset.
        spinner.stop();
        spinnerView.setVisibility(GONE);
        statusView.setText(R.string.refresh_done);
    }
}
