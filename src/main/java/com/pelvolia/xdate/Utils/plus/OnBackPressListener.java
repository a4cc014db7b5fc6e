/*
 * Callback that receives the DialogPlus on which a back press is reported.
 */
package com.pelvolia.xdate.Utils.plus;

public interface OnBackPressListener {
  void onBackPressed(DialogPlus dialogPlus);
}
