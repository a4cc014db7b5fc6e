/*
 * Wraps the loopj HTTP clients in a singleton that sends JSON API requests and turns responses
 * into success or failure callbacks. submitRequest resolves the path against BASE_URL, sets the
 * timeout and optionally builds a loading dialog. It then hands off to post or get, which fail at
 * once with an ERROR 100 object when there is no network. SimpleJsonHttpResponseHandler shows the
 * dialog on start and dismisses it on every outcome. It classifies each body by its ERROR and code
 * keys and logs the user out on session errors.
 */
package com.pelvolia.xdate.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelvolia.xdate.DialogUtils.LoadingDialog;
import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.ClearPreference;
import com.pelvolia.xdate.Utils.CommonUtil;

import cz.msebera.android.httpclient.Header;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService {
	private static final String TAG = "NetworkService";

	public static final String BASE_URL = "http://api.sample-host.example/r_v_1/";
	public static final String TYPE_GET = "GET";
	public static final String TYPE_POST = "POST";
	public static final String CODE = "code";
	public static final String ERROR_CODE = "ERROR";
	public static final String ERROR_MSG = "error_message";

	public static final int LONG_TIMEOUT = 60000;
	public static final int NORMAL_TIMEOUT = 30000;

	public static final String MyPrifile = "home/my_profile";
	public static final String ADD_FRIEND = "home/add_chat";
	public static final String MSG_Login = "home/phone_code";
	public static final String MSG_DEVICE = "device";
	public static final String USER_DETAILS = "home/index";
	public static final String USER_DETAILS_oth = "home/user_details";
	public static final String CHECK_ANDROID_TRANS = "home/check_android_trans";
	public static final String NOTIFICATION_LIST = "notifications_list";
	public static final String NOTIFICATION_CLEAR = "notifications_clear";


	//other api sections
	public static final String LOG_OUT = "home/log_out";
	public static final String IMG_UPLOAD = "home/upload_file";
	public static final String UPDATE_GPS = "home/location";
	public static final String PUSH_SET = "settings/push_set";
	public static final String BLOCK_USER = "home/block_user";
	public static final String REPORT = "report";
	public static final String USER_VERIFY_RECEIPT = "account/android_purchase_verify";
	public static final String FEEDBACK = "settings/feed_back";
	public static final String VERSION = "settings/version";
	public static final String SWIPE = "swipe";
	public static final String DE_FRIEND = "home/delete_friend";

	public static final String VIDEO_CALL="video/call";
	public static final String VIDEO_ANSWER="video/answer";
	public static final String DELETE_ACCOUNT="home/remove_account";
	public static final String BLOCKLIST="block_list";
	public static final String PLAYLIST="home/play_lists";
	public static final String VIEWEDME="viewed_me_list";
	public static final String USER_BADGE="home/my_badge";
	public static final String SEARCH="search";



	/**
	 * Created on the first getInstance call and shared afterwards, so headers and timeouts set on
	 * it carry over to later requests.
	 */
	private static NetworkService instance = null;

	public interface GooglePlaceEventHandler {
		public void onPlaceReceive(String place, String placeId);
	}

	private com.loopj.android.http.AsyncHttpClient asynClient = new com.loopj.android.http.AsyncHttpClient();
	private com.loopj.android.http.SyncHttpClient synClient;

	public static NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}

		return instance;
	}

	public com.loopj.android.http.AsyncHttpClient getAsyncHttpClient() {
		return asynClient;
	}

	public com.loopj.android.http.SyncHttpClient getSynHttpClient() {
		return synClient;
	}

	/**
	 * Both clients get the same default headers. The session id is read only once, here, and
	 * X-TOKEN is left out when it is empty at construction time.
	 */
	public NetworkService() {
		asynClient .addHeader("X-APP-TYPE", "2");
		asynClient .addHeader("X-APP-VERSION", CommonUtil.getAppVersionName( MyApplication.getContext()));
		if(!CommonUtil.empty(SessionManager.getSessionId()))
		{
			asynClient.addHeader("X-TOKEN", SessionManager.getSessionId());
		}
		asynClient.addHeader("X-Device",MyApplication.getDeviceUUIDFactory().getDeviceUUID().toString());

		synClient=new com.loopj.android.http.SyncHttpClient();
		synClient.addHeader("X-APP-TYPE", "2");
		synClient.addHeader("X-APP-VERSION", CommonUtil.getAppVersionName( MyApplication.getContext()));
		if(!CommonUtil.empty(SessionManager.getSessionId()))
		{
			synClient.addHeader("X-TOKEN", SessionManager.getSessionId());
		}
		synClient.addHeader("X-Device",MyApplication.getDeviceUUIDFactory().getDeviceUUID().toString());
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		String result = relativeUrl;
		if (!relativeUrl.startsWith("http://") && !relativeUrl.startsWith("https://"))
			result = BASE_URL + relativeUrl;
		return result;
	}

	/**
	 * With no connectivity nothing is sent: onFail receives {"ERROR": 100} synchronously and no
	 * dialog appears. org.json accepts the single-quoted literal. Otherwise the handler picks the
	 * client. A handler built on a thread without a Looper runs in synchronous mode, so the
	 * blocking client is used and callbacks arrive on the calling thread.
	 */
	private void post(LoadingDialog dialog, String url, RequestParams params, OnJsonHttpResponseCallBack alertDialog) {
		if (!NetworkStatusManager.getInstance().checkNetWork()) {
			if (alertDialog != null) {
				try {
					JSONObject obj = new JSONObject("{'ERROR': 100}");//network error;

					alertDialog.onFail(obj);
				} catch (JSONException j){}
			}
		} else {
			SimpleJsonHttpResponseHandler responseHandler = new SimpleJsonHttpResponseHandler(dialog, url, alertDialog);
			if (responseHandler.getUseSynchronousMode()) {
				synClient.post(url, params, responseHandler);
			} else {
				asynClient.post(url, params, responseHandler);
			}
		}
	}

	/**
	 * Same flow as post, but the parameters travel as a GET query.
	 */
	private void get(LoadingDialog dialog, String url, RequestParams params, OnJsonHttpResponseCallBack alertDialog) {
		if (!NetworkStatusManager.getInstance().checkNetWork()) {
			if (alertDialog != null) {
				try {
					JSONObject obj = new JSONObject("{'ERROR': 100}");//network error;
					alertDialog.onFail(obj);
				} catch (JSONException j){}
			}
		} else {
			SimpleJsonHttpResponseHandler responseHandler = new SimpleJsonHttpResponseHandler(dialog, url, alertDialog);
			if (responseHandler.getUseSynchronousMode()) {
				synClient.get(url, params, responseHandler);
			} else {
				asynClient.get(url, params, responseHandler);
			}
		}
	}

	/**
	 * Each entry goes to both clients so synchronous and asynchronous requests carry the same
	 * headers; a null map is ignored.
	 */
	public void addHeader(Map<String, String> header) {
	if(header == null) {
		return;
		}
		Set<String> keys = header.keySet();
		for (String key : keys) {
			asynClient.addHeader(key, header.get(key));
			synClient.addHeader(key, header.get(key));
		}
	}

	/**
	 * Passes no context, so no loading dialog is shown.
	 */
	public void submitRequest(String url, RequestParams params, OnJsonHttpResponseCallBack handler) {
		submitRequest(null, url, TYPE_POST, params, handler);
	}

	public void submitRequest(Context context, String url, RequestParams params, OnJsonHttpResponseCallBack handler) {
		submitRequest(context, url, TYPE_POST, params, handler);
		Log.i("networkapi", "Network request for " + url +"?"+params);
	}

	public void submitRequest(Context context, String url, String type, RequestParams params, OnJsonHttpResponseCallBack handler) {
		submitRequest(context,0,0, url, type, params, handler);
		Log.i("networkapi", "Network request for " + url+"?"+params);
	}

    /**
     * Every overload ends here. Timeouts are set per call on the shared clients: 60 seconds for
     * IMG_UPLOAD, compared after both URLs are made absolute, and NORMAL_TIMEOUT (30 s) for
     * everything else. The dialog uses the given size only when width and height are both
     * non-zero. Any type other than "POST" is sent as GET.
     */
    public void submitRequest(Context context, int width,int height,String url, String type, RequestParams params, OnJsonHttpResponseCallBack handler) {
        url = getAbsoluteUrl(url);
        Uri.parse(url);
        Log.i("networkapi", "Network request for " + url+"?"+params);
        LoadingDialog dlg = null;
		if(url.equals(getAbsoluteUrl(IMG_UPLOAD)))
		{
			asynClient.setTimeout(60 * 1000);
			synClient.setTimeout(60 * 1000);
		}else
		{
			asynClient.setTimeout(NORMAL_TIMEOUT);
			synClient.setTimeout(NORMAL_TIMEOUT);
		}
        if (context != null) {

            if (width != 0 && height != 0) {
                dlg = new LoadingDialog(context, width, height);
            } else {
                dlg = new LoadingDialog(context);
            }
        }
        // A null params becomes an empty RequestParams, so the clients always receive a parameter
        // object.
        if (params == null) {
            params = new RequestParams();
        }

		if (type.equals(TYPE_POST)) {
			post(dlg, url, params, handler);
		} else {
			get(dlg, url, params, handler);
		}
	}

	/**
	 * Cancels pending requests on both clients and allows running ones to be interrupted.
	 */
	public void cancelAllRequests() {
		asynClient.cancelAllRequests(true);
		synClient.cancelAllRequests(true);
	}


	public interface OnJsonHttpResponseCallBack {
		void onSuccess(JSONObject object);
		void onFail(JSONObject object);
		void onCancel();
	}

	/**
	 * Each instance serves one request, owns its optional dialog and forwards the outcome to one
	 * OnJsonHttpResponseCallBack.
	 */
	private class SimpleJsonHttpResponseHandler extends TextHttpResponseHandler {
		private OnJsonHttpResponseCallBack mCallback;
		private LoadingDialog mDialog;
		private String requestUrl = "";

		public SimpleJsonHttpResponseHandler(LoadingDialog dialog, String url, OnJsonHttpResponseCallBack callback) {
			requestUrl = url;
			mCallback = callback;
			mDialog = dialog;
		}

		@Override
		public void onStart() {
			if(mDialog != null && !mDialog.isShowing()) {
				try {
					mDialog.show();
				} catch (Exception ex) {
				}
			}
		}

		/**
		 * Dismisses the dialog first, then classifies the parsed body. An ERROR key means failure;
		 * otherwise a code key means success only when it equals 1; a body with neither key counts
		 * as success. Example: {"code":0} goes to onFail, while {"data":{}} goes to onSuccess.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			netResponeResult(responseString);

			try {
				Log.i("networkapis", "requestUrl: " + requestUrl +" "+ responseString);
				for (Header h : headers) {
					Log.d("responseHeader", h.getName()+"="+h.getValue());
				}
				JSONObject result=new JSONObject(responseString);

				if (result.has(NetworkService.ERROR_CODE)) {
					int code=result.optInt(NetworkService.ERROR_CODE);
					// Code 1006, or 1007 while a session id is still stored, clears preferences
					// and logs out. The caller's onFail still runs afterwards with the same
					// object.
					if(ErrorCode.ErrorCode_1006==code || (ErrorCode.ErrorCode_1007==code && !CommonUtil.empty(SessionManager.getSessionId())) ) {
						ClearPreference.clear();
						MyApplication.getAuthenManager().onLogout(null, false, null);
					}
					if (mCallback != null) {
						mCallback.onFail(result);
					}
				}
				else if (result.has(NetworkService.CODE)) {
					int code = result.optInt(NetworkService.CODE);

					if (1 == code) {
						if (mCallback != null) {
							mCallback.onSuccess(result);
						}
					}
					else {
						if (mCallback != null) {
							mCallback.onFail(result);
						}
					}
				}
				else {
					if (mCallback != null) {
						mCallback.onSuccess(result);
					}
				}
			} catch (JSONException ex) {
				// A body that is not valid JSON is rerouted to onFailure with status -1 and the
				// parser message, which ErrorCode maps to internal_error.
				ex.printStackTrace();
				onFailure(-1, headers, ex.getMessage(), ex);
			}
		}

		/**
		 * Builds {error_message, ERROR: statusCode} from the response text, or from the
		 * throwable's message when there is no text. With neither, onFail receives null, so
		 * callbacks must accept a null object. Example: HTTP 500 with body "oops" gives
		 * {"error_message":"oops","ERROR":500}.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			netResponeResult(responseString);

			if(mCallback != null) {
				JSONObject result = new JSONObject();

				if (!CommonUtil.empty(responseString)) {
					try {
						result.put(ERROR_MSG, responseString);
						result.put(ERROR_CODE, statusCode);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					mCallback.onFail(result);
				}
				else {
					if (throwable != null) {
						try {
							result.put(ERROR_MSG, throwable.getLocalizedMessage());
							result.put(ERROR_CODE, statusCode);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}

						mCallback.onFail(result);
					}
					else {
						mCallback.onFail(null);
					}
				}
			}
		}

		/**
		 * Converts a JSON error body to text and delegates to the string overload.
		 */
		public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
		{
			onFailure(statusCode, headers, (null != response) ? response.toString() : null, error);
		}

		/**
		 * A cancelled request only dismisses the dialog.
		 */
		@Override
		public void onCancel() {
			netResponeResult(null);
		}

		/**
		 * Dismissal errors, such as a window that has already gone, are swallowed. Clearing the
		 * field means the dialog is dismissed at most once per request.
		 */
		private void netResponeResult(String result) {
			if (mDialog != null) {
				try {
					mDialog.dismiss();
				} catch (Exception ex) {
				}
				mDialog = null;
			}
		}
	}
}
