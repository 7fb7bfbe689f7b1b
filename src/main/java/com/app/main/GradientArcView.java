/*
 * Draws a radial-gradient disc centred on the bottom-left corner, with two wedge-clipped circles
 * drawn before it. The wedges' edges are set by angle. draw renders both wedges with clipPaint,
 * then builds the gradient shader once from the measured width and arcRadius and draws the disc
 * over them. The point (0, measuredWidth) is used as the bottom-left corner, so the view is
 * treated as a square whose side is its measured width. Nothing is drawn unless animator is set
 * and the view has a measured width. clipPath and shader are reused across frames.
 */
package com.app.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变弧形view
 */

public class GradientArcView extends View {

    private Path clipPath;
    private Shader shader;
    private ValueAnimator animator;
    private Paint clipPaint;
    private Paint gradientPaint;

    //楔形镂空的角度
    int angle;
    //弧线半径
    int arcRadius;
    //第一层镂空圆圈的半径
    private float firstClipRadius;
    //第二层镂空圆圈的半径
    private float secondClipRadius;

    int[] gradientColors = {Color.parseColor("#0284df"), Color.parseColor("#3352c3")};

    public GradientArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A software layer is used because Canvas.clipPath with an arbitrary path is
        // hardware-accelerated only from API 18.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (animator != null && getMeasuredWidth() > 0) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // 我们主要靠下面两个函数切出那个楔形形状的镂空
            drawFirstWedge(canvas);
            drawSecondWedge(canvas);

            if (shader == null) {
                // The shader is created only while it is null. Later changes to arcRadius or the
                // view size have no effect until shader is cleared again.
                shader = new RadialGradient(0, getMeasuredWidth(), arcRadius, gradientColors, null, Shader.TileMode.CLAMP);
                gradientPaint.setShader(shader);
            }

            canvas.drawCircle(0, getWidth(), arcRadius, gradientPaint);
        }
    }

    /**
     * 切出压在渐变圆弧上面第一层楔形镂空
     */
    private void drawFirstWedge(Canvas canvas) {
        canvas.save();

        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        // The first wedge runs from the bottom-left corner up the left edge and along the top, and
        // is bounded by a line angle degrees off vertical. Example: angle 30 and width 300 give
        // radian = 60°, so the top point is at x = 300 / tan 60° ≈ 173.
        clipPath.moveTo(0, getMeasuredWidth());
        clipPath.lineTo(0, 0);
        float radian = (float) Math.toRadians(90 - angle);
        // At 45° or more the boundary line leaves through the right edge, so the path turns the
        // top-right corner first. Example: angle 60 and width 300 end at (300, 300 − 300·tan 30° ≈
        // 127).
        if (angle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - (getMeasuredWidth() * Math.tan(radian))));
        } else if (angle < 45) {
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(radian)), 0);
        }
        clipPath.close();
        canvas.clipPath(clipPath);
        // Only the part of the circle inside the wedge is painted. restore removes the clip so the
        // second wedge starts unclipped.
        canvas.drawCircle(0, getMeasuredWidth(), firstClipRadius, clipPaint);

        canvas.restore();
    }

    /**
     * 切出压在渐变圆弧上面第二层楔形镂空
     */
    private void drawSecondWedge(Canvas canvas) {
        canvas.save();

        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }
        // The second wedge runs from the bottom edge up to a line angle degrees above horizontal,
        // mirroring the first about the diagonal. Example: angle 30 and width 300 reach (300, 300
        // − 173 = 127).
        clipPath.moveTo(0, getMeasuredWidth());
        clipPath.lineTo(getMeasuredWidth(), getMeasuredWidth());
        float radian = (float) Math.toRadians(angle);
        // At 45° or more the line meets the top edge at x = width / tan(angle) instead of the
        // right edge.
        if (angle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(radian)), 0);
        } else if (angle < 45) {
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - (getMeasuredWidth() * Math.tan(radian))));
        }
        clipPath.close();
        canvas.clipPath(clipPath);
        canvas.drawCircle(0, getMeasuredWidth(), secondClipRadius, clipPaint);

        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator and shader are dropped only when the animator is still running at detach.
        if (animator != null && animator.isRunning()) {
            animator.end();
            animator = null;
            shader = null;
        }
    }

}
