/*
 * Callback that receives the DialogPlus being cancelled.
 */
package com.pelvolia.xdate.Utils.plus;

public interface OnCancelListener {
  void onCancel(DialogPlus dialog);
}
