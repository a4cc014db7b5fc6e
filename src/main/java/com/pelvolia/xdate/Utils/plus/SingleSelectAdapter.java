/*
 * Shows a list of strings with a check mark on the one row whose position matches the stored
 * selected index.
 */
package com.pelvolia.xdate.Utils.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvolia.xdate.R;

import java.util.List;

public class SingleSelectAdapter extends SelectableAdapter {

  private Context mContext;

  private List<String> valueList;

  /**
   * Starts at 0, so the first row shows as checked until setSelectedIndex is called.
   */
  private int selectedIndex;

  public SingleSelectAdapter(Context context, List<String> valueList) {
    this.mContext = context;
    this.valueList = valueList;
  }

  @Override
  public void setSelectedIndex(int position) {
    // Only stores the index; the caller must call notifyDataSetChanged for the rows to redraw.
    this.selectedIndex = position;
  }

  /**
   * Does nothing; selection here is a single index.
   */
  @Override
  public void setSelectedIndexList(List<Integer> selectedIndexList) {

  }

  @Override
  public int getVisibleSelectedIndex() {
    return selectedIndex;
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
    View rootView = LayoutInflater.from(mContext)
        .inflate(R.layout.layout_single_select_list_item, null);
    ((TextView)rootView.findViewById(R.id.single_select_node_label)).setText(valueList.get(position));
    View nodeCheck = rootView.findViewById(R.id.single_select_node_checked);
    // The check mark is visible only on the selected position and is removed from the layout on
    // every other row.
    nodeCheck.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
    return rootView;
  }
}
