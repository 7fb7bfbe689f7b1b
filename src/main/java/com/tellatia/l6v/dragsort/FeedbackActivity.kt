/*
 * Shows the feedback screen with a back button and two rows that open the help center or the
 * request list and log a click event. Every click goes through the activity's onClick, which picks
 * the action from the Int tag that initViews sets on each view.
 */
package com.tellatia.l6v.dragsort

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import app.bi.EventTracker

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.ZenDeskSupport

class FeedbackActivity : BaseFragmentActivity() {

    private lateinit var mContext: Context


    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.feedback)

        findViewById<View>(R.id.iv_back).apply {
            // The tag is the key onClick switches on: 1 closes the screen, and 2 and 3 open
            // support pages.
            tag = 1; setOnClickListener(this@FeedbackActivity)
        }
        findViewById<View>(R.id.rl_help_center).apply {
            tag = 2; setOnClickListener(this@FeedbackActivity)
        }
        findViewById<View>(R.id.rl_my_tickets).apply {
            tag = 3; setOnClickListener(this@FeedbackActivity)
        }
    }

    override fun onClick(v: View) {
        // Clicks that CommonUtil reports as throttled are ignored before the tag is read.
        if (CommonUtil.isThrottled()) return
        // A missing or non-Int tag ends the click with no action.
        when (v.tag as? Int ?: return) {
            1 -> finish()
            2 -> {
                ZenDeskSupport.showHelpCenter(mContext)
                EventTracker.trackEvent("da_click_feedback_help")
            }
            3 -> {
                ZenDeskSupport.showRequestList(mContext)
                EventTracker.trackEvent("da_click_feedback_tickets")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initViews, because the click branches pass it to ZenDeskSupport.
        mContext = this
        setContentView(R.layout.activity_feedback_guide)
        initViews()
    }

    companion object
}
