/*
 * Guide screen whose onCreate stores the activity as mContext, reports a page-shown event and then
 * wires the title, the back button and the debounced pay button, whose listener reads mContext
 * through getContext.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.app.core.res.R
import stat.StatReporter
import com.galtenor.kxqp.ui.base.BaseActivity
import kotlin.jvm.internal.Ref

/**
 * 私密空间介绍页
 */
class PrivateGuideActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener exists; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_guide)
        mContext = this
        // 统计：页面展示
        StatReporter.getInstance().newEvent().setName("\u79c1\u5bc6\u7a7a\u95f4\u4ecb\u7ecd\u9875\u5c55\u793a").setId(132000).setType(1).build().send(mContext)

        setupViews()
    }

    private fun setupViews() {
        // 设置标题
        findViewById<TextView>(R.id.tv_title).setText(R.string.pay_nav_feature3_title)

        // 返回按钮
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        // 去支付按钮 - 防抖连点
        val lastClickTime = Ref.LongRef()
        // The LongRef starts at 0, so the first tap is accepted, and each setupViews call gets its
        // own debounce state.
        findViewById<TextView>(R.id.tv_to_pay).setOnClickListener(DebouncedPayClickListener(lastClickTime, 300L, this))
    }

    companion object {
        /**
         * Gives the listener access to the private mContext.
         */
        fun getContext(activity: PrivateGuideActivity): Context = activity.mContext
    }
}
