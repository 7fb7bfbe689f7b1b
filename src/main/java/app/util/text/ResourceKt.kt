/*
 * Resource and unit helpers built on the context's display metrics.
 */
package app.util.text

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * 根据资源 id 获取 Drawable 对象
 */
fun Int.getDrawableById(context: Context): Drawable? {
    return ContextCompat.getDrawable(context, this)
}

/**
 * Int? 转 Boolean?
 * 注意如果不为null，且数值不为1，则为false，而非原本的null
 */
fun Int?.toBoolean(): Boolean? {
    return if (this == null) {
        null
    } else {
        this == 1
    }
}

/**
 * Px -> Dp，再乘以 3
 */
fun Int.pxToDpScaled(context: Context): Float {
    // For example, 90 px at density 3.0 gives 30 dp, which becomes 90.0f after multiplying by 3.
    return ((this / context.resources.displayMetrics.density) * 3.0).toFloat()
}

/**
 * 按 360 的设计宽度换算为屏幕像素
 */
fun Int.percentToWidthPx(context: Context): Int {
    return ((this / 360.0) * context.resources.displayMetrics.widthPixels).toInt()
}

fun Int.dpToPx(context: Context): Int {
    // Adding 0.5 before truncation rounds non-negative values to nearest. For example, 10 at
    // density 2.75 gives 27.5, and 28.0 truncates to 28.
    return (this * context.resources.displayMetrics.density + 0.5f).toInt()
}
