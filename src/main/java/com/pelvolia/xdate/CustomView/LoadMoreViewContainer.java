/*
 * ScrollView that, once inflated, stacks a data layout named in XML and a LoadMoreMaterial footer
 * in a vertical LinearLayout. Scrolling near the bottom of the data shows the footer when more
 * data is expected, and pulling the footer fully into view arms a load. Releasing after a hold of
 * more than 100ms calls the LoadMoreHandler; any other release with the footer visible animates
 * back to the data's bottom. Paging code must call loadMoreFinish or loadMoreError to clear the
 * loading flag and hide the footer.
 */
package com.pelvolia.xdate.CustomView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

public class LoadMoreViewContainer extends ScrollView implements LoadMoreContainer, View.OnTouchListener {
	private LoadMoreUIHandler mLoadMoreUIHandler;
	private LoadMoreHandler mLoadMoreHandler;

	//data
	private View mDataView;
	private LoadMoreMaterial mFooterView;
	private LinearLayout innerLinearLayout;

	//flg
	private boolean mIsLoading;
	/**
	 * True while the footer is fully in view and no load is running; set in onScrollChanged and
	 * consumed by onTouch.
	 */
	private boolean mIsPrepareLoading = false;
	/**
	 * Starts false, so the footer does not appear until loadMoreFinish reports hasMore as true.
	 */
	private boolean mHasMore = false;

	//data layout id
    private int dataLayoutRes;
	private int backgroundColor;

	//start time when user hold scrollview
	private long holdTime = 0;

	public LoadMoreViewContainer(Context context) {
		super(context);
		init(context, null);
	}

	public LoadMoreViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Attributes are read only by the two-argument constructor; otherwise no data layout is
		// inflated and backgroundColor stays 0.
		if (attrs != null) {
			// styleable indices: 0 background color, 1 data layout
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreViewContainer);
			dataLayoutRes = typedArray.getResourceId(1, 0);
			backgroundColor = typedArray.getColor(0, Color.WHITE);
			typedArray.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setVerticalScrollBarEnabled(false);
		setOnTouchListener(this);
		setSmoothScrollingEnabled(true);

		//inner linear layout
		innerLinearLayout = new LinearLayout(getContext());
		innerLinearLayout.setLayoutParams(
				new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		);
		innerLinearLayout.setOrientation(LinearLayout.VERTICAL);

		//add data layout into inner linear layout
		if(dataLayoutRes != 0){
			// With no root given, the layout params of the inflated layout's root are dropped and
			// the inner LinearLayout's defaults apply.
			mDataView = LayoutInflater.from(getContext()).inflate(dataLayoutRes, null, false);
			innerLinearLayout.addView(mDataView);
		}

		//create footer layout and add into inner line layout
		mFooterView = new LoadMoreMaterial(getContext());
		mFooterView.setColorSchemeColors(getResources().getIntArray(R.array.progressbar_colors));
		mFooterView.setPadding(0, CommonUtil.dip2px(getContext(), 15), 0, CommonUtil.dip2px(getContext(), 10));
		mFooterView.setBackgroudColor(backgroundColor);
		// Hidden until onScrollChanged finds the bottom reached with more data expected.
		mFooterView.setVisibility(GONE);
		innerLinearLayout.addView(mFooterView);

		//add inner linear layout into this scroll view
		addView(innerLinearLayout);

		// The footer receives the UI callbacks unless a caller later replaces it through
		// setLoadMoreUIHandler.
		setLoadMoreUIHandler(mFooterView);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		int dataViewHeight = mDataView.getMeasuredHeight();

