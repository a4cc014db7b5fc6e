/*
 * Uploads a single file as a multipart request through NetworkServiceFile and hides a Lottie
 * loading animation when the request ends. The two methods differ only in the form field name,
 * "voice" or "photo_file". On success the parsed JSON goes to the optional ResultCallBack; on
 * failure a toast is shown and the callback is not called.
 */
package com.pelvolia.xdate.network;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class LoadingUtils {
   /**
    * load must be non-null because both outcomes hide and pause it, while callBack may be null.
    * The animation is hidden after the callback runs, so it is still visible while the callback
    * executes.
    */
   public static void uploadprofile(Context context,String url,File file,HashMap<String, String> params,final LottieAnimationView load,final ResultCallBack callBack){
       NetworkServiceFile.getInstance().submitRequest(context, url, params, "voice", file, new NetworkServiceFile.OnResponseCallBack() {
           @Override
           public void onSuccess(JSONObject object) {
               if (callBack != null) {
                   callBack.process( object);
               }
               load.setVisibility(View.GONE);
               load.pauseAnimation();
           }

           @Override
           public void onFail(JSONObject object) {
               ToastUtil.showShort(R.string.upload_failed);
               load.setVisibility(View.GONE);
               load.pauseAnimation();
           }
       }, false);


    }
    public static void  uploadimagefile(Context context,String url,File file,HashMap<String, String> params,final LottieAnimationView load,final ResultCallBack callBack){
        NetworkServiceFile.getInstance().submitRequest(context, url, params, "photo_file", file, new NetworkServiceFile.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                if (callBack != null) {
                    callBack.process( object);
                }
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }

            @Override
            public void onFail(JSONObject object) {
                ToastUtil.showShort(R.string.upload_failed);
                load.setVisibility(View.GONE);
                load.pauseAnimation();
            }
        }, false);


    }
}
