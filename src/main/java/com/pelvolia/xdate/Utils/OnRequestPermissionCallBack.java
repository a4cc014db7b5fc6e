/*
 * Callback interface with a single method that is handed a permission request code.
 */
package com.pelvolia.xdate.Utils;

public interface OnRequestPermissionCallBack {
	void onPermissionReqeusted( int requestCode );
}
