/*
 * Makes ScrollView scroll with animation and follow app-wide touch flags. animateScrollTo moves
 * scrollX and scrollY together over 600 ms and tells the single registered listener when it is
 * done. Move events are dropped during an add animation or while the hand guide shows.
 * Intercepting stops while an edit is pending, and one down event is swallowed when the stored
 * skip flag is set.
 */
package com.tellatia.l6v.dragsort

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

import app.applist.AppEditState

import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.HandGuideHelper

class AnimatedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    interface OnAnimationFinishListener {
        fun onAnimationFinished(isFinish: Boolean)
    }

    /**
     * Only one listener is kept; a later setAnimationFinish replaces it, and null removes it.
     */
    private var animationFinishListener: OnAnimationFinishListener? = null

    fun setAnimationFinish(mAnimationFinish: OnAnimationFinishListener?) {
        animationFinishListener = mAnimationFinish
    }

    /**
     * 带动画的滚动到指定坐标
     *
     * @param x 要滚动到的X坐标位置
     * @param y 要滚动到的Y坐标位置
     */
    fun animateScrollTo(x: Int, y: Int) {
        // Only vertical scrollability is checked, so a view that fits its content reports finished
        // at once without moving, whatever x is.
        if (!canScrollVertically(1) && !canScrollVertically(-1)) {
            // 如果不能滚动，直接返回完成
            animationFinishListener?.onAnimationFinished(true)
            return
        }

        // 创建水平和垂直滚动动画
        val animatorX = ObjectAnimator.ofInt(this, "scrollX", x)
        // With only a target given, each animator runs from the current scroll offset to that
        // target through the scroll setters.
        val animatorY = ObjectAnimator.ofInt(this, "scrollY", y)

        // 创建动画集合
        val animatorSet = AnimatorSet().apply {
            // 设置动画时长
            setDuration(600)
            // 同时执行水平和垂直动画
            playTogether(animatorX, animatorY)
            // 添加动画完成监听器
            addListener(object : AnimatorListenerAdapter() {
                // Animator also calls this after a cancel, so the listener gets true in that case
                // too.
                override fun onAnimationEnd(animation: Animator) {
                    animationFinishListener?.onAnimationFinished(true)
                }
            })
        }
        animatorSet.start()
    }

    // Override dispatchTouchEvent to control touch event distribution
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val handGuideHelper: HandGuideHelper = HandGuideHelper.getInstance()
        // Only moves are dropped; returning true keeps them from the children and stops scrolling,
        // while down and up still pass through.
        if (ev.action == MotionEvent.ACTION_MOVE) {
            if (AppEditState.isAddAnim() || handGuideHelper.isShowing()) {
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    // Override onInterceptTouchEvent to decide if the event should be intercepted
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While pending, the view never intercepts, so a child keeps the whole drag instead of it
        // turning into a scroll.
        return !AppEditState.isPending() && super.onInterceptTouchEvent(ev)
    }

    // Override onTouchEvent to handle touch events on ScrollView itself
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // While the stored flag is set, clear it and swallow this touch
            if (DataStore.skipNextTouch().get()) {
                DataStore.skipNextTouch().set(false)
                return true // Consume the event
            }
        }
        return super.onTouchEvent(ev)
    }
}
