package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import com.galtenor.kxqp.top.R

/**
 * The one-time hint that points new users at the help button of the home screen.
 */
object ZendeskGuide {

    /** Shows the hint the first time it is asked for; later calls do nothing. */
    fun show(activity: Activity) {
        val prefs = activity.getSharedPreferences("zendesk_guide", Context.MODE_PRIVATE)
        if (prefs.getBoolean("shown", false)) return
        prefs.edit().putBoolean("shown", true).apply()
        val dialog = Dialog(activity, R.style.pop_custom_dialog_theme)
        val view = ResourceUtil.inflate(activity, R.layout.dialog_zendesk_hint)
        view.findViewById<View>(R.id.btn_got_it)?.setOnClickListener { CommonUtil.dismissDialog(dialog) }
        dialog.setContentView(view)
        CommonUtil.showDialog(dialog)
    }
}
