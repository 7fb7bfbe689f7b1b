/*
 * Shows a URL passed in an intent extra in a WebView, with a progress bar, image picking for page
 * upload fields, and a JavaScript bridge named "android" that gives the page app and device
 * details. onCreate runs view lookup, then intent reading, then WebView setup, in that order
 * because initWebView needs both webView and clickUrl. A file chooser request stores the page's
 * callback and launches ForResultActivity. The picked file comes back through handleFileResult,
 * which answers that callback and clears it.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;

import com.galtenor.common.main_export.R;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.UriUtil;
import com.tellatia.l6v.info.CompVersionInfo;
import com.tellatia.l6v.info.DeviceInfo;

import java.io.File;
import java.util.Collections;

public class WebViewActivity extends BaseFragmentActivity {
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the URL under "click_url", the key readIntent reads back; an intent without that
     * extra leaves clickUrl null.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", url);
        return intent;
    }

    public static void start(Context context, String url) {
        Intent intent = createIntent(context, url);
        context.startActivity(intent);
    }

    /**
     * Set to true when progress first reports 100; nothing in this class sets it back to false.
     */
    protected boolean pageLoaded;
    protected Context context;
    private String clickUrl;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * These hold the page's pending file callback until handleFileResult answers it.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so JsBridge and the file chooser launch can reach this activity.
        context = this;
        setContentView(R.layout.activity_web);
        initViews();
        readIntent();
        initWebView();
    }

    protected void initViews() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress);
    }

    protected void readIntent() {
        Intent intent = getIntent();
        clickUrl = intent.getStringExtra("click_url");
    }

    protected void initWebView() {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // The bridge is added only above API 17, where page script can reach only methods marked
        // @JavascriptInterface.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsBridge(), "android");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, as the platform
            // decides.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        /**
         * 按网页的 viewport 设置布局，并以概览模式缩放到屏幕宽度
         */
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        /**
         * H5本地存储，也是以Key-Value形式存储
         */
        setting.setDomStorageEnabled(true);

        /**
         * 移除系统内置的 searchBoxJavaBridge_、accessibility、accessibilityTraversal 三个 JS 接口，
         * 避免网页通过它们执行远程代码。
         */
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setting.setSafeBrowsingEnabled(true);//设置安全浏览
            // Adds the start URL to the Safe Browsing allowlist; the outcome is only logged.
            WebView.setSafeBrowsingWhitelist(Collections.singletonList(clickUrl), new ValueCallback<Boolean>() {

                @Override
                public void onReceiveValue(Boolean value) {
                    logWhitelistResult(value);
                }
            });
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides; any other value shows it at that value, so 40 draws the
                // bar at 40.
                if (progress == 100) {
                    setPageLoaded(true);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells WebView this activity will answer the callback, which
                // handleFileResult does later.
                uploadCallbackArray = filePathCallback;
                // Limits the picker to openable image content.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                Intent openInChooser = Intent.createChooser(intent, "File Chooser");
                // The result comes back asynchronously through the handleFileResult method
                // reference.
                ForResultActivity.Companion.launch(context, new ForResultActivity.LaunchConfig(openInChooser, WebViewActivity.this::handleFileResult));
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WebViewActivity", "shouldOverrideUrlLoading1: url = " + url);
                // Returning false lets WebView load every link itself, so navigation stays in this
                // view.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("WebViewActivity", "shouldOverrideUrlLoading2: url = " + view.getUrl());
                return false;
            }
        });
        LogUtil.debug("WebViewActivity", "initWebViewEm: mClickUrl = " + clickUrl);
        // Loads last, so the first page already uses the settings and clients set above.
        webView.loadUrl(clickUrl);
    }

    private static void logWhitelistResult(Boolean value) {
        Log.d("WebViewActivity", "setSafeBrowsingWhitelist onReceiveValue: " + value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending messages on the main-looper handler so none run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Views routed here must carry an Integer tag; a null tag throws on unboxing. Tag 1 is the
        // back action.
        int tag = (int) v.getTag();
        if (tag == 1) {
            // Steps back through the WebView history first and finishes only when no page is left.
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
            } else {
                finishWithAnimation();
            }
        }
    }

    private void finishWithAnimation() {
        finish();
        // Plays only an exit animation that slides out to the right, with no enter animation.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    private void handleFileResult(ActivityResult result) {
        Uri resultUri = null;
        // Only an OK result with non-null data yields a Uri; a cancel or an empty result leaves it
        // null.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                resultUri = data.getData();
            }
        }
        if (resultUri != null) {
            String realPath = UriUtil.getFilePath(getApplicationContext(), resultUri);
            File file = new File(realPath);
            Uri fileUri = Uri.fromFile(file);
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(fileUri);
            }
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(new Uri[]{fileUri});
            }
        } else {
            // The callback is answered with null on cancel, because WebView expects every chooser
            // callback to be answered before another upload can start.
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
            }
        }
        // Clearing both prevents a later result from answering a callback that is already
        // finished.
        uploadCallback = null;
        uploadCallbackArray = null;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    /**
     * Page script calls these methods as window.android.<name>. WebView runs them on its own
     * background thread, not the UI thread.
     */
    public class JsBridge {

        @JavascriptInterface
        public String getApkName() {
            // Falls back to the app_name resource when AppUtil returns null or an empty name.
            String selfAppName = AppUtil.getSelfAppName(context);
            if (TextUtils.isEmpty(selfAppName)) {
                selfAppName = context.getString(R.string.app_name);
            }
            return selfAppName;
        }

        @JavascriptInterface
        public int getVersionCode() {
            return CompVersionInfo.getVersionCode(context);
        }

        @JavascriptInterface
        public String getVersionName() {
            return CompVersionInfo.getVersionName(context);
        }

        @JavascriptInterface
        public int getTargetVersion() {
            return CompVersionInfo.getTargetSdkVersion(context);
        }

        @JavascriptInterface
        public int getApiLevel() {
            return DeviceInfo.getApiLevel();
        }

        @JavascriptInterface
        public int getMainCh() {
            // Channel values reach the page as plain ints read through CompVersionInfo.
            return CompVersionInfo.getMainChannel(context);
        }

        @JavascriptInterface
        public int getSubCh() {
            return CompVersionInfo.getSubChannel(context);
        }

        @JavascriptInterface
        public String getBrand() {
            return DeviceInfo.getBrand();
        }

        @JavascriptInterface
        public String getManufacturer() {
            return DeviceInfo.getManufacturer();
        }

        @JavascriptInterface
        public String getModel() {
            return DeviceInfo.getModel();
        }
    }
}
