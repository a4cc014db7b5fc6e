/*
 * Shows a web page whose URL and title come from the htmlRes and str intent extras, with a loading
 * animation until the page reports full progress. Its settings enable DOM storage, JavaScript and
 * the app cache, and cookies, third-party ones included, are accepted for this WebView.
 */
package com.pelvolia.xdate.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvolia.xdate.Base.BaseActivity;
import com.pelvolia.xdate.CustomView.FontTextView;
import com.pelvolia.xdate.MyApplication;
import com.pelvolia.xdate.R;
import com.pelvolia.xdate.Utils.CommonUtil;

public class HtmlActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        this.setTransition();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_text_view);
        String htmlRes = getIntent().getStringExtra("htmlRes");
        String str = getIntent().getStringExtra("str");
        LinearLayout back = findViewById(R.id.back);
        LottieAnimationView load = findViewById(R.id.load);
        FontTextView title = findViewById(R.id.title);
        WebView webView = findViewById(R.id.webview);
        load.setVisibility(View.VISIBLE);
        load.playAnimation();
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                HtmlActivity.this.finish();
            }
        });
        title.setText(str);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true); //开启H5(APPCache)缓存功能
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Mixed-content mode is set only above API 21; lower versions keep the WebView default.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // Replaces the plain client set above; it hides and pauses the loading animation once
        // progress reaches 100.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    load.setVisibility(View.GONE);
                    load.pauseAnimation();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(htmlRes);
    }

    /**
     * After the default back handling, sends the video message for MyApplication.uid when that id
     * is non-empty.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();
        if (!CommonUtil.empty(MyApplication.uid)) {
            CommonUtil.sendVideoMessage(MyApplication.uid);
        }
    }
}
