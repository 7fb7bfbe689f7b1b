/*
 * Shows an animated hand in its own overlay window as a guide, moving it back and forth between
 * two views; one lazily created instance holds the state. show works out a screen point inside
 * each view, builds the window parameters and a HandClickAnimation, then scrolls the
 * ScrollAnimView. When that scroll reports it has finished, showGuideAfterAnimation adds the hand
 * window and starts the animation. Each animation step moves the hand to the other point, raised
 * by the scroll distance. Once showing turns false, the next step hides the window and removes it.
 * reset tears everything down at once and clears the LaunchState flags.
 */
package com.galtenor.app.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galtenor.kxqp.top.R$dimen;
import com.galtenor.kxqp.top.R$drawable;
import com.app.ui.widget.ScrollAnimView;

import launch.LaunchState;

import anim.HandClickAnimation;

public class FloatGuideManager {
    private static FloatGuideManager instance;

    /**
     * How far the scroll view moved during its animation; it is subtracted from every hand y so
     * that the hand follows the scrolled content.
     */
    int scrollOffset;

    HandClickAnimation handAnimation;

    /**
     * Selects the point the next step moves to: 1 moves to the end point on the second view, and 3
     * moves to the start point on the first view.
     */
    int state = 1;

    private boolean showing;

    ScrollAnimView scrollView;

    /**
     * Set when show receives no first view; show then returns without displaying anything.
     */
    boolean noTargetView = false;

    WindowManager handWindowManager;

    ImageView handView;

    /**
     * The instance is created on the first call, inside the class lock.
     */
    public static FloatGuideManager getInstance() {
        if (instance == null)
            synchronized (FloatGuideManager.class) {
                if (instance == null)
                    instance = new FloatGuideManager();
            }
        return instance;
    }

    private FloatGuideManager() {

    }



    private void showGuideAfterAnimation(ScrollAnimView scrollView, int orginScrollY, WindowManager.LayoutParams guideLayoutParams, int fixedX, int fixedY, WindowManager wm, ImageView iv_hand, boolean isFinish) {
        // Acts only when the scroll reports it has finished and reset has not cleared
        // handAnimation in the meantime.
        if (isFinish && this.handAnimation != null) {
            // Example: if the view started at scrollY 100 and ended at 400, the offset is 300, so
            // a point at screen y 900 is drawn at 600.
            this.scrollOffset = scrollView.getScrollY() - orginScrollY;
            guideLayoutParams.x = fixedX;
            guideLayoutParams.y = fixedY - this.scrollOffset;
            wm.addView(iv_hand, guideLayoutParams);
            this.handWindowManager = wm;
            this.handView = iv_hand;
            this.handAnimation.start();
        }
    }

	public boolean isShowing() {
        return this.showing;
    }

    public void show(Context context, View oneClickCleanView, View settingPortion, final ScrollAnimView animView) {
        noTargetView = false;
        View target = settingPortion;
        View handTarget = oneClickCleanView;
        // With no first view, state is set to 3 and nothing is shown; the showing flag is left as
        // it was.
        if (oneClickCleanView == null) {
            noTargetView = true;
            state = 3;
            return;
        }
        setShowing(true);

        scrollView = animView;

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        final ImageView iv_hand = new ImageView(context);
        int[] point = new int[2];
        final int fixedX;
        final int fixedY;
        if (!noTargetView) {
            handTarget.getLocationOnScreen(point);
            // Takes a point a quarter of the width and height in from the view's on-screen corner;
            // a view at (40, 200) that is 200 by 80 gives (90, 220).
            fixedX = point[0] + (handTarget.getRight() - handTarget.getLeft()) / 4;
            fixedY = point[1] + (handTarget.getBottom() - handTarget.getTop()) / 4;
        } else {
            fixedX = 0;
            fixedY = 0;
        }
        target.getLocationOnScreen(point);
        final int endX = point[0] + (target.getRight() - target.getLeft()) / 4;
        final int endY = point[1] + (target.getBottom() - target.getTop()) / 4;
        // The window is square, twice the open_app_gear_size dimension on each side.
        layoutParams.height = layoutParams.width
                = (int) context.getResources().getDimension(R$dimen.open_app_gear_size) * 2;
        // Being neither touchable nor focusable, the overlay lets touches and key input reach the
        // views beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        final AnimationDrawable ad = (AnimationDrawable) context.getResources().getDrawable(R$drawable.hand_click);
        handAnimation = new HandClickAnimation(ad) {
            // Removes the view only if it is still attached, because WindowManager.removeView
            // throws for a view that is not attached, for example one that reset has already
            // removed.
            private static void removeHandView(WindowManager wm, ImageView iv_hand) {
                if (iv_hand.isAttachedToWindow()) {
                    wm.removeView(iv_hand);
                }
            }

            @Override
            public void onHandStep() {

                // Each step stops the animation, moves the window to the other point, flips state
                // and restarts, so the hand alternates between the two views.
                if (isShowing()) {
                    // Moves the hand back and forth between the two target views.
                    switch (state) {
                        case 1:
                            stop();
                            layoutParams.x = endX;
                            layoutParams.y = endY - scrollOffset;
                            wm.updateViewLayout(iv_hand, layoutParams);
                            state = 3;
                            start();
                            break;
                        case 3:
                            stop();
                            layoutParams.x = fixedX;
                            layoutParams.y = fixedY - scrollOffset;
                            wm.updateViewLayout(iv_hand, layoutParams);
                            state = 1;
                            start();
                            break;
                    }
                } else {
                    // Once showing is false, this step hides the hand, resets offset and state for
                    // the next show, and removes the window half a second later.
                    stop();
                    setShowing(false);
                    scrollOffset = 0;
                    state = 1;
                    iv_hand.setVisibility(View.GONE);
                    iv_hand.postDelayed(() -> removeHandView(wm, iv_hand), 500);
                }
            }
        };


        iv_hand.setBackgroundDrawable(handAnimation);
        // oldY is read before the scroll starts, so the offset measures only this animation's
        // movement.
        int oldY = animView.getScrollY();
        animView.setAnimationFinish(finish -> showGuideAfterAnimation(animView, oldY, layoutParams, fixedX, fixedY, wm, iv_hand, finish));
        // Starts the scroll; the finish callback registered just above is what adds the hand
        // window.
        animView.animateScrollTo(0, animView.getBottom() * 2);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * The hand window is removed here if it is still attached, because the stopped animation no
     * longer reaches the onHandStep branch that sees showing as false.
     */
    public void reset() {
        // Clearing handAnimation makes any scroll-finish callback that arrives later skip
        // showGuideAfterAnimation.
        setShowing(false);
        if (handAnimation != null) {
            handAnimation.stop();
            handAnimation = null;
        }
        if (handView != null && handView.isAttachedToWindow()) {
            handWindowManager.removeView(handView);
        }
        handView = null;
        handWindowManager = null;
        LaunchState.setLaunchFlag(false);
        LaunchState.setLaunchPending(false);
        scrollOffset = 0;
        state = 1;
    }
}
