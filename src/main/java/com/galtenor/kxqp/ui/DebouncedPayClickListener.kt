/*
 * Pay-button click handler that ignores taps arriving within interval milliseconds of the last
 * accepted one. For each accepted tap it sends two analytics events, opens the pay screen and
 * finishes the guide activity.
 */
package com.galtenor.kxqp.ui

import android.view.View
import app.bi.EventTracker
import stat.StatReporter
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class DebouncedPayClickListener(
    private var lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val activity: PrivateGuideActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // abs also filters a clock set backwards. For example, with interval 300 and the last tap
        // at 1000, a tap at 1250 is dropped and one at 1300 passes.
        if (abs(currentTime - lastClickTime.element) < interval) return
        lastClickTime.element = currentTime

        // 统计：去支付点击
        EventTracker.track("18")
        // 统计：跳转支付页
        StatReporter.getInstance().newEvent().setName("\u79c1\u5bc6\u7a7a\u95f4\u4ecb\u7ecd\u9875\u53bb\u652f\u4ed8").setId(132000).setType(2).build().send(PrivateGuideActivity.getContext(activity))

        activity.startActivity(NewPayActivity.createIntent(PrivateGuideActivity.getContext(activity)))
        activity.finish()
    }
}
