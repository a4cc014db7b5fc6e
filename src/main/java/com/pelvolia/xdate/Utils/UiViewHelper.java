/*
 * Caches screen metrics in static fields and offers window, keyboard, sizing and error-toast
 * helpers. init must run first for dp2px, designedDP2px or setPadding to give real values: until
 * then SCREEN_DENSITY and SCREEN_WIDTH_DP are 0, so every dp converts to 0 px. The status-bar
 * height is also cached after its first lookup. showErrorMessage turns an "ERROR" code in a JSON
 * reply into a string resource through ErrorCode and shows it as a long toast.
 */
package com.pelvolia.xdate.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.network.ErrorCode;

import org.json.JSONObject;

public class UiViewHelper {

	/**
	 * Guards init so the metrics are read once per process; later calls change nothing, even when
	 * given another context.
	 */
	private static boolean sInitialed = false;
	public static int SCREEN_WIDTH_PIXELS;
	public static int SCREEN_HEIGHT_PIXELS;
	public static int SCREEN_WIDTH_DP;
	public static int SCREEN_HEIGHT_DP;
	public static int NO_HEADER_HEIGHT;
	public static float SCREEN_DENSITY;
	private static int STATUS_BAR_HEIGHT = 0;

	/**
	 * read screen metrics once and cache them
	 * @param context
	 */
	public static void init(Context context) {
		// A null context leaves the flag false, so a later call can still initialise.
		if (!sInitialed && context != null) {
			sInitialed = true;
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			SCREEN_WIDTH_PIXELS = metrics.widthPixels;
			SCREEN_HEIGHT_PIXELS = metrics.heightPixels;
			SCREEN_DENSITY = metrics.density;
			// Example: 1080 px at density 3.0 gives SCREEN_WIDTH_DP 360.
			SCREEN_WIDTH_DP = (int) (SCREEN_WIDTH_PIXELS / metrics.density);
			SCREEN_HEIGHT_DP = (int) (SCREEN_HEIGHT_PIXELS / metrics.density);
			int actionBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
			// Screen height left after the action bar and status bar; setNoHeaderHeight can
			// overwrite it later.
			NO_HEADER_HEIGHT = SCREEN_HEIGHT_PIXELS - (actionBarHeight + getStatusBarHeight(context));
		}
	}

	/**
	 * set navigation bar color
	 * @param activity
	 * @param color
	 */
	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public static void setNavigationBarColor(final Activity activity, final int color) {
		if(Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setNavigationBarColor(color);
		}
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public static void showFullScreenWithTransparentStatusBar(Activity activity) {
		if(Build.VERSION.SDK_INT >= 21) {
			Window window = activity.getWindow();
			// Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
			// window paint the status bar itself, here transparent, while LAYOUT_FULLSCREEN with
			// LAYOUT_STABLE lets content draw beneath it.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
				.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			int uiVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

			window.getDecorView().setSystemUiVisibility(uiVis);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Coordinates are absolute screen positions, with right and bottom derived from the view's
	 * current width and height.
	 */
	public static RectF getViewRect(View v) {
		int[] location=new int[2];
		v.getLocationOnScreen(location);
		return new RectF(location[0],location[1],location[0]+v.getWidth(),location[1]+v.getHeight());
	}

	public static int getStatusBarHeight(Context context){
		// 0 means not looked up yet, so the system dimen "status_bar_height" is read and cached;
		// if that dimen is really 0, it is looked up again on every call.
		if (STATUS_BAR_HEIGHT == 0) {
			context.getResources();
			int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
			context.getResources();
			STATUS_BAR_HEIGHT = Resources.getSystem().getDimensionPixelSize(resourceId);
		}
		return STATUS_BAR_HEIGHT;
	}

	public static boolean isNavigationBarShow(Activity activity){
		if(Build.VERSION.SDK_INT >= 17) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			Point realSize = new Point();
			display.getSize(size);
			display.getRealSize(realSize);
			// On API 17 and above, a navigation bar is inferred when the usable display height
			// differs from the real physical height.
			boolean result = realSize.y != size.y;
			return result;
		} else {
			// On older devices, a bar is assumed only when there is neither a permanent menu key
			// nor a back key.
			boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
			boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			return !menu && !back;
		}
	}

	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
			"dimen", "android");
		// If the identifier is not found, resourceId is 0 and getDimensionPixelSize throws
		// Resources.NotFoundException.
		return resources.getDimensionPixelSize(resourceId);
	}

	public static void setNoHeaderHeight(int height) {
		NO_HEADER_HEIGHT = height;
	}
	
	public static int dp2px(final float dpValue) {
		// Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, which is 28
		// px.
		return (int) (dpValue * SCREEN_DENSITY + 0.5f);
	}

	public static int designedDP2px(final float designedDpValue) {
		int scaleWidth = SCREEN_WIDTH_DP;
		int designedWidth = 320;
		// Scales a dp value designed for a 320 dp wide screen to the actual width: 16 dp on a 360
		// dp screen gives 360 * 16 / 320 = 18 dp, then dp2px(18).
		return dp2px(((scaleWidth != designedWidth) ? (scaleWidth * designedDpValue / designedWidth) : designedDpValue));
	}
	
	public static void setPadding( View view, float l, float t, float r, float b ) {
		// Horizontal padding scales with screen width through designedDP2px, while vertical
		// padding uses plain dp2px.
		view.setPadding(designedDP2px(l), dp2px(t), designedDP2px(r), dp2px(b));
	}
	
	public static void renderFollowButton( Context context, boolean isFollowing, View v ) {
		TextView mFollowText = new TextView(context);
		mFollowText.setText( isFollowing ? R.string.unfollow : R.string.add_follow );
		mFollowText.setTextColor( context.getResources().getColor( isFollowing? R.color.gray_787878 : R.color.white ));
		v.setBackgroundResource( isFollowing ? R.drawable.layout_border_gray_nc : R.drawable.layout_border_main_color_nc );
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The focused view supplies the window token; with no focused view there is nothing to
		// hide and the call is skipped.
		if (inputMgr != null && activity.getCurrentFocus() != null) {
			inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	public static void showKeyboardAtView(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context
				.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
	}

	public static void forceShowKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context
				.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles, so calling this while the keyboard is showing hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public static void showErrorMessage ( String logtag, String alerttips, JSONObject res ) {
		Log.e( logtag, String.valueOf( res ) );
		// With a null reply or no "ERROR" key, only the caller's tip is shown; otherwise the code
		// is mapped to a string resource and appended after the tip and ": ".
		if( res != null && res.has( "ERROR" ) ) {
			int error = res.optInt( "ERROR" );
			int resId = ErrorCode.getErrorMessageResouce( error );
			Context context = MyApplication.getContext();
			String resString = context.getResources().getString( resId );
			
			String showTips = alerttips + ": " + resString;
			showAlert( showTips );
			Log.d( "ERROR_CODE", ""+error );
			
		} else {
			showAlert( alerttips );
		}
		
	}

	public static void showErrorMessage(String logTag,int alertTips, JSONObject res){

		String alertTipsStr = MyApplication.getContext().getResources().getString(alertTips);

		showErrorMessage(logTag,alertTipsStr,res);
	}

	private static void showAlert ( String tipString ) {
		// Toasts appear only above KITKAT, so on API 19 and below these errors reach only the log.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			ToastUtil.showLong(tipString);
		}
	}
}
