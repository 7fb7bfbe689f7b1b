/*
 * Draws one opaque filled circle centred on the screen and animates its radius to cover or uncover
 * the view. startExpandAnimation grows the radius linearly from 0 to maxRadius and reports the
 * start to the listener. startShrinkAnimation does the reverse and reports when it ends. Each
 * animation frame writes radius and invalidates, and onDraw then paints the circle at that radius.
 */
package com.app.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.app.main.vip.StartAnimationListener;
import com.galtenor.kxqp.util.DensityUtil;

public class CircleRippleView  extends View {
    private final Paint paint;
    private float radius = 0f;
    /**
     * Centre and maximum radius come from the display size, not the view's bounds. The circle is
     * therefore centred on the screen even if the view is smaller or offset.
     */
    private final int centerX;
    private final int centerY;
    private final int maxRadius;
    /**
     * Speeds are in pixels per 50 ms: the durations below are maxRadius * 50 / speed, so the
     * radius changes by that many pixels every 50 ms.
     */
    private final int expandSpeed;
    private final int shrinkSpeed;
    private StartAnimationListener animationListener;

    public CircleRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        expandSpeed = DensityUtil.dpToPx(context, 45);
        shrinkSpeed = DensityUtil.dpToPx(context, 45);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#49638f"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0xff);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        centerX = width / 2;
        centerY = height / 2;
        // This is the full screen diagonal, twice the distance from the centre to a corner, so the
        // circle already covers the screen half way through. For example, 1080x1920 gives
        // sqrt(4852800), which truncates to 2202.
        maxRadius = (int) Math.sqrt(Math.abs(Math.pow(height, 2) + Math.pow(width, 2)));
    }

    public void setStartAnimationLister(StartAnimationListener listener) {
        animationListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void startExpandAnimation() {
        ExpandAnimation animation = new ExpandAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Integer math in milliseconds. With maxRadius 2202 and dpToPx(45) giving 135 px, 2202 *
        // 50 / 135 is 815 ms.
        animation.setDuration(maxRadius * 50 / expandSpeed);
        startAnimation(animation);
    }

    public void startShrinkAnimation() {
        ShrinkAnimation animation = new ShrinkAnimation();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the shrink reports completion, and only the expand reports its start.
                if (animationListener != null) {
                    animationListener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(maxRadius * 50 / shrinkSpeed);
        startAnimation(animation);
    }

    class ShrinkAnimation extends Animation {
        public ShrinkAnimation() {

        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Linear interpolation keeps the radius proportional to elapsed time, which matches
            // the duration derived from the speed.
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // interpolatedTime runs from 0 to 1, so the radius falls from maxRadius to 0.
            // invalidate makes onDraw repaint at each new value.
            radius = maxRadius * (1f - interpolatedTime);
            invalidate();
        }
    }

    class ExpandAnimation extends Animation {
        public ExpandAnimation() {
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Grows the radius from 0 at the start to maxRadius at the end.
            radius = maxRadius * (interpolatedTime);
            invalidate();
        }
    }
}
