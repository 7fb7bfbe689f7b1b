/*
 * Shows a looping hand animation in an overlay window that alternates between two on-screen views.
 * show records both positions, builds the window parameters and the animation, then scrolls the
 * given AnimatedScrollView; when that scroll's finish callback fires, showAtScroll adds the hand
 * window and starts the animation. After every animation loop the onFinished override moves the
 * hand to the other position, using state to alternate. Once showing turns false, the next loop
 * end removes the window. A single shared instance holds all of this, so overlapping show calls
 * overwrite the same fields.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ads.vip.FrameAnimationDrawable;
import com.galtenor.kxqp.top.R;
import com.tellatia.l6v.dragsort.AnimatedScrollView;

import app.applist.AppEditState;

public class HandGuideHelper {
    /**
     * Created lazily by getInstance using a double-checked lock on the class.
     */
    private static HandGuideHelper instance;
    FrameAnimationDrawable animator;
    /**
     * Set only when show is called with a null source.
     */
    boolean targetMissing = false;
    /**
     * How far the scroll view moved during show's scroll; subtracted from each y so the hand
     * follows content that scrolled up.
     */
    int scrollOffset;
    AnimatedScrollView scrollView;
    /**
     * 1 means the next loop end moves the hand to the target, 3 means it moves it back to the
     * source; other values match no case in onFinished.
     */
    int state = 1;

    private boolean showing;

    private HandGuideHelper() {
    }

    public static HandGuideHelper getInstance() {
        if (instance == null) {
            synchronized (HandGuideHelper.class) {
                if (instance == null) {
                    instance = new HandGuideHelper();
                }
            }
        }
        return instance;
    }

    private void showAtScroll(AnimatedScrollView scroll, int startScrollY, final WindowManager.LayoutParams params, final int x, final int y, final WindowManager windowManager, final ImageView handView, boolean finished) {
        // Adds the window only once the scroll reports it finished, and only if reset has not
        // dropped the animator in the meantime.
        if (!finished || animator == null) {
            return;
        }
        // Example: scrollY going from 100 to 400 gives an offset of 300, so a source captured at y
        // = 520 is shown at 220.
        scrollOffset = scroll.getScrollY() - startScrollY;
        params.x = x;
        params.y = y - scrollOffset;
        windowManager.addView(handView, params);
        animator.start();
    }

    /**
     * Clearing showing is what onFinished checks to tear the window down; dropping the animator
     * also makes a pending showAtScroll return early.
     */
    public void reset() {
        setShowing(false);
        if (animator != null) {
            animator.stop();
            animator = null;
        }
        AppEditState.setAddAnim(false);
        AppEditState.setSelectAdd(false);
        scrollOffset = 0;
        state = 1;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(Context context, View source, View target, AnimatedScrollView scroll) {
        targetMissing = false;
        // A null source returns before any window exists and leaves state at 3.
        if (source == null) {
            targetMissing = true;
            state = 3;
            return;
        }
        setShowing(true);
        scrollView = scroll;

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        final ImageView handView = new ImageView(context);
        int[] location = new int[2];
        final int startX;
        final int startY;
        if (!targetMissing) {
            source.getLocationOnScreen(location);
            // Anchor points sit a quarter of the way into each view. Example: a source at screen
            // (100, 200) that is 80 px wide and tall gives (120, 220).
            startX = location[0] + (source.getRight() - source.getLeft()) / 4;
            startY = location[1] + (source.getBottom() - source.getTop()) / 4;
        } else {
            startX = 0;
            startY = 0;
        }
        target.getLocationOnScreen(location);
        final int endX = location[0] + (target.getRight() - target.getLeft()) / 4;
        final int endY = location[1] + (target.getBottom() - target.getTop()) / 4;
        // The cast applies before the doubling, so a 30.5 px dimension yields a 60 px square.
        layoutParams.height = layoutParams.width = (int) context.getResources().getDimension(R.dimen.open_app_gear_size) * 2;
        // Not touchable and not focusable, so touches and key input reach the windows below
        // instead of the overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        animator = new FrameAnimationDrawable((AnimationDrawable) context.getResources().getDrawable(R.drawable.hand_click)) {
            // Moves the hand between the source and target positions after each animation loop
            @Override
            public void onFinished() {
                if (HandGuideHelper.this.isShowing()) {
                    switch (HandGuideHelper.this.state) {
                        case 1:
                            stop();
                            layoutParams.x = endX;
                            layoutParams.y = endY - HandGuideHelper.this.scrollOffset;
                            windowManager.updateViewLayout(handView, layoutParams);

                            HandGuideHelper.this.state = 3;
                            start();
                            break;
                        case 3:
                            stop();
                            layoutParams.x = startX;
                            layoutParams.y = startY - HandGuideHelper.this.scrollOffset;
                            windowManager.updateViewLayout(handView, layoutParams);

                            HandGuideHelper.this.state = 1;
                            start();
                            break;
                    }
                } else {
                    // Fields return to their initial values, and the view is hidden at once but
                    // removed from the window manager 500 ms later through the view's post queue.
                    stop();
                    HandGuideHelper.this.setShowing(false);
                    HandGuideHelper.this.scrollOffset = 0;
                    HandGuideHelper.this.state = 1;
                    handView.setVisibility(View.GONE);
                    handView.postDelayed(() -> removeHand(windowManager, handView), 500);
                }
            }

            private static void removeHand(WindowManager windowManager, ImageView handView) {
                windowManager.removeView(handView);
            }
        };
        handView.setBackgroundDrawable(animator);
        // Captured before scrolling so showAtScroll can measure the scroll distance.
        int scrollY = scroll.getScrollY();
        scroll.setAnimationFinish(finished -> showAtScroll(scroll, scrollY, layoutParams, startX, startY, windowManager, handView, finished));
        // The hand appears only after this scroll's finish callback runs, not when show returns.
        scroll.animateScrollTo(0, scroll.getBottom() * 2);
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
