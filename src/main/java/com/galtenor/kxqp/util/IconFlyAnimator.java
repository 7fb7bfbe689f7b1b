/*
 * Plays two overlay animations over the window's root view and lets outside code end them whether
 * or not they have reached their looping stage. The icon-fly path shrinks a source view, pops
 * blank icon images over the target's icon, fades them, then loops a frame animation until
 * cancelIconFly stops it, hiding the overlay and removing it 500 ms later. The recommend path
 * flies a copy of an app icon to screen centre, loops a frame animation there and waits for
 * stopRecommend; success flies it home and broadcasts a list refresh, failure calls the callback.
 * One shared instance holds the flags and stop handles, so an early stop is held in a pending
 * field and applied when the handle is built.
 */
package com.galtenor.kxqp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.core.AppSettings;
import com.app.main.ListBroadcastType;
import com.app.main.Res;
import com.app.main.AppInfo2;
import com.app.main.AppShortcutGridAdapter;

public class IconFlyAnimator {
    /**
     * Set by startIconFlyAnimation and cleared by cancelIconFly; cancelIconFly does nothing while
     * it is false.
     */
    private boolean iconAnimating;
    /**
     * True from startRecommendAnimation until the recommend path ends, on success or failure;
     * stopRecommend ignores calls while it is false.
     */
    private boolean recommending;
    /**
     * Built only when the fade stage ends, so it is null during the first part of the icon fly;
     * cancelIconFly stops it and sets it back to null.
     */
    private DrawableStopHandle drawableHandle;
    /**
     * Exists only while the recommend loop runs; both the success and failure endings set it back
     * to null.
     */
    private DrawableStopHandle recommendHandle;
    /**
     * Records a cancel that arrived before drawableHandle existed, so the loop is stopped as soon
     * as it starts.
     */
    private boolean iconFlyCancelPending;
    /**
     * Boxed so that null means no result yet; holds a stopRecommend result that came before
     * recommendHandle was built.
     */
    private Boolean pendingRecommendResult;
    private static IconFlyAnimator instance;

    private IconFlyAnimator() {
    }

    /**
     * Creates the shared instance on first use; every caller then shares the flags and handles
     * above.
     */
    public static IconFlyAnimator getInstance() {
        if (instance == null) {
            synchronized (IconFlyAnimator.class) {
                if (instance == null) {
                    instance = new IconFlyAnimator();
                }
            }
        }
        return instance;
    }

    /**
     * Full-window transparent layer: each animation adds one to the root view and removes it when
     * it finishes, so the moving images draw above everything else.
     */
    @NonNull
    private FrameLayout createOverlay(View targetView) {
        FrameLayout overlay = new FrameLayout(targetView.getContext());
        ViewGroup.LayoutParams overlayLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(overlayLp);
        overlay.setBackgroundColor(Color.TRANSPARENT);
        return overlay;
    }

    /**
     * Changes only the flag and returns this for chaining; it does not stop any running animation.
     */
    public IconFlyAnimator setIconAnimating(boolean iconAnimating) {
        this.iconAnimating = iconAnimating;
        return this;
    }

    public boolean isIconAnimating() {
        return iconAnimating;
    }

    public boolean isRecommending() {
        return recommending;
    }

