package com.pelvolia.xdate.Utils.plus;

import android.view.View;

/**
 * An interface to be implemented by any class that must receive item click events on a
 * {@link DialogPlus}.
 */
public interface OnItemClickListener {

  /**
   * Called when an item of the {@link DialogPlus} has been clicked.
   */
  void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
