/*
 * Wraps a bottom-anchored dialog whose content is a list holder, backed by a single-select or a
 * multi-select adapter depending on which constructor is called. Both constructors copy the value
 * array into valueList and hand that list to the adapter. They then build the dialog, attach the
 * adapter and the matching mode to the holder, and route the holder's button clicks to onClick
 * here. Done forwards to the caller's listener without closing anything, while cancel goes through
 * dismiss, which also notifies the dismiss listener.
 */
package com.pelvolia.xdate.DialogUtils;

import android.content.Context;
import android.view.View;

import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.plus.DialogPlus;
import com.pelvolia.xdate.Utils.plus.ListHolder;
import com.pelvolia.xdate.Utils.plus.MultiSelectAdapter;
import com.pelvolia.xdate.Utils.plus.OnClickListener;
import com.pelvolia.xdate.Utils.plus.OnDismissListener;
import com.pelvolia.xdate.Utils.plus.OnHolderListener;
import com.pelvolia.xdate.Utils.plus.SelectableAdapter;
import com.pelvolia.xdate.Utils.plus.SingleSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的单选/多选列表对话框
**/
public class ListDialog implements View.OnClickListener {
	private DialogPlus dialog;
	private ListHolder listHolder;
	private SelectableAdapter adapter;
	//值列表
	private List<String> valueList = new ArrayList<String>();
	//关闭事件Handler
	private OnDismissListener dismissListener;
	//完成事件Handler
	private OnClickListener doneClickListener;
	public final static int SINGLE_SELECT_MODE = 1;
	public final static int MULTIPLE_SELECT_MODE = 2;

	/**
	 * Single-select form: one index is marked, and the dialog is built cancelable, unlike the
	 * multi-select form.
	 */
	public ListDialog(Context context, String[] values,
                      int selectedIndex){
		initValueList(values);
		adapter = new SingleSelectAdapter(context, valueList);
		adapter.setSelectedIndex(selectedIndex);
		listHolder = new ListHolder();
		dialog = new DialogPlus.Builder(context).setContentHolder(listHolder)
				.setGravity(DialogPlus.Gravity.BOTTOM).setBackgroundColorResourceId(android.R.color.white).setCancelable(true).create();
		listHolder.setAdapter(adapter);
		listHolder.setSelectMode(SINGLE_SELECT_MODE);
		listHolder.setOnClickListener(this);
	}	
	
	/**
	 * Multi-select form: several indexes can be marked, and the dialog is built with
	 * setCancelable(false), so it is meant to close through the cancel or done buttons.
	 */
	public ListDialog(Context context, String[] values,
                      List<Integer> selectedIndexList){
		initValueList(values);
		adapter = new MultiSelectAdapter(context, valueList);
		adapter.setSelectedIndexList(selectedIndexList);
		listHolder = new ListHolder();
		dialog = new DialogPlus.Builder(context).setContentHolder(listHolder)
				.setGravity(DialogPlus.Gravity.BOTTOM).setBackgroundColorResourceId(android.R.color.white).setCancelable(false).create();
		listHolder.setAdapter(adapter);
		listHolder.setSelectMode(MULTIPLE_SELECT_MODE);
		listHolder.setOnClickListener(this);
	}
	
	/**
	 * Replaces the marked rows and asks the adapter to redraw, so an open list shows the new marks
	 * at once.
	 */
	public void setSelectedIndexList(List<Integer> selectedIndexList){
		if (adapter != null){
			adapter.setSelectedIndexList(selectedIndexList);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setOnItemClickLister(OnHolderListener onHolderListener){
		listHolder.setOnItemClickListener(onHolderListener);
	}
	
	public void setOnDismissListener(OnDismissListener dismissListener){
		this.dismissListener =  dismissListener;
	}
	
	public void setOnClickListener(OnClickListener clickListener) {
		this.doneClickListener = clickListener;
	}

	/**
	 * values must not be null, or the loop throws NullPointerException; entries are appended, and
	 * only the constructors call this on an empty list.
	 */
	private void initValueList(String[] values){
		for (int i = 0; i < values.length; i++){
			valueList.add(values[i]);	
		}
	}
	
	public void show(){
		dialog.show();
	}
	
	/**
	 * The cancel button ends here: the listener runs after the dialog is closed and receives the
	 * DialogPlus, not this wrapper.
	 */
	public void dismiss(){
		dialog.dismiss();
		if (dismissListener != null){
			dismissListener.onDismiss(dialog);
		}
	}
	
	public void makeSelectItemVisible(){
		listHolder.makeSelectItemVisible();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Done does not dismiss; a caller that wants the dialog closed must do so in its
			// listener.
			case R.id.dialog_done:
				if(doneClickListener != null) {
					doneClickListener.onClick(dialog, v);
				}
				break;
			case R.id.dialog_cancel:
				dismiss();
				break;
		}
	}
}
