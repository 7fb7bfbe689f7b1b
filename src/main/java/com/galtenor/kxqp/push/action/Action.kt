/*
 * Turns a push payload into the handler that reacts to it. matchAction tries a fixed list of
 * Action implementations in order and picks the first whose match accepts the data, falling back
 * to ToMain. Implementations decide in match and act in handIntent; buildIntent and startActivity
 * let them open PushRouteActivity.
 */
package com.galtenor.kxqp.push.action

import android.content.Context
import android.content.Intent

import com.galtenor.kxqp.push.model.PushData
import com.base.core.common.PushRouteActivity

import extension.getOrElse

interface Action {

    fun match(context: Context, data: PushData): Boolean


    fun handIntent(context: Context, data: PushData): Boolean

    fun buildIntent(context: Context, data: PushData): Intent {
        // NEW_TASK is required when startActivity is called with a non-Activity context.
        val flag = Intent.FLAG_ACTIVITY_NEW_TASK
        return Intent(context, PushRouteActivity::class.java).also {
            it.putExtra("push_unique_id", data.uniqueId)
            it.flags = flag
        }
    }

    fun startActivity(context: Context, data: PushData) {
        context.startActivity(buildIntent(context, data))
    }

    companion object {

        /**
         * List order sets priority: an earlier implementation wins even if a later one also
         * matches.
         */
        fun matchAction(context: Context, data: PushData): Action {
            return listOf(
                ToMain(),
                ToStartApp(),
                ToVIP(),
                ToVipDialog(),
                ToWeb(),
                ToAddAndStartApp(),
                ToDiscountVipDialog()
            ).find { it.match(context, data) }.getOrElse(ToMain())
        }

    }


}
