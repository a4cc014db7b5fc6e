/*
 * Shows toasts through one shared Toast that is created on first use and then reused. A new
 * message replaces the text and duration of the current toast rather than queuing another. The
 * resource-id overloads first resolve the string from the application context.
 */
package com.pelvolia.xdate.Utils;

import android.widget.Toast;

import com.pelvolia.xdate.MyApplication;

/**
 * Toast Utilities
 */
public class ToastUtil {
	private static Toast mToast = null;

	public static void showShort( int res ) {
		String str = MyApplication.getContext().getString( res );
		show( str, Toast.LENGTH_SHORT );
	}

	public static void showShort( String text ) {
		show( text, Toast.LENGTH_SHORT );
	}

	public static void showLong( int res ) {
		String str = MyApplication.getContext().getString( res );
		show( str, Toast.LENGTH_LONG );
	}

	public static void showLong( String text ) {
		show( text, Toast.LENGTH_LONG );
	}

	public static void show( String text, int duration ) {
		// Text that CommonUtil.empty reports as empty shows nothing and leaves the cached toast
		// untouched.
		if( CommonUtil.empty(text) ) {
			return;
		}
		if( mToast == null ) {
			mToast = Toast.makeText( MyApplication.getContext(), text, duration );
		} else {
			mToast.setText( text );
			mToast.setDuration( duration );
		}
		mToast.show();
	}
}
