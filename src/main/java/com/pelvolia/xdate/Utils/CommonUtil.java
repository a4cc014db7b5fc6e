/*
 * Static helpers shared across the app: null-safe defaults, a broad emptiness test, byte-length
 * and e-mail checks, unit conversion and two-decimal formatting, activity and dialog launchers,
 * and fire-and-forget server requests built from the session token through NetworkService.
 * Distance and mile results all go through one shared DecimalFormat. The video-call path runs in
 * order: VideoCall asks the server for a session, its success callback calls sendVideoMessage with
 * type 4, and that sends a chat message, records it in the conversation, requests a friend link if
 * needed, posts ContactUpdateEvent and opens InvitesVideoCallActivity. Several methods write
 * static fields on MyApplication.
 */
package com.pelvolia.xdate.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.loopj.android.http.RequestParams;
import com.pelvolia.xdate.Activity.InvitesVideoCallActivity;
import com.pelvolia.xdate.Activity.PhotoPagerActivity;
import com.pelvolia.xdate.Activity.SearchDetialsActivity;
import com.pelvolia.xdate.Activity.VipUpgradeActivity;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.DialogUtils.DialogMatch;
import com.pelvolia.xdate.DialogUtils.DialogVideoCall;
import com.pelvolia.xdate.Entity.ChatMessage;
import com.pelvolia.xdate.Entity.Conversation;
import com.pelvolia.xdate.Entity.Friend;
import com.pelvolia.xdate.Entity.People;
import com.pelvolia.xdate.IMMessage.MyChat;
import com.pelvolia.xdate.Manager.AppChatManager;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.event.ContactUpdateEvent;
import com.pelvolia.xdate.network.NetworkService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import static com.pelvolia.xdate.Utils.Constants.INF_ACTION;
import static com.pelvolia.xdate.Utils.Constants.INF_LX;
import static com.pelvolia.xdate.Utils.Constants.INF_LY;
import static com.pelvolia.xdate.Utils.Constants.INF_TOKEN;
import static com.pelvolia.xdate.Utils.Constants.INF_TYPE;
import static com.pelvolia.xdate.Utils.Constants.INF_VALUE;
import static com.pelvolia.xdate.Utils.Constants.PHOTO_TRANSITION_NAME_PREFIX;
import static com.pelvolia.xdate.Utils.Constants.REQ_PHOTO_BROWSE;

public class CommonUtil {

	/**
	 * Pattern "#0.00" always prints at least one integer digit and exactly two decimals, e.g.
	 * 3.14159 becomes "3.14" and 0.5 becomes "0.50"; km2miles, formatDistance and meter2mile share
	 * this one instance.
	 */
	private static DecimalFormat df = new DecimalFormat("#0.00");

	public static int getNumberSafe(Integer num) {
		// A null box becomes 0 instead of throwing NullPointerException on unboxing; getLongSafe
		// does the same for Long.
		return num != null ? num : 0;
	}

	public static long getLongSafe(Long num) {
		return num != null ? num : 0;
	}

