/*
 * Base for list adapters whose selected rows can be set by one index or by a list, and read back.
 */
package com.pelvolia.xdate.Utils.plus;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class SelectableAdapter extends BaseAdapter {

  public abstract void setSelectedIndex(int position);

  public abstract int getVisibleSelectedIndex();

  public abstract void setSelectedIndexList(List<Integer> selectedIndexList);

}