        //when scroll to bottom of scroll view and has more data to load
		if (dataViewHeight - 10 < t + getMeasuredHeight()) {
			if (mFooterView != null && mHasMore) {
				mFooterView.setVisibility(View.VISIBLE);
				if (!mIsLoading) {
					// First argument is the distance scrolled past the data's bottom, at least 1.
					mFooterView.onUIScrolling(this, Math.max(1, t + getMeasuredHeight() - dataViewHeight), mFooterView.getMeasuredHeight());
					// Armed only when the footer is in view to within 5px: with a 110px footer in
					// the example, t must exceed 1105.
					mIsPrepareLoading = dataViewHeight + mFooterView.getMeasuredHeight() - 5 < t + getMeasuredHeight();
				}
			}
		} else {
			if(mFooterView != null){
				mFooterView.onLoadFinish(this, true, false);
			}
			mFooterView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setAutoLoadMore(boolean autoLoad) {

	}

	@Override
	public void setLoadMoreView(View loadMoreView) {

	}

	@Override
	public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
		mLoadMoreUIHandler = handler;
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler handler) {
		mLoadMoreHandler = handler;
	}

	@Override
	public void loadMoreFinish(boolean isEmpty, boolean hasMore) {
		mIsLoading = false;
		mHasMore = hasMore;
		if(mLoadMoreUIHandler != null){
			mLoadMoreUIHandler.onLoadFinish(this, isEmpty, hasMore);
		}

		if(mFooterView != null){
			mFooterView.setVisibility(View.GONE);
		}

		// An empty page scrolls back to the data's bottom.
		if(isEmpty){
			scrollToBottomOfDataView();
		}
	}

	@Override
	public void loadMoreError(int errorCode, String errorMessage) {
		mIsLoading = false;
		if(mFooterView != null){
			mFooterView.setVisibility(View.GONE);
		}
		if(mLoadMoreUIHandler != null){
			mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {

	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {

	}

	public View getDataView() {
		return mDataView;
	}

	private void tryToLoadMore() {
		// The loading flag stops onScrollChanged from arming again until loadMoreFinish or
		// loadMoreError clears it.
		mIsLoading = true;
		mIsPrepareLoading = false;
		if(mLoadMoreUIHandler != null){
			mLoadMoreUIHandler.onLoading(this);
		}
		if(mLoadMoreHandler != null){
			mLoadMoreHandler.onLoadMore(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if(mIsPrepareLoading){
					// Records when the hold began, on the first event after arming only; events
					// while not armed reset it.
					if (holdTime == 0) {
						holdTime = System.currentTimeMillis();
					}
					if(mLoadMoreUIHandler != null){
						mLoadMoreUIHandler.onLoading(this);
					}
				} else {
					holdTime = 0;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release starts a load only if the footer stayed armed and was held for more
				// than 100ms; a quick flick or a drag away snaps back instead.
				if (holdTime > 0 && System.currentTimeMillis() - holdTime > 100 && mIsPrepareLoading) {
					holdTime = 0;
					tryToLoadMore();
				} else {
					if (mFooterView.getVisibility() == View.VISIBLE) {
						scrollToBottomOfDataView();
						if(mLoadMoreUIHandler != null){
							mLoadMoreUIHandler.onLoadFinish(this, true, true);
						}
					}
				}
				break;
		}
		// Passes the event to the ScrollView's own handling so scrolling still works, and returns
		// that result as this listener's result.
		return super.onTouchEvent(event);
	}

	//scroll to bottom of data view
	private void scrollToBottomOfDataView(){
		if(mDataView != null && mDataView.getMeasuredHeight() > getMeasuredHeight()){
			// The target scrollY is the data height minus the viewport height plus 5: 2000 - 1000
			// + 5 = 1005 with the example sizes. Nothing happens when the data fits in the
			// viewport.
			ObjectAnimator obj = ObjectAnimator.ofInt(LoadMoreViewContainer.this, "scrollY", mDataView.getMeasuredHeight() - getMeasuredHeight() + 5);
			obj.setDuration(300);
			obj.setInterpolator(new AccelerateInterpolator());
			obj.setInterpolator(new OvershootInterpolator(1.0f));
			obj.start();
		}
	}
}
