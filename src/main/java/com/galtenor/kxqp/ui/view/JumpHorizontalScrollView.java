package com.galtenor.kxqp.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class JumpHorizontalScrollView extends HorizontalScrollView {

    /**
     * Always false: both constructors set it and it is final.
     */
    private final boolean jumping;

    public JumpHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        jumping = false;
    }

    public JumpHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        jumping = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch scrolling is disabled; the view only scrolls through animation.
        return false;
    }

    /**
     * Scroll to the given left and top in 300 milliseconds.
     *
     * @param x Left in pixels.
     * @param y Top in pixels.
     */
    public void jumpTo(final int x, final int y) {
        animateTo(x, y, 300);
    }

    /**
     * Scroll to the given left and top in given duration.
     *
     * @param x Left in pixels.
     * @param y Top in pixels.
     * @param millis Duration of the animation in milliseconds.
     */
    public void animateTo(final int x, final int y, final long millis) {
        // Each animator starts from the current scroll position, and HorizontalScrollView.scrollTo
        // clamps targets to the content.
        final ObjectAnimator scrollAnimatorX = ObjectAnimator.ofInt(this, "scrollX", x);
        final ObjectAnimator scrollAnimatorY = ObjectAnimator.ofInt(this, "scrollY", y);
        final AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration replaces both children's durations. A negative value throws
        // IllegalArgumentException.
        animatorSet.setDuration(millis);
        animatorSet.playTogether(new Animator[] { scrollAnimatorX, scrollAnimatorY });
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        // Earlier running animations are not cancelled, so overlapping calls both write scrollX
        // and scrollY each frame.
        animatorSet.start();
    }
}
