/*
 * Shows one web page, taken from the "click_url" extra, in a WebView with JavaScript enabled and a
 * progress bar. The page gets a JavaScript object named "android" that returns app version,
 * channel and device details. onCreate binds the views, then reads the URL, then sets up the
 * WebView; the setup uses both the views and the URL and ends by loading the page. File inputs on
 * the page open an image picker through ForResultActivity, and handleActivityResult passes the
 * chosen file back to the waiting callback. A view tagged 1 steps back through page history and
 * closes the screen once none is left.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import android.webkit.WebViewClient
import app.util.text.overrideTransitionCompat
import base.BaseVersionStore
import com.ads.device.AppInfoUtil
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.UriPathResolver
import device.BaseDeviceInfo
import java.io.File

open class WebViewActivity : BaseFragmentActivity() {

    /**
     * Both builders store the URL under "click_url", which is the key readClickUrl reads; a null
     * URL is read back as an empty string.
     */
    companion object Launcher {
        fun start(context: Context, clickUrl: String?) {
            context.startActivity(createIntent(context, clickUrl))
        }
        fun createIntent(context: Context?, clickUrl: String?): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra("click_url", clickUrl)
            }
        }
        // The forms the home grid (open) and the start-notice helper (newIntent) call
        fun open(context: Context, clickUrl: String?) = start(context, clickUrl)
        fun newIntent(context: Context?, clickUrl: String?) = createIntent(context, clickUrl)

        private fun onSafeBrowsingResult(success: Boolean?) {
        }

        private fun createMainHandler(): LambdaHandler {
            return LambdaHandler { }
        }
    }

    /**
     * Set to this activity in onCreate before any use; JsBridge and the file chooser launch read
     * it.
     */
    protected lateinit var context: Context
    private lateinit var webView: WebView
    /**
     * Becomes true the first time progress reaches 100; later loads in this class never clear it.
     */
    var loadingCompleted = false
    private lateinit var progressBar: ProgressBar
    /**
     * Callbacks waiting for a picked file; handleActivityResult answers whichever is set and then
     * clears both.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageArray: ValueCallback<Array<Uri>>? = null
    private val mainHandler: LambdaHandler by lazy {
        createMainHandler()
    }

    /**
     * Empty until readClickUrl runs; it feeds both the Safe Browsing allowlist and loadUrl.
     */
    private var clickUrl = ""

    /**
     * The order matters: initWebView needs webView and progressBar from initViews and clickUrl
     * from readClickUrl.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_web)
        initViews()
        readClickUrl()
        initWebView()
    }

    /**
     * Reading the lazy property here creates the handler if nothing has used it yet, then clears
     * all of its pending callbacks and messages.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun closeWithAnimation() {
        finish()
        overrideTransitionCompat(
            0,
            R.anim.slide_right_out
        )
    }

    /**
     * Casts every clicked view's tag to Int, and acts only on tag 1: it goes back if the WebView
     * has history, otherwise it finishes with the slide-right exit animation.
     */
    override fun onClick(v: View) {
        if (v.tag as Int == 1) {
            if (webView.canGoBack()) webView.goBack()
            else closeWithAnimation()
        }
    }

    /**
     * Pause and resume are passed on so the WebView pauses and resumes along with the activity.
     */
    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    /** 读取点击链接 */
    protected open fun readClickUrl() {
        clickUrl = intent.getStringExtra("click_url") ?: ""
    }

    /** 初始化View */
    protected open fun initViews() {
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progress)
    }

    /**
     * A Uri is used only when the result is RESULT_OK and has data. It is turned into a file path
     * by UriPathResolver and delivered as a file Uri. In every other case null is delivered, which
     * tells the WebView that no file was chosen. Both callbacks are cleared afterward so the next
     * chooser starts fresh.
     */
    private fun handleActivityResult(result: ActivityResult) {
        var fileUri: Uri? = null
        if (result.resultCode == RESULT_OK && result.data != null) {
            fileUri = result.data!!.data
        }

        if (fileUri != null) {
            val file = File(UriPathResolver.getPath(applicationContext, fileUri))
            val imageUri = Uri.fromFile(file)
            uploadMessage?.onReceiveValue(imageUri)
            uploadMessageArray?.onReceiveValue(arrayOf(imageUri))
        } else {
            uploadMessage?.onReceiveValue(null)
            uploadMessageArray?.onReceiveValue(null)
        }
        uploadMessage = null
        uploadMessageArray = null
    }

    /** WebView初始化 */
    protected fun initWebView() {
        val webSettings: WebSettings = webView.settings
        // JavaScript must be on for the "android" bridge below to be reachable from page scripts.
        webSettings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsBridge(), "android")
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        // Three other named JavaScript interfaces are removed, so only "android" stays registered
        // by this method.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        // Safe Browsing settings exist only from API 27, so older devices skip this block; the
        // result of adding the loaded URL to the allowlist goes to onSafeBrowsingResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            webSettings.safeBrowsingEnabled = true
            WebView.setSafeBrowsingWhitelist(listOf(clickUrl), ::onSafeBrowsingResult)
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden and loading is marked complete; any other value shows
                // the bar with that progress.
                if (newProgress == 100) {
                    loadingCompleted = true
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                }
            }

            // Returning true claims the request, so the stored callback must be answered later,
            // which handleActivityResult does. The chooser is limited to openable image content.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                uploadMessageArray = filePathCallback
                val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
                pickIntent.addCategory(Intent.CATEGORY_OPENABLE)
                pickIntent.type = "image/*"
                ForResultActivity.start(
                    context,
                    ForResultActivity.LaunchConfig(
                        Intent.createChooser(pickIntent, "File Chooser"),
                        object : ForResultActivity.ResultCallback {
                            override fun onActivityResult(result: ActivityResult) {
                                handleActivityResult(result)
                            }
                        }
                    )
                )
                return true
            }
        }
        webView.webViewClient = WebViewClientImpl()
        // Loads clickUrl, which is an empty string when the launch intent had no URL.
        webView.loadUrl(clickUrl)
    }


    /**
     * Each annotated method can be called from page JavaScript as android.methodName() and returns
     * one value: version, channel, sub channel, target SDK, app label, brand, model, manufacturer
     * or API level.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun getVersionCode(): Int {
            return BaseVersionStore.getVersionCode(context)
        }

        @JavascriptInterface
        fun getVersionName(): String {
            return BaseVersionStore.getVersionName(context)
        }

        @JavascriptInterface
        fun getMainCh(): Int {
            return BaseVersionStore.getChannel(context)
        }

        @JavascriptInterface
        fun getSubCh(): Int {
            return BaseVersionStore.getSubChannel(context)
        }

        @JavascriptInterface
        fun getTargetVersion(): Int {
            return AppInfoUtil.getTargetSdkVersion(context)
        }

        @JavascriptInterface
        fun getApkName(): String {
            val apkName = PackageUtil.getAppLabel(context)
            // Falls back to the da_app_name string when the package label comes back null or
            // empty.
            return if (TextUtils.isEmpty(apkName)) context.getString(R.string.da_app_name) else apkName
        }

        @JavascriptInterface
        fun getBrand(): String {
            return BaseDeviceInfo.getBrand()
        }

        @JavascriptInterface
        fun getModel(): String {
            return BaseDeviceInfo.getModel()
        }

        @JavascriptInterface
        fun getManufacturer(): String {
            return BaseDeviceInfo.getManufacturer()
        }

        @JavascriptInterface
        fun getApiLevel(): Int {
            return Build.VERSION.SDK_INT
        }
    }

    /** Links open inside this WebView. */
    private class WebViewClientImpl : WebViewClient()
}