	public static String getStringSafe(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Two nulls count as equal and a null first argument never equals a non-null second; otherwise
	 * the result is whatever a.equals(b) returns, including for a null b.
	 */
	public static boolean isObjectEquals(Object a, Object b) {
		if (a == null && b == null) {
			return true;
		}

		if (a == null) {
			return false;
		}

		return a.equals(b);
	}

	/**
	 * empty:判断是否为空
	 */
	public static boolean empty(Object mixed){
	    // Starts false and is set true by the first matching case; any type not listed below, such
	    // as int[] or a String of spaces, is never empty.
	    boolean flag = false;
	    if(mixed == null) {
	        flag = true;
	    } else if(mixed instanceof String && (mixed.equals("") || mixed.equals("null"))) {
	        // The four-letter text "null" counts as empty just like "".
	        flag = true;
	    } else if(mixed instanceof Number && ((Number)mixed).doubleValue() == (double)0) {
	        // Any Number type is compared as a double, so 0, 0L, 0.0f and -0.0 are all empty,
	        // while NaN is not.
	        flag = true;
	    } else if(mixed instanceof Boolean && (Boolean)mixed == false) {
	        flag = true;
	    } else if(mixed instanceof Collection && ((Collection)mixed).isEmpty()) {
	        flag = true;
	    } else if(mixed instanceof Map && ((Map)mixed).isEmpty()) {
	        flag = true;
	    } else if(mixed instanceof Object[] && ((Object[])mixed).length == 0) {
	        flag = true;
	    } else if(mixed instanceof JSONArray && ((JSONArray)mixed).length() == 0) {
	        flag = true;
	    } else if(mixed instanceof JSONObject && ((JSONObject)mixed).length() == 0) {
	        flag = true;
	    }
	    
	    return flag;
	}
	
	public static boolean isEmail(String text) {
		return CommonUtil.strlen(text) > 6
				&& text.matches("^[\\w\\-\\.]+@[\\w\\-\\.]+(\\.\\w+)+$");
	}

	public static int strlen(String string) {
		// Counts encoded bytes, not characters: "abc" gives 3, "é" gives 2 and one CJK character
		// gives 3.
		return strlen(string, "utf-8");
	}

	public static int strlen(String string, String charset) {
		int length = 0;

		// Null or empty returns 0 without encoding anything.
		if (string == null || string.length() == 0) {
			return length;
		}

		try {
			byte[] buf = string.getBytes(charset);
			length = buf.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return length;
	}

	public static String km2miles(double km){
		// 0.62137 miles per kilometre; results under 0.01, including 0 and negatives, are raised
		// to 0.01 so the text never reads "0.00". Example: 5 km is 3.10685 miles, formatted
		// "3.11".
		double miles = km * 0.62137;

		if (miles < 0.01) {
			miles = 0.01;
		}

		return df.format(miles);
	}

	public static String formatDistance(double distance){
		// Same 0.01 floor as km2miles but with no unit conversion.
		if (distance < 0.01) {
			distance = 0.01;
		}

		return df.format(distance);
	}

	public static String inputStream2String(InputStream is) {
		// Decodes with the platform default charset; the caller still owns and must close the
		// stream.
		InputStreamReader inputStreamReader = new InputStreamReader(is);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;

		try {
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" back; "\r\n" input comes
				// out as "\n" and the result ends with a newline.
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			// A read failure drops any text already collected and returns "".
			return "";
		}
		return sb.toString();
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A missing or empty versionName returns ""; on any exception versionName keeps its
			// initial "".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, e.g.
		// 10dp at density 2.75 is 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String meter2mile(double meter){
		// 1609.344 metres per mile, with the same 0.01 floor; 5000 m is 3.1069 miles, formatted
		// "3.11".
		double miles = meter / 1609.344;

		if (miles < 0.01) {
			miles = 0.01;
		}

		return df.format(miles);
	}

	public static void showVipDialog(Context context,int type){
		Intent i = new Intent(context,VipUpgradeActivity.class);
		// The type reaches VipUpgradeActivity as the "position" extra.
		i.putExtra("position",type);
		context.startActivity(i);
	}

	public static void showMatchDialog(Context context, Friend match){
		DialogMatch dlgMatch = new DialogMatch(context,match);
		if(dlgMatch.isShowing())
			dlgMatch.dismiss();
		else {
			// The dialog closes on the back key or a tap outside it.
			dlgMatch.setCancelable(true);
			dlgMatch.setCanceledOnTouchOutside(true);
			dlgMatch.show();
		}
	}

	public static int cm2inch(int cm) {
		// Total inches modulo 12 gives the part left over after whole feet, rounded; 180 cm is
		// 70.87 in, 10.87 after the modulo, so 11.
		return (int) Math.round(((cm / 2.54) % 12));
	}

	public static int cm2foot(int cm) {
		// Truncates to whole feet: 180 cm is 70.87 in, 5.9 ft, so 5.
		return (int) (cm / 2.54 / 12);
	}

	public static int footInch2cm(int foot, int inch) {
		// Total inches times 2.54, truncated; 5 ft 11 in is 71 in, 180.34, so 180.
		return (int) ((inch + 12 * foot) * 2.54);
	}

	public static void openUserDetails(BaseActivity activity, View sharedView , People user){
		// user must be non-null. A supplied view enables the shared-element animation; the avatar
		// string resource is its transition name, so the target screen must use the same one.
		boolean doTransition = sharedView != null;
		Intent i = new Intent(activity, SearchDetialsActivity.class);
		i.putExtra("address","");
		i.putExtra("uid",user.getId());
		i.putExtra("name",user.getNickname());
		i.putExtra("birth",user.getBirthday());
		i.putExtra("transition", doTransition);

		if (doTransition) {
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView,
					activity.getResources().getString(R.string.avatar));
			activity.startActivityForResult(i, 4001, options.toBundle());
		} else {
			// Without a view, BaseActivity's own launcher starts the screen; both paths use
			// request code 4001.
			activity.startNextActivityForResult(i, 4001, 9);
		}
	}

	public static void openPhotoBrowser(BaseActivity activity, String uid,
			int startIndex, ArrayList<View> views, ArrayList<String> photos, int feature, boolean manageMode) {
		Intent i = new Intent(activity, PhotoPagerActivity.class);
		i.putExtra("uid", uid);
		i.putExtra("images", photos);
		i.putExtra("start_index", startIndex);
		i.putExtra("type", feature);
		i.putExtra("manageMode", manageMode);

		ArrayList<Pair<View, String>> pairs = new ArrayList<>();
		// Views are paired by position with names "photo#0", "photo#1" and so on, so the pager
		// must give its views the same names by index; views must be non-null, and an empty list
		// animates nothing.
		for (int p=0; p<views.size(); p++) {
			pairs.add(Pair.create(views.get(p), PHOTO_TRANSITION_NAME_PREFIX + p));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
					pairs.toArray(new Pair[0]));
			activity.startActivityForResult(i, REQ_PHOTO_BROWSE, options.toBundle());
		} else {
			activity.startNextActivityForResult(i, REQ_PHOTO_BROWSE, 9);
		}
	}

