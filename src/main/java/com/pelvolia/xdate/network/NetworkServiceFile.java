/*
 * Posts form or multipart requests to a fixed API base through one shared OkHttp client and hands
 * the parsed JSON reply to a caller's callback. The map-based and single-file overloads only build
 * a body, then pass it to the RequestBody overload. That overload resolves the URL, adds the app,
 * device and session headers, and enqueues the call. JsonResponseHandler treats any reply that has
 * a top-level "ERROR" key as a failure, and certain codes clear stored preferences and log out
 * first. Cookies are kept in memory per host, and callbacks run on the UI thread when the context
 * is an Activity.
 */
package com.pelvolia.xdate.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pelvolia.xdate.Manager.SessionManager;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.Utils.ClearPreference;
import com.pelvolia.xdate.Utils.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkServiceFile {

    /**
     * Created on the first getInstance call and returned on later calls; the constructor is
     * public, so other instances with their own client and cookie store can also exist.
     */
    private static NetworkServiceFile instance;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient httpClient;
    /**
     * Held in memory only and keyed by host name alone; each response's cookie list replaces the
     * one stored for that host instead of merging with it.
     */
    private ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

    public static NetworkServiceFile getInstance() {
        if (instance == null) {
            instance = new NetworkServiceFile();
        }
        return instance;
    }

    public NetworkServiceFile() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // keep the session token out of the logs
        loggingInterceptor.redactHeader("X-TOKEN");
        CookieJar cookieJar = new CookieJar() {

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                // A host with no saved cookies gets a fresh empty list, so OkHttp never receives
                // null.
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        };

        // Every call made through this client allows 60 seconds to connect and 90 seconds for each
        // read and write.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().cookieJar(cookieJar)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
        ;

        httpClient = builder
                .build();
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // check relativeUrl
        if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
            // absolute url, use directly
            return relativeUrl;
        }

        return "http://api.sample-host.example/r_v_1/" + relativeUrl;
    }

    /**
     * onSuccess receives the parsed reply when it has no "ERROR" key. onFail receives either the
     * server's error object or a locally built one with "ERROR" set to -1 and an "error_message".
     */
    public interface OnResponseCallBack {

        void onFail(JSONObject errorObject);

        void onSuccess(JSONObject successObject);

    }

    /**
     * The app version field is added first, then each entry of requestParams; entries with null
     * values are dropped rather than sent empty. Field order after the version follows HashMap
     * iteration, so it is unspecified.
     */
    public void submitRequest(Context context, String relativeUrl, HashMap<String, String> requestParams, OnResponseCallBack callBack, boolean needAuth) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("api_verision", CommonUtil.getAppVersionName(context));
        if (requestParams != null && requestParams.size() > 0) {
            for (String key : requestParams.keySet()) {
                if (requestParams.get(key) != null) {
                    builder.add(key, requestParams.get(key));
                }
            }
        }
        submitRequest(context, relativeUrl, builder.build(), callBack, needAuth);
    }

    public void submitRequest(Context context, String relativeUrl, HashMap<String, String> requestParams,
                              String keyName, File file,
                              OnResponseCallBack callBack, boolean needAuth) {
        Map<String, File> files = new HashMap<>();
        files.put(keyName, file);
        // Goes through the map overload, which falls back to a plain form post if CommonUtil.empty
        // reports the map empty.
        submitRequest(context, relativeUrl, requestParams, files, callBack, needAuth);
    }

    public void submitRequest(Context context, String relativeUrl, HashMap<String, String> requestParams,
                              Map<String, File> attachmentFiles,
                              OnResponseCallBack callBack, boolean needAuth) {
        // When CommonUtil.empty reports no attachments, the request goes out as a URL-encoded form
        // instead of multipart.
        if (CommonUtil.empty(attachmentFiles)) {
            // no attachment
            submitRequest(context, relativeUrl, requestParams, callBack, needAuth);
            return;
        }
        MultipartBody.Builder mBuilder = new MultipartBody.Builder();
        mBuilder
                .addFormDataPart("api_verision", CommonUtil.getAppVersionName(context));
        if (requestParams != null) {
            for (String key : requestParams.keySet()) {
                if (requestParams.get(key) != null) {
                    mBuilder.addFormDataPart(key, requestParams.get(key));
                }
            }
        }

        if (attachmentFiles != null && attachmentFiles.size() > 0) {
            MediaType mediaType = MediaType.parse("audio/amr"); // every attachment is sent as audio
            for (String key : attachmentFiles.keySet()) {
                File mFile = attachmentFiles.get(key);
                // Null files in the map are skipped; each part's filename is the File's own name.
                if (mFile != null) {
                    RequestBody fileBody = RequestBody.create(mediaType, mFile);
                    mBuilder.addFormDataPart(key, mFile.getName(), fileBody);
                }
            }
            mBuilder.setType(MultipartBody.FORM);
        }

        submitRequest(context, relativeUrl, mBuilder.build(), callBack, needAuth);
    }

    /**
     * Every overload ends here. enqueue returns at once, and the handler runs on an OkHttp worker
     * thread, so any result reaches the caller later through runCallBack.
     */
    public void submitRequest(Context context, String relativeUrl, RequestBody requestBody, OnResponseCallBack callBack, boolean needAuth) {
        String url = getAbsoluteUrl(relativeUrl);

        // Only the content type is logged here, not the parameter values.
        Log.i("NetworkApi", "Network request for " + url + "?" + requestBody.contentType());
        Request.Builder builder = new Request.Builder().url(url).post(requestBody).header("X-APP-TYPE", "2").header("X-APP-VERSION", CommonUtil.getAppVersionName(MyApplication.getContext())).header("X-Device", MyApplication.getDeviceUUIDFactory().getDeviceUUID().toString());

        // add session id when logged in
        if (!CommonUtil.empty((SessionManager.getSessionId()))) {
            builder.header("X-TOKEN", SessionManager.getSessionId());
        }

        Request request = builder.build();

        httpClient.newCall(request).enqueue(new JsonResponseHandler(context, url, callBack));
    }

    private class JsonResponseHandler implements Callback {

        Context mContext;

        OnResponseCallBack mCallback;

        String requestUrl;

        public JsonResponseHandler(Context context, String url, OnResponseCallBack callBack) {
            this.mContext = context;
            this.requestUrl = url;
            this.mCallback = callBack;
        }

        /**
         * Also reached from onResponse when the reply cannot be handled. Nothing is built when the
         * callback is null.
         */
        @Override
        public void onFailure(Call call, IOException exception) {
            Log.e("NetworkApi", "Request for " + requestUrl + " error", exception);
            if (mCallback != null) {

                JSONObject errorObject = new JSONObject();
                try {
                    errorObject.put("error_message", exception.getLocalizedMessage());
                    errorObject.put("ERROR", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runCallBack(mContext, false, errorObject);
            }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // string() reads the whole body and closes it, so it can be read only once; the HTTP
            // status code is never checked.
            String resBodyStr = response.body().string();
            Log.i("NetworkApi", "Request for " + requestUrl + ": " + resBodyStr);
            // Logs a copy of the request headers with X-TOKEN removed; the real request is not
            // changed.
            Log.i("requestHeader", call.request().headers().newBuilder().removeAll("X-TOKEN").build().toString());
            try {
                JSONObject resJsonObj = new JSONObject(resBodyStr);
                if (resJsonObj.has("ERROR")) {
                    // error
                    int errorCode = resJsonObj.getInt("ERROR");
                    // Code 1006 always logs out; 1007 logs out only while a session id is still
                    // held. Preferences are cleared before onLogout, and the caller still gets the
                    // error object afterwards.
                    if (1006 == errorCode || (1007 == errorCode && !CommonUtil.empty(SessionManager.getSessionId()))) {
                        //logout
                        ClearPreference.clear();
                        MyApplication.getAuthenManager().onLogout(mContext, false, null);
                    }
                    runCallBack(mContext, false, resJsonObj);
                } else {
                    // success
                    runCallBack(mContext, true, resJsonObj);
                }
            } catch (Exception e) {
                // Any exception, such as a body that is not JSON or an "ERROR" value that is not
                // an int, becomes an IOException and is reported as a local -1 error.
                e.printStackTrace();
                onFailure(call, new IOException(e.getLocalizedMessage()));
            }
        }

        /**
         * An Activity context posts the callback to its UI thread; any other context, including
         * null, runs it directly on the OkHttp worker thread.
         */
        private void runCallBack(Context context, final boolean isSuccess, final JSONObject data) {
            if (mCallback == null) {
                return;
            }

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(() -> runCallBack(isSuccess, data));
            } else {
                runCallBack(isSuccess, data);
            }
        }

        private void runCallBack(boolean isSuccess, JSONObject data) {
            if (isSuccess) {
                mCallback.onSuccess(data);
            } else {
                mCallback.onFail(data);
            }
        }
    }

}
