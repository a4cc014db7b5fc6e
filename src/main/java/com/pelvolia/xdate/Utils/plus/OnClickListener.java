package com.pelvolia.xdate.Utils.plus;

import android.view.View;

/**
 * An interface to be implemented by any class that wishes to respond to click events on a
 * {@link DialogPlus}.
 */
public interface OnClickListener {
    /**
     * Called when a view of the dialog has been clicked.
     */
    void onClick(DialogPlus dialog, View view);
}