	public static boolean isOwner(String uid) {
		// False when no "user_id" preference is stored; the preference is read twice.
		return PreferenceUtil.getSharedPreference("user_id") != null && PreferenceUtil.getSharedPreference("user_id").equals(uid);
	}

	public static void uploadGPS() {
		// With no location fix nothing is sent.
		Location location = MyApplication.getLocationManager().getLocation();

		// upload GPS to server
		if(location!=null) {
			RequestParams params = new RequestParams();
			// common parameters
			params.put(INF_TOKEN, SessionManager.getSessionId());
			// service specific parameters
			params.put(INF_LX, location.getLongitude());
			params.put(INF_LY, location.getLatitude());
			// The null callback means the reply is ignored.
			NetworkService.getInstance().submitRequest("home/location", params, null);
		}
	}

	public static void SetBadgeData(int type,int size){
		RequestParams params = new RequestParams();
		// common parameters
		params.put(INF_TOKEN, SessionManager.getSessionId());
		// The action is fixed at 2; type and size are passed through as type and value.
		params.put(INF_ACTION, 2);
		params.put(INF_TYPE, type);
		params.put(INF_VALUE, size);

		NetworkService.getInstance().submitRequest("home/my_badge", params, null);

	}

	public static void sendToServer(boolean isChecked){

		RequestParams params = new RequestParams();
		// common parameters
		params.put(INF_TOKEN, SessionManager.getSessionId());

		// The switch state goes to the server as the text "1" or "0".
		if(isChecked)
			params.put("push","1");
		else
			params.put("push","0");

		NetworkService.getInstance().submitRequest("settings/push_set", params, null);
	}

	public static void showVideoCallDialog(Activity activity,String uid,String msg){
		DialogVideoCall dlgVideoCall = new DialogVideoCall(activity,uid, msg);
		if(dlgVideoCall.isShowing())
			dlgVideoCall.dismiss();
		else {
			dlgVideoCall.setCancelable(true);
			dlgVideoCall.setCanceledOnTouchOutside(true);
			dlgVideoCall.show();
		}

	}

