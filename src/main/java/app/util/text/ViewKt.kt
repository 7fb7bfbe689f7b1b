/*
 * Visibility shortcuts, plus a debounced click listener whose timing state is a single file-level
 * timestamp shared by every view.
 */
package app.util.text

import android.view.View
import kotlin.math.abs

/**
 * 扩展函数：隐藏控件
 */
fun android.view.View.gone() {
    visibility = android.view.View.GONE
}

/**
 * 扩展函数：显示控件
 */
fun android.view.View.visible() {
    visibility = android.view.View.VISIBLE
}

/**
 * 扩展函数：设置不可见
 */
fun android.view.View.invisible() {
    visibility = android.view.View.INVISIBLE
}

/**
 * Shared by all views, so a click on any debounced view blocks the others too.
 */
private var lastClickTime = 0L

/**
 * 防抖点击监听器，限制时间内不允许多次点击
 */
fun View.setDebouncedClickListener(limitTime: Long, clickListener: View.OnClickListener) {
    setOnClickListener {
        performDebouncedClick(limitTime, clickListener, it)
    }
}

/**
 * 默认防抖间隔 300ms
 */
fun View.setSafeClickListener(clickListener: View.OnClickListener) {
    setDebouncedClickListener(300, clickListener)
}

private fun performDebouncedClick(limitTime: Long, listener: View.OnClickListener, view: View) {
    val currentTime = System.currentTimeMillis()
    val delay = abs(currentTime - lastClickTime)
    // Rejected clicks leave lastClickTime unchanged. With a limit of 300 and a last click at 1000,
    // a click at 1200 is dropped and one at 1300 passes.
    if (delay < limitTime) return
    lastClickTime = currentTime
    listener.onClick(view)
}
