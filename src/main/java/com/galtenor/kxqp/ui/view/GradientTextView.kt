/*
 * Draws its text with a two-color linear gradient read from styled attributes, at an angle in
 * degrees where 270 runs top to bottom. Each time the view gets a non-zero size, onSizeChanged
 * builds the LinearGradient. onDraw puts it on the text paint just before normal text drawing.
 * Until the first valid size, gradient is null and the paint has no shader.
 */
package com.galtenor.kxqp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.text.parseColor
import com.galtenor.kxqp.top.R
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class GradientTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    // 默认颜色与角度
    private var startColor = "#F1C879".parseColor()
    private var endColor = "#C47C20".parseColor()
    private var angle = 270f // 默认角度为垂直向下 (270度)

    // 内部持有梯度 Shader
    private var gradient: LinearGradient? = null

    init {
        // 获取配置参数
        context.obtainStyledAttributes(attrs, R.styleable.GradientTextView).apply {
            startColor = getColor(R.styleable.GradientTextView_gradientStartColor, startColor)
            endColor = getColor(R.styleable.GradientTextView_gradientEndColor, endColor)
            // 注意：这里获取的是 Float 类型
            angle = getFloat(R.styleable.GradientTextView_gradientAngle, angle)
            recycle()
        }
    }

    /**
     * Builds a gradient line through the view's center. Its ends sit where that line meets the
     * view's bounds, so the whole color range fits inside the view.
     */
    private fun createGradient(width: Int, height: Int): LinearGradient {
        val cx = width / 2f
        val cy = height / 2f

        // 角度转弧度：Android 坐标系 Y 轴向下，对应数学坐标系是顺时针，
        // 因此使用 (360 - angle) 进行转换
        val radians = Math.toRadians((360 - angle).toDouble())

        val cos = cos(radians)
        val sin = sin(radians)

        // 为了让 Shader 起点和终点正好触碰到文字边界，避免 CLAMP 导致的起始色块延伸
        // 我们需要找到通过中心点 (cx, cy) 方向向量交于四边矩形的最近距离 t
        val absCos = abs(cos)
        val absSin = abs(sin)

        // 计算从中心点到文字边界的最小 t 值
        val tX = if (absCos < 1e-6) Double.MAX_VALUE else (width / 2.0) / absCos
        val tY = if (absSin < 1e-6) Double.MAX_VALUE else (height / 2.0) / absSin
        val t = min(tX, tY)

        // 计算最终的起点和终点坐标
        val dx = (t * cos).toFloat()
        val dy = (t * sin).toFloat()

        return LinearGradient(
            cx - dx, cy - dy,
            cx + dx, cy + dy,
            startColor, endColor,
            Shader.TileMode.CLAMP
        )
    }

    // 尺寸有效时重建渐变
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width or height would make a zero-length gradient, so the previous shader is kept
        // instead.
        if (w > 0 && h > 0) {
            gradient = createGradient(w, h)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Set on every draw, so the base text drawing uses the latest gradient. A null gradient
        // clears the shader.
        paint.shader = gradient
        super.onDraw(canvas)
    }
}
