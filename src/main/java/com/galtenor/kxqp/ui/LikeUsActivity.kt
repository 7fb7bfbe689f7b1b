/*
 * Screen with a back button and two rows that open the app's Facebook page and YouTube channel.
 * Each view gets an Int tag and the activity as its click listener, and onClick dispatches on the
 * tag. Each open method builds an app-specific intent when the matching package is installed and a
 * plain web intent otherwise. launchIntent then starts it only if something can handle it.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.PackageUtil

import app.manager.ToastHelper
import app.util.text.setSafeClickListener

/**
 * LikeUs 页面，点击后可跳转到 Facebook 或 YouTube
 */
class LikeUsActivity : BaseFragmentActivity() {
    private lateinit var mContext: Context

    companion object {
        private const val TAG_BACK = 0
        private const val TAG_FACEBOOK = 1
        private const val TAG_YOUTUBE = 2

        private const val URL_FACEBOOK = "https://www.facebook.com/exampleapp/"
        /**
         * Wraps the web page URL in the Facebook app's own scheme; it is used only when that
         * package is installed.
         */
        private const val URL_FACEBOOK_APP = "fb://facewebmodal/f?href=" + URL_FACEBOOK
        private const val URL_YOUTUBE = "https://www.youtube.com/channel/UC_EXAMPLE_CHANNEL_ID"

        private const val FACEBOOK_PACKAGE = "com.facebook.katana"
        private const val YOUTUBE_PACKAGE = "com.google.android.youtube"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_like_us)
        initViews()
    }

    private fun initViews() {
        // Assigned here rather than in onCreate, but still before any click handler can read it.
        mContext = this
        findViewById<TextView>(R.id.tv_title).setText(R.string.setting_like_us)

        setupClickableView<View>(R.id.iv_back, TAG_BACK)
        setupClickableView<View>(R.id.rl_facebook, TAG_FACEBOOK)
        setupClickableView<View>(R.id.rl_youtube, TAG_YOUTUBE)
    }

    /**
     * 设置可点击视图
     */
    private fun <T : View> setupClickableView(resId: Int, tag: Int): T {
        val view = findViewById<T>(resId)
        view?.apply {
            this.tag = tag
            setSafeClickListener(this@LikeUsActivity)
        }
        // Every id passed in must exist in the layout; a missing view skips the apply block and
        // then throws here.
        return view!!
    }

    override fun onClick(v: View) {
        // The tag is parsed from its string form, so every clicked view needs an integer tag;
        // unknown values match no branch.
        when (v.tag.toString().toInt()) {
            TAG_BACK -> finish()
            TAG_FACEBOOK -> openFacebook()
            TAG_YOUTUBE -> openYouTube()
        }
    }

    /**
     * 打开 Facebook（优先尝试打开 App，降级到浏览器）
     */
    private fun openFacebook() {
        val intent = if (PackageUtil.isPackageInstalled(mContext, FACEBOOK_PACKAGE)) {
            Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK_APP))
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK))
        }
        launchIntent(intent)
    }

    /**
     * 打开 YouTube（优先尝试打开 App，降级到浏览器）
     */
    private fun openYouTube() {
        val intent = if (PackageUtil.isPackageInstalled(mContext, YOUTUBE_PACKAGE)) {
            // setPackage limits resolution to the YouTube app, while the fallback lets any handler
            // of the URL, such as a browser, open it.
            Intent(Intent.ACTION_VIEW).apply {
                setPackage(YOUTUBE_PACKAGE)
                data = Uri.parse(URL_YOUTUBE)
            }
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(URL_YOUTUBE))
        }
        launchIntent(intent)
    }

    /**
     * 安全启动 Intent
     */
    private fun launchIntent(intent: Intent) {
        // Resolution is checked first so an unhandled intent gives a toast instead of an
        // exception; startActivity failures that still occur are caught, printed and reported with
        // a toast.
        if (CommonUtil.isIntentResolvable(mContext, intent)) {
            runCatching {
                mContext.startActivity(intent)
            }.onFailure { throwable ->
                throwable.printStackTrace()
                ToastHelper.showToast(mContext, "Permission denied")
            }
        } else {
            ToastHelper.showToast(mContext, "There is no application that can handle this action")
        }
    }
}
