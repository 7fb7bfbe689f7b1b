/*
 * Shows the privacy consent dialog once and records the user's agreement in DataStore.
 * showPrivacyDialog checks the stored flag first and calls back straight away if it is set.
 * Otherwise it builds a dialog that only the agree button can close. The first paragraph gets
 * clickable links that log a click event, and key phrases in the second are bolded. Agreeing
 * stores the flag, informs the caller and reports the event to two trackers.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import app.bi.EventTracker
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import stat.StatReporter
import app.util.text.showDialogSafely
import app.util.text.dismissDialogSafely
object PrivacyDialog {
    /**
     * onAlreadyAgreed runs when no dialog is shown because the flag is already set. onAgreed runs
     * after the agree tap, once the flag has been stored.
     */
    interface PrivacyCallback {
        fun onAlreadyAgreed()
        fun onAgreed()
    }

    private fun onPrivacyLinkClick(url: String) {
        // The link "privacy" logs the privacy-URL click. Every other link logs the service-URL
        // click.
        EventTracker.track(if ("privacy" == url) "da_click_privacy_url" else "da_click_service_url") { buildPrivacyRefer() }
    }

    /**
     * Passed as a lambda to EventTracker.track, so both link-click events carry the same refer
     * parameter.
     */
    private fun buildPrivacyRefer(): Map<String, String> = mapOf("refer" to "policy")

    private fun onAgreeClick(dialog: Dialog, callback: PrivacyCallback, context: Context, view: View) {
        dialog.dismissDialogSafely()
        // Stored before the callback, so anything the callback opens already sees the user as
        // agreed. Later showPrivacyDialog calls then take the onAlreadyAgreed path.
        DataStore.getPrivacyAgreed().put(true)
        callback.onAgreed()
        StatReporter.getInstance()
            .newEvent()
            .setName("同意")
            .setId(124000)
            .setType(2)
            .build()
            .send(context)
        AnalyticsTracker.trackEvent(context, "agree_privacy")
    }

    fun showPrivacyDialog(context: Context, callback: PrivacyCallback) {
        val agreed = DataStore.getPrivacyAgreed().get()
        if (agreed) {
            callback.onAlreadyAgreed()
            return
        }
        val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
        val root: View = ResourceUtil.inflate(context, R.layout.dialog_privacy_413)
        dialog.setContentView(root)
        CommonUtil.centerDialogFullWidth(dialog)
        val mTvContent1: TextView = root.findViewById(R.id.tv_content1)
        mTvContent1.movementMethod = LinkMovementMethod.getInstance()

        // HtmlLinkBuilder turns the resource text into colored clickable spans. Each tap passes
        // the link value to onPrivacyLinkClick, and LinkMovementMethod above is what makes those
        // taps reach it.
        mTvContent1.text = HtmlLinkBuilder(context.getString(R.string.dialog_privacy_413_content1))
            .setColor(ResourceUtil.getColor(context, R.color.add_title_bg))
            .setClickCallback { onPrivacyLinkClick(it) }
            .toSpannable(context)

        val mTvContent2 = root.findViewById<TextView>(R.id.tv_content2)

        // indexOf finds only the first occurrence of each phrase, and a phrase missing from the
        // text (index -1) is skipped. For example, "primary account" found at index 40 gets a bold
        // span from 40 to 55.
        val originalText = mTvContent2.text.toString()
        val spannableString = SpannableString(originalText)

        val imageText = "image information"
        val startIndex1 = originalText.indexOf(imageText)
        if (startIndex1 != -1) {
            val endIndex = startIndex1 + imageText.length
            spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex1, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val appsText = "installed applications/packages"
        val startIndex2 = originalText.indexOf(appsText)
        if (startIndex2 != -1) {
            val endIndex = startIndex2 + appsText.length
            spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex2, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        val accountText = "primary account"
        val startIndex3 = originalText.indexOf(accountText)
        if (startIndex3 != -1) {
            val endIndex = startIndex3 + accountText.length
            spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex3, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        mTvContent2.text = spannableString
        mTvContent2.movementMethod = LinkMovementMethod.getInstance()
        val btn = root.findViewById<TextView>(R.id.tv_agree)
        btn.setOnClickListener { onAgreeClick(dialog, callback, context, it) }
        // Neither back nor a touch outside dismisses the dialog, so onAgreeClick is the only path
        // that closes it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.showDialogSafely()
    }
}
