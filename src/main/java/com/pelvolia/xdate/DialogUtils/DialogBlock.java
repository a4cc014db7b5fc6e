/*
 * Confirmation dialog that blocks or unblocks another user by posting to home/block_user with the
 * session token. A type of 6 switches the wording and sends unblock_user_id; every other type
 * sends block_user_id. On success it either removes the row at position from the supplied adapter
 * or, when no adapter is given, posts an event or sets a MyApplication flag chosen by type and
 * finishes the host activity. The loading animation view belongs to the caller and stays visible
 * until the response arrives, because the dialog dismisses itself right after sending the request.
 */
package com.pelvolia.xdate.DialogUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Adapter.RecyclerAdapter;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.SearchItem;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.ToastUtil;
import com.pelvolia.xdate.event.DeleteFriendEvent;
import com.pelvolia.xdate.network.NetworkService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DialogBlock extends Dialog implements View.OnClickListener {

	private Activity mContext;
	FontTextView block, cancel, name,tishi;
	RecyclerAdapter<SearchItem> adapter;
	String uid;
	int position;
	String nameblock;
	LottieAnimationView load;
	int type;
	Friend friend;

	/**
	 * The adapter may be null; that selects the event-or-flag path on success instead of removing
	 * a row.
	 */
	public DialogBlock(Activity context, String nameblock, LottieAnimationView load, RecyclerAdapter<SearchItem> adapter, String uid, int position, int type,Friend friend) {
		super(context, R.style.dialogdel);
		this.mContext = context;
		this.nameblock = nameblock;
		this.load = load;
		this.adapter = adapter;
		this.uid = uid;
		this.position = position;
		this.type = type;
		this.friend = friend;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blockdialog);
		initWindow();
		tishi = findViewById(R.id.tishi);
		block = findViewById(R.id.block);
		name = findViewById(R.id.name);
		cancel = findViewById(R.id.cancel);

		name.setText(nameblock + " ?");
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Type 6 is the only value that changes the dialog text; every other type keeps the
		// layout's block wording.
		if (type == 6){
			block.setText("UnBlock");
			tishi.setText("Are you sure to unblock");
		}

		block.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.cancel:
				dismiss();
				break;
			case R.id.block:
				load.setVisibility(View.VISIBLE);
				load.playAnimation();
				// The dialog is dismissed immediately after sending. The callbacks only touch
				// load, adapter and mContext, not this dialog's views, so they still work after
				// dismissal.
				block(uid,position,load,adapter);
				dismiss();
				break;
		}
	}

	private void block(String uid, int position, LottieAnimationView load, RecyclerAdapter<SearchItem> adapter) {
		RequestParams params = new RequestParams();
		params.put("token", SessionManager.getSessionId());
		if (type == 6){
			params.put("unblock_user_id",uid);
		}else {
			params.put("block_user_id",uid);
		}

		NetworkService.getInstance().submitRequest("home/block_user", params, new NetworkService.OnJsonHttpResponseCallBack() {
			@Override
			public void onFail(JSONObject object) {
				ToastUtil.showShort("failed!");
				load.setVisibility(View.GONE);
				load.pauseAnimation();
			}

			@Override
			public void onSuccess(JSONObject object) {

				load.setVisibility(View.GONE);
				load.pauseAnimation();
				// position must still point at the same row when the response arrives, or a
				// different item is removed.
				if (adapter != null){
					adapter.remove(position);
				}else {
					// A type with no case here, such as 0, sets no flag but still finishes the
					// activity below.
					switch (type){
						case 1000:
							EventBus.getDefault().post(new DeleteFriendEvent(friend,position));
							break;
						case 1:
							MyApplication.remove = true;
							break;
						case 2:
							MyApplication.remove1 = true;
							break;
						case 3:
							MyApplication.remove2 = true;
							break;
						case 4:
							MyApplication.remove3 = true;
							break;
						case 5:
							MyApplication.remove4 = true;
							break;
						case 6:
							MyApplication.remove5 = true;
							break;
					}
					mContext.finish();
				}

			}

			@Override
			public void onCancel() {

			}
		});

	}

	/**
	 * Width is 90% of the screen, capped at 480dp. For example, a 1080px screen at density 3 gives
	 * 972, under the 1440 cap; a 2560px screen at density 2 gives 2304, which is capped to 960.
	 */
	private void initWindow() {
		Window window = getWindow();
		View decorView = window.getDecorView();
		decorView.setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (getScreenWidth(getContext()) * 0.9);
		if (lp.width > dp2px(getContext(), 480)) {
			lp.width = dp2px(getContext(), 480);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}

	private int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay().getWidth();
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel; for example, 480dp at density
	 * 2.75 gives 1320.5, which becomes 1320.
	 */
	private int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


}
