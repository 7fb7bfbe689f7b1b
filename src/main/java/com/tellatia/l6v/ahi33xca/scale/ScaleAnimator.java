/*
 * Zooms an ImageView from its own size up to a scale large enough to span the screen diagonal, and
 * later back down. Each direction is one AnimatorSet that drives scaleX and scaleY together. The
 * constructor derives the target scale and the duration from the display size, so both directions
 * last the same time on a given screen. A caller sets a listener, calls startEnlarge, and later
 * startShrink. Only the start of the enlarge and the end of the shrink are forwarded to that
 * listener, and each start method runs at most once per instance.
 */
package com.tellatia.l6v.ahi33xca.scale;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.ResourceUtil;
/**
 * 控件的放大缩小动画效果处理
 *
 */
public class ScaleAnimator {

    /**
     * 放大效果图的原图
     */
    private final ImageView view;

    /**
     * 动画的回调接口，放大和缩小共用一个监听器：放大开始时回调开始，缩小结束时回调结束
     */
    private AnimatorListenerAdapter listener;

    /**
     * 放大动画的速度，每 50 毫秒缩放经过的像素数
     */
    private final int enlargeSpeedPx;

    /**
     * 缩小动画的速度，每 50 毫秒缩放经过的像素数
     */
    private final int shrinkSpeedPx;

    /**
     * 屏幕对角线的长度
     */
    private final int diagonalPx;

    /**
     * 放大的倍数
     */
    private final int maxScale;

    /**
     * 是否开始过放大效果，控制其只能被调用一次
     */
    private boolean started;

    /**
     * 是否开始过缩小效果，控制其只能被调用一次
     */
    private boolean shrinking;

    /**
     * 按需要放大的控件初始化动画效果处理器
     *
     */
    public ScaleAnimator(@NonNull ImageView view) {
        Context innerContext = view.getContext();
        enlargeSpeedPx = ResourceUtil.dpToPx(innerContext, 45.0F);
        shrinkSpeedPx = ResourceUtil.dpToPx(innerContext, 45.0F);
        DisplayMetrics dm = innerContext.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        // The diagonal comes from Pythagoras and is truncated to whole pixels. For example, a
        // 1080x1920 display gives sqrt(4852800), which becomes 2202.
        diagonalPx = (int) Math.sqrt(Math.abs(Math.pow(screenHeight, 2) + Math.pow(screenWidth, 2)));
        // Integer division plus one keeps the scale at 1 or more even on a tiny screen. For
        // example, if dpToPx(10) returns 30, the scale is 2202 / 30 + 1 = 74.
        maxScale = diagonalPx / ResourceUtil.dpToPx(innerContext, 10.0F) + 1;
        this.view = view;
    }

    /**
     * 设置动画进度监听器
     *
     */
    public void setListener(AnimatorListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * 开始放大
     */
    public void startEnlarge() {
        if (started) {
            return;
        }
        started = true;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, maxScale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, maxScale);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        // The duration in milliseconds is the diagonal divided by the distance covered per 50 ms
        // step. With a diagonal of 2202 and a speed of 135 px, 50 * 2202 / 135 gives 815 ms after
        // integer division.
        animatorSet.setDuration(50 * diagonalPx / enlargeSpeedPx);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The view is shown only when the enlarge actually begins, so it can stay hidden
                // until then.
                view.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * 开始缩小
     */
    public void startShrink() {
        // This flag is separate from the enlarge flag, and startEnlarge need not have run first.
        // The shrink always animates from maxScale down to 1, whatever the view's current scale.
        if (shrinking) {
            return;
        }
        shrinking = true;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", maxScale, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", maxScale, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.setDuration(50 * diagonalPx / shrinkSpeedPx);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reaching this point means the whole enlarge-and-shrink cycle is over for the
                // caller, since the enlarge's own end is not forwarded.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animatorSet.start();
    }

}
