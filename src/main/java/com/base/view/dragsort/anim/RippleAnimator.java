package com.base.view.dragsort.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * The ripple behind the launch dialog's icon: the view grows and fades, over and over, from
 * {@link #start()} until {@link #finish()}, which ends it and tells the listeners.
 */
public class RippleAnimator {
    private final AnimatorSet animatorSet = new AnimatorSet();

    public RippleAnimator(View rippleView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(rippleView, View.SCALE_X, 0.6f, 1.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rippleView, View.SCALE_Y, 0.6f, 1.2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rippleView, View.ALPHA, 1f, 0f);
        for (ObjectAnimator animator : new ObjectAnimator[]{scaleX, scaleY, alpha}) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(1200);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
    }

    public void start() {
        animatorSet.start();
    }

    /** Ends the ripple; a ripple that never started is started first, so the listeners still hear the end. */
    public void finish() {
        if (!animatorSet.isStarted()) {
            animatorSet.start();
        }
        animatorSet.end();
    }
}