	public static void VideoCall(String uid, Context context, String friendavater, String friendnick){
		RequestParams params = new RequestParams();
		// common parameters
		params.put(INF_TOKEN, SessionManager.getSessionId());
		params.put("call_user_id",uid);

		// The anonymous callback captures uid, context, friendavater and friendnick for use in
		// onSuccess.
		NetworkService.getInstance().submitRequest("video/call", params, new NetworkService.OnJsonHttpResponseCallBack() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(JSONObject json) {

				// optString returns "" for a missing key, so an absent field reaches the check as
				// "".
				String v_session = json.optString("v_session");
				String v_token = json.optString("v_token");

				// Only v_session is tested, and the text "null" is rejected as well; v_token is
				// passed on unchecked.
				if(!empty(v_session))
					sendVideoMessage(4,v_session,v_token,uid,context,friendavater,friendnick);
				else
					ToastUtil.showShort("session/token cannot be null");
			}

			@Override
			public void onFail(JSONObject obj) {

				ToastUtil.showShort("calling failed");
			}
		});
	}

	public static void sendVideoMessage(String uid){
		// Sends a type-4 "Refuse" message with mode 2, then clears MyApplication.uid after
		// ContactUpdateEvent is posted.
		MyChat chat = AppChatManager.getInstance().createChat(uid);

		if (chat != null) {
			ChatMessage chatMessage = new ChatMessage(0L, PreferenceUtil.getSharedPreference("user_id"), uid,
					"Refuse", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
			chatMessage.setType(4);

			AppChatManager.getInstance().sendVideoMessage(chat, chatMessage,2, null);
			VideoPlayer.Cancel();

			EventBus.getDefault().post(new ContactUpdateEvent());
			MyApplication.uid = "";
		} else { // turn on IM connection
			ToastUtil.showShort("Send message failed, please try it again later.");
			// Restarting the message service leaves IM ready for a retry; this call itself is not
			// retried.
			MyApplication.getMessageService().start();
		}

	}

	public static void sendVideoMessage(int type,String session, String token,String uid, Context context,String friendavater, String friendnick){
		// The message is sent with mode 1 and then added to this conversation before any friend
		// request or screen launch.
		Conversation conv = AppChatManager.getInstance().getConversation(uid);
		MyChat chat = AppChatManager.getInstance().createChat(uid);

		if (chat != null) {
			ChatMessage chatMessage = new ChatMessage(0L, PreferenceUtil.getSharedPreference("user_id"), uid,
					"video-call", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
			chatMessage.setType(type);

			AppChatManager.getInstance().sendVideoMessage(chat, chatMessage,1, null);
			conv.addMessage(chatMessage);

			boolean isFriend = MyApplication.getDatabaseService().isFriend(uid);
			if(!isFriend){
				// The avatar and nickname are stored on MyApplication before the add-friend
				// request is queued.
				MyApplication.friendavater = friendavater;
				MyApplication.friendnick = friendnick;
				addFriend(uid);
			}

			// Posted only after the message is added to the conversation, so listeners see it.
			EventBus.getDefault().post(new ContactUpdateEvent());

			Intent i = new Intent(context,InvitesVideoCallActivity.class);
			i.putExtra("v_session",session);
			i.putExtra("v_token",token);
			i.putExtra("uid",uid);
			i.putExtra("name",friendnick);
			i.putExtra("head",friendavater);
			context.startActivity(i);

		} else { // turn on IM connection
			ToastUtil.showShort("Video call failed, please try it again later.");
			MyApplication.getMessageService().start();
		}
	}

	public static void addFriend(String uid){
		RequestParams params = new RequestParams();
		// common parameters
		params.put(INF_TOKEN, SessionManager.getSessionId());
		// Success is ignored; only failure shows a toast.
		params.put("add_id",uid);

		NetworkService.getInstance().submitRequest("home/add_chat", params, new NetworkService.OnJsonHttpResponseCallBack() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onSuccess(JSONObject json) {

			}

			@Override
			public void onFail(JSONObject obj) {

				ToastUtil.showShort("add friend failed!");
			}
		});

	}

	public static boolean isSupportUser(String is_support, String user_role) {
		// Calling equals on the literals means null arguments simply give false; is_support must
		// be exactly "1", while the role match ignores case.
		return "1".equals(is_support) || "support".equalsIgnoreCase(user_role);
	}

	public static void checkIfNewVersionAvailable(final Context context) {

		final RequestParams requestParams = new RequestParams();
		// client=2 is the only parameter; no session token is sent.
		requestParams.put("client", 2);
		NetworkService.getInstance().submitRequest("settings/version", requestParams,
				new NetworkService.OnJsonHttpResponseCallBack() {
					@Override
					public void onSuccess(JSONObject body) {
						// Marked as checked before parsing, so a reply without a version object
						// still counts.
						MyApplication.setNewVersionChecked(true);
						JSONObject version = body.optJSONObject("version");
						// Covers a missing object, since optJSONObject returns null, and an empty
						// {}.
						if (!empty(version)) {
							String title = version.optString("title");
							String minVersion = version.optString("min_version");
							String betaURL = version.optString("url");
							String betaVersion = version.optString("version");
							String appVersionName = CommonUtil.getAppVersionName(context);
							// The dialog appears only when compareVersion2(betaVersion,
							// appVersionName) is true; the same test against minVersion supplies
							// the dialog's last boolean argument.
							if (Version.compareVersion2(betaVersion, appVersionName)) {
								AppUpgradeDialog.showDialog(context, betaVersion, betaURL, title,
										Version.compareVersion2(minVersion, appVersionName));
							}
						}
					}

					@Override
					public void onFail(JSONObject error) {
						// Failure leaves the checked flag unset.
						Log.w("XdateApp", "Check new version failed.");
					}

					@Override
					public void onCancel() {

					}
				});
	}

}
