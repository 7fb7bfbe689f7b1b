/*
 * Shows a settings screen with one switch that turns private mode on or off. Views are bound by
 * integer tags to a shared onClick. The switch itself is not clickable, so its row drives it. Each
 * tap stores the new state through VipStatus and logs an event. onStop sends a package-only
 * broadcast with behavior 2, but only when the state differs from the last snapshot.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.bi.EventTracker
import com.tellatia.l6v.ahi33xca.view.ToggleSwitch
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.VipStatus

class PriSettingActivity : BaseFragmentActivity() {
    private lateinit var context: Context
    private lateinit var privateToggle: ToggleSwitch
    private var initialPrivate = false
    private var privateEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pri_setting)
        initViews()
        initExtras()
    }

    /**
     * The tag is stored as an Int and read back in onClick through toString().toInt(). Returns
     * null when the layout lacks the view.
     */
    private fun bindClick(resId: Int, tag: Int): View? {
        val view = findViewById<View>(resId)
        if (view != null) {
            view.tag = tag
            view.setOnClickListener(this)
        }
        return view
    }

    private fun initViews() {
        context = this
        bindClick(R.id.more_setting_iv_back, 0)
        bindClick(R.id.set_private, 1)
        privateToggle = findViewById(R.id.private_toggle)
        // Only the row with tag 1 can flip the switch, so privateEnabled and the visible state
        // change together.
        privateToggle.setClickable(false)

        // Snapshot taken at creation and refreshed by onStop after a broadcast. onStop compares
        // against it to decide whether to broadcast.
        initialPrivate = VipStatus.isToggleOn(context)
        privateToggle.setChecked(initialPrivate)
        privateEnabled = initialPrivate
    }

    private fun initExtras() {
    }

    private fun buildAnalyticsParams(): Map<String, String> {
        val value = if (privateEnabled) "on" else "off"
        return mapOf("switch" to value)
    }

    override fun onClick(v: View) {
        val tag = (v.tag as Any).toString().toInt()
        when (tag) {
            0 -> finish()
            1 -> {
                privateToggle.toggle()
                // For example, starting off, one tap stores true; a second tap stores false, and
                // onStop then sees no change and sends nothing.
                privateEnabled = !privateEnabled
                VipStatus.setToggle(context, privateEnabled)
                // The params lambda reads privateEnabled after the flip, so it reports the new
                // state.
                EventTracker.trackEventWith("da_click_private_zone") { buildAnalyticsParams() }
            }
            else -> {}
        }
    }

    override fun onStop() {
        super.onStop()
        // Notify listeners only when the switch actually changed
        if (initialPrivate != privateEnabled) {
            val intent = Intent("${context.packageName}.action.switch.button")
            intent.putExtra("behavior", 2)
            // Restricting the broadcast to this package keeps it inside the app.
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
            initialPrivate = privateEnabled
        }
    }

    companion object {
    }
}
