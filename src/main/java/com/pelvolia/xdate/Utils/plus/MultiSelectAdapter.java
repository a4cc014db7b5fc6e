/*
 * Adapter that shows each string as a row with a checked or unchecked icon, chosen by whether that
 * row's index is in the selected list. Selection comes only as a whole list through
 * setSelectedIndexList, and a single selected index is ignored.
 */
package com.pelvolia.xdate.Utils.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolia.xdate.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends SelectableAdapter {

	private Context mContext;
	private List<String> valueList;
	/**
	 * Holds one-based row numbers, so entry 1 marks position 0.
	 */
	private List<Integer> selectedIndexList = new ArrayList<Integer>();

	public MultiSelectAdapter(Context mContext, List<String> valueList) {
		this.mContext = mContext;
		this.valueList = valueList;
	}

	@Override
	public void setSelectedIndex(int selectedIndex) {
	}

	@Override
	public void setSelectedIndexList(List<Integer> indexList) {
		// Clearing and then adding copies the entries, so later edits to the caller's list don't
		// change the rows.
		selectedIndexList.clear();
		selectedIndexList.addAll(indexList);
	}

	@Override
	public int getVisibleSelectedIndex() {
		// Returns the first stored entry, or 0 when the list is empty: for [3, 5] it returns 3,
		// which is position 2.
		return selectedIndexList.size() > 0 ? selectedIndexList.get(0) : 0;
	}

	@Override
	public int getCount() {
		return valueList.size();
	}

	@Override
	public Object getItem(int position) {
		return valueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_multiple_select_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.multi_select_node_label);
		tv.setText(valueList.get(position));
		ImageView iv = (ImageView) view.findViewById(R.id.multi_select_node_checked);
		// selected indices are stored one-based
		if (selectedIndexList.contains(position + 1)) {
			iv.setImageResource(R.mipmap.checked);
		} else {
			iv.setImageResource(R.mipmap.unchecked);
		}
		return view;
	}

}
