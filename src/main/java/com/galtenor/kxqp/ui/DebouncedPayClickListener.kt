package com.galtenor.kxqp.ui

import android.view.View
import com.app.core.statistics.StatisticsEvent
import com.galtenor.kxqp.util.EventTracker
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class DebouncedPayClickListener(
    private var lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val activity: PrivateGuideActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // abs also drops a tap if the clock went back by less than interval; only accepted taps
        // update the stored time.
        if (abs(currentTime - lastClickTime.element) < interval) return
        lastClickTime.element = currentTime

        // 统计：去支付点击
        EventTracker.track(18)
        // 统计：跳转支付页
        StatisticsEvent.builder().withDefaults().description("\u79c1\u5bc6\u7a7a\u95f4\u4ecb\u7ecd\u9875\u53bb\u652f\u4ed8").eventId(132000).action(2).build().report(PrivateGuideActivity.getContext(activity))

        activity.startActivity(NewPayActivity.createIntent(PrivateGuideActivity.getContext(activity)))
        // Closes the guide so pressing back on the pay screen does not return here.
        activity.finish()
    }
}
