/*
 * Builds the about screen: a transparent title bar, the app version, an id line with a copy
 * button, an upgrade entry and a clickable policy text. All wiring happens once, from onCreate
 * through initViews. Each click handler does its action and then sends an analytics event, and the
 * policy handler adds a refer parameter of "about".
 */
package com.tellatia.l6v.dragsort

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.bi.EventTracker
import app.manager.AppStoreNavigator
import app.version.DeviceInfo2
import base.BaseVersionStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.HtmlLinkBuilder
import com.galtenor.kxqp.util.ResourceUtil

class AboutActivity : BaseActivity() {
    private lateinit var context: Context

    companion object {
        private const val REFER_VALUE = "about"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before initViews, which reads context for the version name, the id and the
        // link text.
        context = this
        setContentView(R.layout.lyl_about)
        initViews()
    }

    private fun initViews() {
        findViewById<View>(R.id.rl_title_root).setBackgroundColor(Color.TRANSPARENT)
        findViewById<TextView>(R.id.tv_title).setText(R.string.about)
        findViewById<View>(R.id.iv_back).setOnClickListener { v: View -> onBackClick() }
        val verNameTv = findViewById<TextView>(R.id.tv_version_name)
        verNameTv.setText(BaseVersionStore.getVersionName(context))
        //点击检查更新
        findViewById<View>(R.id.cl_check_upgrade).setOnClickListener { v: View -> onCheckUpgradeClick() }

        //aid
        val aidTv = findViewById<TextView>(R.id.tv_aid)
        // "%s" is appended to the resource text and the whole string is passed to String.format
        // with the id, so the resource must hold no format specifiers of its own.
        val aid = context.getString(R.string.about_aid) +
                "%s"
        val aidValue = String.format(aid, DeviceInfo2.getAndroidId(context))
        aidTv.setText(aidValue)
        //点击复制aid
        findViewById<View>(R.id.tv_copy).setOnClickListener { v: View -> onCopyAidClick() }
        //协议和隐私政策
        val policyTv = findViewById<TextView>(R.id.privacy_policy_and_terms_of_service)
        // Without a link movement method, the spans built below would show but would not respond
        // to taps.
        policyTv.setMovementMethod(LinkMovementMethod.getInstance())
        var rawText = ResourceUtil.getString(context, R.string.privacy_policy_and_terms_of_service)
        var htmlLinkBuilder = HtmlLinkBuilder(rawText)
            .setColor(ResourceUtil.parseColor("#e0e0e0"))
            .setUnderLine(true)
            .setBold(true)
            .setClickCallback { tag: String -> onPolicyLinkClick(tag) }
        policyTv.setText(htmlLinkBuilder.toSpannable(context))
    }

    private fun onBackClick() = finish()

    private fun onCheckUpgradeClick() {
        AppStoreNavigator.openOwnAppStore(this@AboutActivity)
        EventTracker.track("da_click_check_update")
    }

    private fun onCopyAidClick() {
        // Copies the same id shown on screen, under the label "id", then confirms with a short
        // toast.
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(
            "id", DeviceInfo2.getAndroidId(
                context
            )
        )
        clipboardManager.setPrimaryClip(clipData)
        Toast.makeText(context, R.string.about_aid_copied, Toast.LENGTH_SHORT).show()
        EventTracker.track("da_click_aid_copy")
    }

    private fun onPolicyLinkClick(tag: String) {
        //点击了协议和隐私
        var eventName: String?
        eventName = if ("privacy" == tag) "da_click_privacy_url" else "da_click_service_url"
        EventTracker.trackWithParams(eventName) { this.buildReferParams() }
    }

    private fun buildReferParams(): Map<String, String> {
        return mapOf("refer" to REFER_VALUE)
    }
}