    public void startIconFlyAnimation(final Context context, final View targetView,
                                      View animatingView, View showView, View extraShowView) {
        // Clearing the pending-cancel flag keeps a cancel left over from an earlier run from
        // stopping this one at once.
        iconAnimating = true;
        iconFlyCancelPending = false;
        AppSettings.animationRunning = true;
        FrameLayout overlay = createOverlay(targetView);
        ViewGroup rootView = (ViewGroup) targetView.getRootView();
        rootView.addView(overlay);
        // The target view must contain an item_app_icon view; its screen position becomes the
        // margins of the blank icons inside the overlay.
        ImageView targetIcon = targetView.findViewById(Res.AppResources.ViewIds.item_app_icon);
        Point targetIconLocation = getViewLocation(targetIcon);
        Point targetLocation = getViewLocation(targetView);
        ImageView blankIcon = new ImageView(context);
        blankIcon.setImageResource(Res.AppResources.DrawableIds.blank_icon);
        int iconSize = (int) context.getResources().getDimension(Res.AppResources.Dimens.main_app_icon_size);
        // All three images share these params, so they stack exactly over the target icon.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iconSize, iconSize);
        lp.gravity = Gravity.LEFT;
        lp.leftMargin = targetIconLocation.x;
        lp.topMargin = targetIconLocation.y;
        blankIcon.setLayoutParams(lp);
        overlay.addView(blankIcon);
        // The second blank image and the front image stay hidden until the pop stage ends.
        final ImageView blankIcon2 = new ImageView(context);
        blankIcon2.setImageResource(Res.AppResources.DrawableIds.blank_icon);
        blankIcon2.setLayoutParams(lp);
        blankIcon2.setVisibility(View.GONE);
        overlay.addView(blankIcon2);
        final ImageView iconFront = new ImageView(context);
        iconFront.setImageResource(Res.AppResources.DrawableIds.icon_front);
        iconFront.setLayoutParams(lp);
        iconFront.setVisibility(View.GONE);
        overlay.addView(iconFront);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        // The source view shrinks to nothing over 500 ms while the blank icon pops in.
        animatorSet.play(ObjectAnimator.ofFloat(animatingView, "scaleX", 1, 0))
                .with(ObjectAnimator.ofFloat(animatingView, "scaleY", 1, 0));
        animatorSet.start();
        // Timeline: blankIcon grows from 0 to 1.1 in 300 ms, then settles to 1 in 100 ms, 400 ms
        // in all; the 0 to 1.3 scale on blankIcon2 has no ordering, so it runs from time zero for
        // 100 ms while that view is still hidden.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(blankIcon, "scaleX", 0, 1.1f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(blankIcon, "scaleY", 0, 1.1f);
        ObjectAnimator scaleDWonX = ObjectAnimator.ofFloat(blankIcon, "scaleX", 1.1f, 1);
        ObjectAnimator scaleDWonY = ObjectAnimator.ofFloat(blankIcon, "scaleY", 1.1f, 1);
        ObjectAnimator scaleUpXOut = ObjectAnimator.ofFloat(blankIcon2, "scaleX", 0, 1.3f);
        ObjectAnimator scaleUpYOut = ObjectAnimator.ofFloat(blankIcon2, "scaleY", 0, 1.3f);
        AnimatorSet aniSetIcon = new AnimatorSet();
        aniSetIcon.play(scaleUpX).with(scaleUpY);
        scaleUpX.setDuration(300);
        scaleUpY.setDuration(300);
        aniSetIcon.play(scaleDWonX).with(scaleDWonY).after(scaleUpX);
        scaleDWonX.setDuration(100);
        scaleDWonY.setDuration(100);
        aniSetIcon.play(scaleUpXOut).with(scaleUpYOut);
        scaleUpXOut.setDuration(100);
        scaleUpYOut.setDuration(100);
        aniSetIcon.start();
        // Runs once the 400 ms pop ends: it reveals the second blank and the front image, then
        // fades both blank images out over 300 ms.
        aniSetIcon.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                blankIcon2.setVisibility(View.VISIBLE);
                blankIcon2.invalidate();
                iconFront.setVisibility(View.VISIBLE);
                iconFront.invalidate();
                AnimatorSet aniSetFloatView = new AnimatorSet();
                aniSetFloatView.play(ObjectAnimator.ofFloat(blankIcon, "alpha", 1, 0))
                        .with(ObjectAnimator.ofFloat(blankIcon2, "alpha", 1, 0));
                aniSetFloatView.setDuration(300);
                aniSetFloatView.start();
                aniSetFloatView.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The loop image covers the whole target view at its screen position; the
                        // cast below needs the round resource to be a frame animation.
                        ImageView iv = new ImageView(context);
                        iv.setImageResource(Res.AppResources.DrawableIds.round);
                        ViewGroup.LayoutParams ivLp = new FrameLayout.LayoutParams(
                                targetView.getWidth(), targetView.getHeight());
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivLp;
                        params.gravity = Gravity.LEFT;
                        params.leftMargin = targetLocation.x;
                        params.topMargin = targetLocation.y;
                        iv.setBackgroundColor(Color.TRANSPARENT);
                        iv.setLayoutParams(ivLp);
                        overlay.addView(iv);
                        AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
                        if (ad != null) {
                            // The stop callback ignores the success flag: it hides the overlay at
                            // once and detaches it 500 ms later.
                            drawableHandle = new DrawableStopHandle(ad, success -> {
                                overlay.setVisibility(View.GONE);
                                overlay.postDelayed(() -> {
                                    overlay.removeAllViews();
                                    rootView.removeView(overlay);
                                }, 500);
                            });
                            ad.start();
                            // A cancel that came during the pop or fade stages is applied here,
                            // straight after start, so the overlay is removed without looping.
                            if (iconFlyCancelPending) {
                                iconFlyCancelPending = false;
                                drawableHandle.stop();
                                drawableHandle = null;
                            }
                        }
                        // Once the loop begins, the source view is hidden and the replacement
                        // views are shown; a null view is skipped.
                        if (animatingView != null) {
                            animatingView.setVisibility(View.GONE);
                        }
                        if (showView != null) {
                            showView.setVisibility(View.VISIBLE);
                        }
                        if (extraShowView != null) {
                            extraShowView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }


    /**
     * 停止推荐动画，并通知结果
     */
    public void stopRecommend(boolean success) {
        // With no handle yet, the result is stored and replayed when the loop starts; a newer call
        // before then overwrites it.
        if (isRecommending()) {
            if (recommendHandle != null) {
                recommendHandle.stopAndNotify(success);
            } else {
                pendingRecommendResult = success;
            }
        }
    }

    /**
     * rootView is the caller's second view, distinct from rootView2, the window root that holds
     * the overlay; passing targetView as rootView makes the icon fly back to its own place.
     */
    public void startRecommendAnimation(Context context, @NonNull View targetView, @NonNull View rootView,
                                        AppInfo2 appInfo, @NonNull RecommendAddCallback callback) {
        // Clearing the pending result keeps a result left from an earlier run from ending this one
        // immediately.
        recommending = true;
        pendingRecommendResult = null;
        AppSettings.animationRunning = true;
        FrameLayout overlay = createOverlay(targetView);
        ViewGroup rootView2 = (ViewGroup) targetView.getRootView();
        rootView2.addView(overlay);
        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(Color.TRANSPARENT);
        overlay.addView(rl);
        Point targetIconLocation = getViewLocation(targetView); // 根据targetView取的，size有可能变化
        // These are layout bounds relative to the parent; only width, height, right and bottom are
        // used, the last two as differences between targetView and rootView.
        RectF targetRectF = getViewRect(targetView);
        float ivWidth = targetRectF.right - targetRectF.left;
        float ivHeight = targetRectF.bottom - targetRectF.top;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float dstX = dm.widthPixels;
        float dstY = dm.heightPixels;
        float targetIconSize = context.getResources().getDimension(Res.AppResources.Dimens.main_app_icon_size);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.LEFT;
        // Centres the icon-sized box inside the target, e.g. target x 100, width 200, icon size
        // 144 gives leftMargin 100 + 28 = 128.
        lp.leftMargin = (int) (targetIconLocation.x + (ivWidth - targetIconSize) / 2);
        lp.topMargin = (int) (targetIconLocation.y + (ivHeight - targetIconSize) / 2);
        rl.setLayoutParams(lp);
        ImageView iv = new ImageView(context);
        if (appInfo != null) {
            AppIconUtil.showIconFromRecord(context, appInfo, iv);
        }
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams((int) targetIconSize, (int) targetIconSize);
        rlLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iv.setLayoutParams(rlLp);
        rl.addView(iv);
        AnimationSet as = new AnimationSet(true);
        // The six-argument constructor takes the pivot in pixels, so the icon grows from its
        // top-left corner to 1.5 times its size.
        ScaleAnimation sa = new ScaleAnimation(1, 1.5f, 1, 1.5f, 1f, 1f);
        as.setDuration(500);
        as.setFillAfter(true);
        as.addAnimation(sa);
        // Moves the target's centre to the screen centre: for a 1080 px wide screen and a target
        // at x 100 with width 200, dx = 540 − 200 = 340.
        TranslateAnimation ta = new TranslateAnimation(0, dstX / 2 - (targetIconLocation.x + ivWidth / 2),
                0, dstY / 2 - (targetIconLocation.y + ivHeight / 2));
        as.setDuration(500);
        as.setFillAfter(true);
        as.addAnimation(ta);
        rl.startAnimation(as);
        // The overlay fades in over 1000 ms, twice as long as the 500 ms flight.
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(1000);
        overlay.startAnimation(aa);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The loop image is 1.5 times the icon size, with its corner half an icon size up
                // and left of screen centre; e.g. icon 144 gives 216 px at left margin 540 − 72 =
                // 468.
                ImageView iv = new ImageView(context);
                iv.setImageResource(Res.AppResources.DrawableIds.round);
                ViewGroup.LayoutParams ivLp = new FrameLayout.LayoutParams(
                        (int) (targetIconSize * 1.5), (int) (targetIconSize * 1.5));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivLp;
                params.gravity = Gravity.LEFT;
                params.leftMargin = (int) (dstX / 2 - (int) (targetIconSize / 2));
                params.topMargin = (int) (dstY / 2 - (int) (targetIconSize / 2));

                iv.setBackgroundColor(Color.TRANSPARENT);
                iv.setLayoutParams(ivLp);
                overlay.addView(iv);
                // A result given to stopRecommend before this handle exists, during the first 500
                // ms flight, is held and applied once the handle is made.
                AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
                if (ad != null) {
                    // Runs when stopRecommend reaches the handle, directly or through the pending
                    // result; the boolean is the result passed there.
                    recommendHandle = new DrawableStopHandle(ad, AnimationStopCallback -> {
                        boolean updateFailed = !AnimationStopCallback;
                        AnimationSet as = new AnimationSet(true);
                        TranslateAnimation ta;
                        TranslateAnimation moveTa = null;
                        if (!updateFailed) {
                            // The icon flies from screen centre back to its starting offset and
                            // ends 12.5 dp above it.
                            if (targetView == rootView) {
                                ta = new TranslateAnimation(dstX / 2 - (targetIconLocation.x + ivWidth / 2),
                                        0,
                                        dstY / 2 - (targetIconLocation.y + ivHeight / 2),
                                        -DisplayUtil.DensityUtil.dp2px(context, 12.5f));
                            } else {
                                // Otherwise the icon flies to rootView's centre, measured from the
                                // target's centre and ending 12.5 dp higher, while rootView slides
                                // the opposite way over 400 ms onto the target's centre, so the
                                // two appear to swap places.
                                RectF targetHotSeatRectF = getViewRect(rootView);
                                float ivHotSeatWidth = targetHotSeatRectF.right - targetHotSeatRectF.left;
                                float ivHotSeatHeight = targetHotSeatRectF.bottom - targetHotSeatRectF.top;
                                ta = new TranslateAnimation(dstX / 2 - (targetIconLocation.x + ivWidth / 2),
                                        targetHotSeatRectF.right - ivHotSeatWidth / 2 - (targetRectF.right - ivWidth / 2),
                                        dstY / 2 - (targetIconLocation.y + ivHeight / 2),
                                        targetHotSeatRectF.bottom - ivHotSeatHeight / 2 - (targetRectF.bottom - ivHeight / 2) - DisplayUtil.DensityUtil.dp2px(context, 12.5f));
                                moveTa = new TranslateAnimation(0,
                                        targetRectF.right - ivWidth / 2 - (targetHotSeatRectF.right - ivHotSeatWidth / 2),
                                        0,
                                        targetRectF.bottom - ivHeight / 2 - (targetHotSeatRectF.bottom - ivHotSeatHeight / 2));
                                moveTa.setDuration(400);
                                moveTa.setFillAfter(true);
                            }
                            // The icon shrinks from 1.5 back to 1 while it moves, both over 500
                            // ms.
                            ScaleAnimation sa = new ScaleAnimation(1.5f, 1, 1.5f, 1, 1f, 1f);
                            as.setDuration(500);
                            as.setFillAfter(true);
                            as.addAnimation(sa);
                            as.setDuration(500);
                            as.setFillAfter(true);
                            as.addAnimation(ta);
                            rl.startAnimation(as);
                            if (moveTa != null) {
                                rootView.startAnimation(moveTa);
                            }
                            as.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // On landing, the app is removed from the shared
                                    // recommendation list, and a broadcast with type RECOMMEND_APP
                                    // on action package name + ".action.dlist" asks receivers to
                                    // refresh; then the overlay is removed and all recommend state
                                    // is cleared.
                                    if (AppShortcutGridAdapter.recommendAppInfoList != null) {
                                        AppShortcutGridAdapter.recommendAppInfoList.remove(appInfo);
                                    }
                                    Intent intent = new Intent(context.getPackageName() + ".action.dlist");
                                    intent.putExtra("type", ListBroadcastType.RECOMMEND_APP);
                                    context.sendBroadcast(intent);
                                    overlay.setVisibility(View.GONE);
                                    overlay.postDelayed(() -> {
                                        overlay.removeAllViews();
                                        rootView2.removeView(overlay);
                                    }, 500);
                                    recommending = false;
                                    recommendHandle = null;
                                    AppSettings.animationRunning = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        } else {
                            // On failure the fly-back is skipped: the caller is told, the overlay
                            // is removed and the same state is cleared as on success.
                            callback.onRecommendAddFailed();
                            overlay.setVisibility(View.GONE);
                            overlay.postDelayed(() -> {
                                overlay.removeAllViews();
                                rootView2.removeView(overlay);
                            }, 500);
                            recommending = false;
                            recommendHandle = null;
                            AppSettings.animationRunning = false;
                        }
                    });
                    ad.start();
                    // Replays a result that stopRecommend stored during the 500 ms flight, right
                    // after the loop starts.
                    if (pendingRecommendResult != null) {
                        boolean result = pendingRecommendResult;
                        pendingRecommendResult = null;
                        recommendHandle.stopAndNotify(result);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * The flags are cleared at once even when only the pending flag could be set; the overlay then
     * stays until the fade stage ends and the pending stop runs.
     */
    public void cancelIconFly() {
        if (isIconAnimating()) {
            if (drawableHandle != null) {
                drawableHandle.stop();
                drawableHandle = null;
            } else {
                iconFlyCancelPending = true;
            }
            setIconAnimating(false);
            AppSettings.animationRunning = false;
        }
    }

    /**
     * Bounds in the parent's coordinates, not on screen.
     */
    public RectF getViewRect(@NonNull View view) {
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Absolute screen coordinates, used as margins inside the full-window overlay.
     */
    public Point getViewLocation(@NonNull View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * success is false only when stopRecommend passes false; the icon-fly callback ignores it.
     */
    public interface AnimationStopCallback {
        void onAnimationDrawableStop(boolean success);
    }

    /**
     * Called only when the recommend result is false, before the overlay is removed.
     */
    public interface RecommendAddCallback {
        void onRecommendAddFailed();
    }

    /**
     * Pairs a running frame animation with what to do once it stops.
     */
    public static class DrawableStopHandle {
        /**
         * 正在使用的动画对象
         */
        final AnimationDrawable drawable;
        /**
         * 回调
         */
        final AnimationStopCallback callback;

        public DrawableStopHandle(@NonNull AnimationDrawable drawable, @NonNull AnimationStopCallback callback) {
            this.drawable = drawable;
            this.callback = callback;
        }
        /**
         * A plain stop always reports success.
         */
        public void stop() {
            this.stopAndNotify(true);
        }

        /**
         * 停止动画，并执行回调
         *
         * @param success 是否成功
         */
        public void stopAndNotify(boolean success) {
            // The frames stop before the callback runs, so the callback can hide or detach the
            // view that draws them.
            drawable.stop();
            callback.onAnimationDrawableStop(success);
        }
    }
}
