/*
 * Debounces taps that open SubManagerActivity with a slide transition. A tap closer than interval
 * ms to the last accepted one, measured by absolute distance, is dropped: with 300, taps at 1000
 * and 1200 open the screen once.
 */
package com.galtenor.kxqp.ui

import android.view.View
import com.galtenor.kxqp.main.R
import kotlin.math.abs

class SubManagerClickListener(private val interval: Long, private val activity: AccountDeletionActivity) : View.OnClickListener {
    private var lastClickTime: Long = 0L

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()

        if (abs(currentTime - lastClickTime) < interval) {
            return
        }

        lastClickTime = currentTime

        val intent = android.content.Intent(activity, SubManagerActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
    }
}
