package com.pelvolia.xdate.Utils.plus;

import android.view.View;

/**
 * An interface to be implemented by any class that must receive item click events.
 */
public interface OnHolderListener {

  /**
   * Called when an item has been clicked.
   */
  void onItemClick(Object item, View view, int position);

}
