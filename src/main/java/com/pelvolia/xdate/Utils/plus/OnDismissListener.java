/*
 * Callback that receives the DialogPlus instance that was dismissed.
 */
package com.pelvolia.xdate.Utils.plus;

public interface OnDismissListener {

  void onDismiss(DialogPlus dialog);
}
