/*
 * Lets a holder take a BaseAdapter and report item clicks to a listener.
 */
package com.pelvolia.xdate.Utils.plus;

import android.widget.BaseAdapter;

public interface HolderAdapter {
	void setAdapter(BaseAdapter adapter);

	void setOnItemClickListener(OnHolderListener listener);
}
