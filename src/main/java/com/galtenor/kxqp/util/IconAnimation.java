/*
 * Plays overlay animations over the window's root view while an app is being added. A normal add
 * swaps a placeholder into the grid item and loops a round frame animation until stopNormalAddAnim
 * runs. A recommended add flies the app icon to the screen center and loops a round animation
 * until a result arrives: true flies it back and broadcasts, false calls Callback. Each flow keeps
 * an in-progress flag and a StopAnimationDrawable holder on the shared singleton, and sets
 * AnimationFlag on start and clears it on its stop paths. A result may reach
 * recommendAddAnimSecondStage before the round exists, so it is parked in mPendingRecommendResult.
 */
package com.galtenor.kxqp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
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

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.platforms.AppShortcutGridAdapter;
import com.galtenor.kxqp.util.ResourceUtil;
import com.plugin.core.AnimationFlag;
import com.plugin.core.ResultType;
import com.plugin.core.common.RecommendAppInfo;

public class IconAnimation {
    private static final String TAG = "IconAnimation";
    /**
     * Created on the first getInstance call and returned by every later call, so both flows share
     * this state.
     */
    private static IconAnimation animationUtil;
    /**
     * Set only once the normal add's round animation starts. Stopping it hides the overlay and
     * removes it 500 ms later. stopNormalAddAnim clears it.
     */
    private StopAnimationDrawable mNormalAddSad;
    /**
     * Set when the recommended add's round starts. Its listener is onStopDrawable, so stop(true)
     * plays the fly-back and stop(false) the failure path. It is cleared when either path finishes
     * or by stopRecommendAddAnim.
     */
    private StopAnimationDrawable mRecommendAddSad;
    /**
     * True from the start of normalAddAnimation until stopNormalAddAnim. When the intro ends it
     * decides whether the round loops or the overlay is removed.
     */
    private boolean mNormalAddAnim;
    /**
     * True from the start of the five-argument recommendAddAnim until its tail or failure path
     * ends. While it is false, recommendAddAnimSecondStage does nothing.
     */
    private boolean mRecommendAddAnim;
    /**
     * Null means no result is waiting. The five-argument recommendAddAnim resets it, and it is
     * consumed right after the round drawable starts.
     */
    private Boolean mPendingRecommendResult;


    private IconAnimation() {
    }

    public static IconAnimation getInstance() {
        if (animationUtil == null) {
            synchronized (IconAnimation.class) {
                if (animationUtil == null) {
                    animationUtil = new IconAnimation();
                }
            }
        }
        return animationUtil;
    }

    /**
     * Transparent full-size layer that callers add to the root view, so the animated views can be
     * drawn over any part of the window. Each flow removes it again after it has been hidden for
     * 500 ms.
     */
    private FrameLayout getAnimView(View item) {
        FrameLayout animView = new FrameLayout(item.getContext());
        animView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animView.setBackgroundColor(0);
        return animView;
    }

    /**
     * Returns this for chaining. normalAddAnimation sets it true and stopNormalAddAnim sets it
     * false.
     */
    public IconAnimation normalAddAnim(boolean normalAddAnim) {
        mNormalAddAnim = normalAddAnim;
        return this;
    }

    public boolean normalAddAnim() {
        return mNormalAddAnim;
    }

    /**
     * Only sets the flag; the five-argument overload of the same name starts the animation.
     */
    public void recommendAddAnim(boolean recommendAddAnim) {
        mRecommendAddAnim = recommendAddAnim;
    }

    public boolean recommendAddAnim() {
        return mRecommendAddAnim;
    }

    /**
     * Shrinks icon to nothing over 500 ms while a blank placeholder grows over the item's app
     * icon: 0 to 1.1 in 300 ms, then back to 1 in 100 ms, 400 ms in all. It then fades out over
     * 300 ms and a round frame animation covers the whole item. The round runs until
     * stopNormalAddAnim, and icon, normalIcon and filletIcon swap visibility at that point.
     * itemView must contain R.id.item_app_icon.
     */
    public void normalAddAnimation(Context context, View itemView, View icon, View normalIcon,
                                   View filletIcon) {
        normalAddAnim(true);
        AnimationFlag.setAnimation(true);

        FrameLayout animView = getAnimView(itemView);
        ViewGroup rootView = (ViewGroup) itemView.getRootView();
        rootView.addView(animView);

        // Screen coordinates from getPositionPoint are used as margins in the overlay.
        Point pointIcon = getPositionPoint(itemView.findViewById(R.id.item_app_icon));
        Point pointItem = getPositionPoint(itemView);

        final ImageView instance = new ImageView(context);
        instance.setImageResource(R.drawable.blank_icon);
        float dimension = context.getResources().getDimension(R.dimen.main_app_icon_size);
        // One params object is shared by the placeholder, its support copy and the front image, so
        // all three stack at the same size and spot.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) dimension, (int) dimension);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.leftMargin = pointIcon.x;
        layoutParams.topMargin = pointIcon.y;
        instance.setLayoutParams(layoutParams);
        animView.addView(instance);

        // Kept GONE while its 0 to 1.3 scale runs. It only appears, already at 1.3, when the 400
        // ms set ends.
        final ImageView supportInstance = new ImageView(context);
        supportInstance.setImageResource(R.drawable.blank_icon);
        supportInstance.setLayoutParams(layoutParams);
        supportInstance.setVisibility(View.GONE);
        animView.addView(supportInstance);

        final ImageView iconFront = new ImageView(context);
        iconFront.setImageResource(R.drawable.icon_front);
        iconFront.setLayoutParams(layoutParams);
        iconFront.setVisibility(View.GONE);
        animView.addView(iconFront);


        // Runs on its own, outside the overlay set, and outlasts that set's 400 ms by 100 ms.
        AnimatorSet addAnimatorSet = new AnimatorSet();
        addAnimatorSet.setDuration(500);
        ObjectAnimator disappearAnimatorX = ObjectAnimator.ofFloat(icon, "scaleX", 1f, 0f);
        ObjectAnimator disappearAnimatorY = ObjectAnimator.ofFloat(icon, "scaleY", 1f, 0f);
        addAnimatorSet.play(disappearAnimatorX).with(disappearAnimatorY);
        addAnimatorSet.start();


        final ObjectAnimator bigAnimatorX = ObjectAnimator.ofFloat(instance, "scaleX", 0f, 1.1f);
        final ObjectAnimator bigAnimatorY = ObjectAnimator.ofFloat(instance, "scaleY", 0f, 1.1f);

        final ObjectAnimator smallAnimatorX = ObjectAnimator.ofFloat(instance, "scaleX", 1.1f, 1f);
        final ObjectAnimator smallAnimatorY = ObjectAnimator.ofFloat(instance, "scaleY", 1.1f, 1f);

        final ObjectAnimator supportBigAnimatorX = ObjectAnimator.ofFloat(supportInstance, "scaleX", 0f, 1.3f);
        final ObjectAnimator supportBigAnimatorY = ObjectAnimator.ofFloat(supportInstance, "scaleY", 0f, 1.3f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(bigAnimatorX).with(bigAnimatorY);
        bigAnimatorX.setDuration(300);
        bigAnimatorY.setDuration(300);
        // The settle step waits for bigAnimatorX, so it covers 300 to 400 ms. The support copy's
        // growth starts at 0 with the grow step.
        animatorSet.play(smallAnimatorX).with(smallAnimatorY).after(bigAnimatorX);
        smallAnimatorX.setDuration(100);
        smallAnimatorY.setDuration(100);

        animatorSet.play(supportBigAnimatorX).with(supportBigAnimatorY);
        supportBigAnimatorX.setDuration(100);
        supportBigAnimatorY.setDuration(100);

        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The support copy is revealed at 1.3 behind the front image and then fades with
                // the placeholder, leaving iconFront visible.
                supportInstance.setVisibility(View.VISIBLE);
                supportInstance.invalidate();
                iconFront.setVisibility(View.VISIBLE);
                iconFront.invalidate();

                AnimatorSet animatorSetFade = new AnimatorSet();
                ObjectAnimator drawableFadeObjectAnimator = ObjectAnimator.ofFloat(instance, "alpha", 1f, 0f);
                ObjectAnimator iconFadeObjectAnimator = ObjectAnimator.ofFloat(supportInstance, "alpha", 1f, 0f);
                animatorSetFade.play(drawableFadeObjectAnimator).with(iconFadeObjectAnimator);
                animatorSetFade.setDuration(300);
                animatorSetFade.start();
                animatorSetFade.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ImageView roundView = new ImageView(context);
                        roundView.setImageResource(R.drawable.round);
                        FrameLayout.LayoutParams roundLayoutParams =
                                new FrameLayout.LayoutParams(itemView.getWidth(), itemView.getHeight());
                        roundLayoutParams.gravity = Gravity.LEFT;
                        roundLayoutParams.leftMargin = pointItem.x;
                        roundLayoutParams.topMargin = pointItem.y;
                        roundView.setBackgroundColor(0);
                        roundView.setLayoutParams(roundLayoutParams);
                        animView.addView(roundView);
                        // R.drawable.round must inflate to an AnimationDrawable for this cast to
                        // succeed.
                        AnimationDrawable roundDrawable = (AnimationDrawable) roundView.getDrawable();
                        // If stopNormalAddAnim ran during the roughly 700 ms intro, no round is
                        // kept. The overlay is hidden and removed 500 ms later, and mNormalAddSad
                        // stays null.
                        if (!normalAddAnim()) {
                            animView.setVisibility(View.GONE);
                            animView.postDelayed(() -> {
                                animView.removeAllViews();
                                rootView.removeView(animView);
                            }, 500);
                        } else if (roundDrawable != null) {
                            // The listener ignores the result flag; any stop hides the overlay and
                            // removes it after 500 ms.
                            mNormalAddSad = new StopAnimationDrawable(roundDrawable, stopAnim -> {
                                animView.setVisibility(View.GONE);
                                animView.postDelayed(() -> {
                                    animView.removeAllViews();
                                    rootView.removeView(animView);
                                }, 500);
                            });
                            roundDrawable.start();
                        }

                        // Runs on both branches, so the final icon state is shown even when the
                        // add was stopped early.
                        if (icon != null) {
                            icon.setVisibility(View.GONE);
                        }
                        if (normalIcon != null) {
                            normalIcon.setVisibility(View.VISIBLE);
                        }
                        if (filletIcon != null) {
                            filletIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Ends the waiting round of the current recommended add. true plays the fly-back tail and
     * false runs the failure path. Nothing happens when no recommended add is running; a result
     * given before the round has started is applied when it starts.
     */
    public void recommendAddAnimSecondStage(boolean result){
        if (!recommendAddAnim()) return;
        if (mRecommendAddSad != null) {
            mRecommendAddSad.stop(result);
        } else {
            // A later call before the round starts overwrites an earlier parked result.
            mPendingRecommendResult = result;
        }
    }

    /**
     * The icon is placed at the center of startView's bounds. Over 500 ms it scales to 1.5 and
     * moves to the screen center, while the whole overlay fades in over 1000 ms. A round animation
     * then loops at the center until recommendAddAnimSecondStage or stopRecommendAddAnim supplies
     * a result. On true, recommendAppInfo is removed from
     * AppShortcutGridAdapter.recommendAppInfoList and a done broadcast is sent; on false,
     * callback.onRecommendAddFailed runs.
     */
    public void recommendAddAnim(Context context, View startView, View targetView, RecommendAppInfo recommendAppInfo, Callback callback) {
        recommendAddAnim(true);
        // Clears a result left by an earlier run so it cannot end this run's round.
        mPendingRecommendResult = null;
        AnimationFlag.setAnimation(true);
        final FrameLayout animView = getAnimView(startView);
        ViewGroup rootView = (ViewGroup) startView.getRootView();
        rootView.addView(animView);

        final RelativeLayout appAnimLayout = new RelativeLayout(context);
        appAnimLayout.setBackgroundColor(0);
        animView.addView(appAnimLayout);


        Point position = getPositionPoint(startView);
        // Only this rect's width and height are used for the intro. Its parent-relative edges are
        // reused in the tail to measure how far targetView is from startView.
        RectF rectICon = getBorderRectF(startView);
        float itemWidth = rectICon.right - rectICon.left;
        float itemHeight = rectICon.bottom - rectICon.top;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float phoneWidth = dm.widthPixels;
        final float phoneHeight = dm.heightPixels;
        final float iconW = context.getResources().getDimension(R.dimen.main_app_icon_size);

        FrameLayout.LayoutParams framlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        framlayoutParams.gravity = Gravity.LEFT;
        // Centers the icon inside the item. Example: x 100, item width 200, iconW 120 gives
        // leftMargin 100 + (200 - 120) / 2 = 140.
        framlayoutParams.leftMargin = (int) (position.x + (itemWidth - iconW) / 2);
        framlayoutParams.topMargin = (int) (position.y + (itemHeight - iconW) / 2);
        appAnimLayout.setLayoutParams(framlayoutParams);

        final ImageView imageViewApp = new ImageView(context);
        if (recommendAppInfo != null) {
            AppIconUtil.setUseAppIcon(context, recommendAppInfo, imageViewApp);
        }
        RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams((int) iconW, (int) iconW);
        nParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageViewApp.setLayoutParams(nParams);
        appAnimLayout.addView(imageViewApp);

        AnimationSet aniset = new AnimationSet(true);
        // The six-argument constructor takes the pivot in absolute pixels, so (1, 1) is next to
        // the layout's top-left and the icon grows right and down.
        ScaleAnimation newAnim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, 1f, 1f);
        aniset.setDuration(500);
        aniset.setFillAfter(true);
        aniset.addAnimation(newAnim);

        // Moves the item's center to the screen center. Example: width 1080, x 100, item width 200
        // gives 540 - 200 = 340 px to the right.
        TranslateAnimation translate = new TranslateAnimation(0, phoneWidth / 2 - (position.x + itemWidth / 2), 0, phoneHeight / 2 - (position.y + itemHeight / 2));
        aniset.setDuration(500);
        aniset.setFillAfter(true);
        aniset.addAnimation(translate);

        appAnimLayout.startAnimation(aniset);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        animView.startAnimation(alphaAnimation);

        aniset.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reached when stopRecommendAddAnim ran during the intro, when no round drawable
                // existed to stop. The failure path runs here instead.
                if (!recommendAddAnim()) {
                    onStopDrawable(false);
                    return;
                }
                ImageView roundView = new ImageView(context);
                roundView.setImageResource(R.drawable.round);
                FrameLayout.LayoutParams roundLayoutParams =
                        new FrameLayout.LayoutParams((int) (1.5 * iconW), (int) (1.5 * iconW));
                roundLayoutParams.gravity = Gravity.LEFT;
                roundLayoutParams.leftMargin = (int) (phoneWidth / 2 - (int) (iconW / 2));
                roundLayoutParams.topMargin = (int) (phoneHeight / 2 - (int) (iconW / 2));
                roundView.setBackgroundColor(0);
                roundView.setLayoutParams(roundLayoutParams);
                animView.addView(roundView);
                AnimationDrawable roundDrawable = (AnimationDrawable) roundView.getDrawable();
                if (roundDrawable != null) {
                    mRecommendAddSad = new StopAnimationDrawable(roundDrawable, this::onStopDrawable);
                    roundDrawable.start();
                    // A result that came during the intro stops the round as soon as it starts.
                    if (mPendingRecommendResult != null) {
                        boolean result = mPendingRecommendResult;
                        mPendingRecommendResult = null;
                        mRecommendAddSad.stop(result);
                    }
                }
            }

            // Receives the result passed to StopAnimationDrawable.stop.
            private void onStopDrawable(boolean result) {
                if (result) {
                    // When startView is targetView, the icon flies back to its starting spot but
                    // ends 12.5 dp higher. The tail's start offsets repeat the intro's end
                    // offsets. The new animation replaces the intro's filled-after offset, so
                    // without this the icon would jump.
                    boolean poClick = startView == targetView;
                    AnimationSet tailAnimationSet = new AnimationSet(true);
                    // Same absolute (1, 1) pivot as the intro, so the 1.5 growth is undone in
                    // place.
                    ScaleAnimation tailScaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, 1f, 1f);
                    tailAnimationSet.setDuration(500);
                    tailAnimationSet.setFillAfter(true);
                    tailAnimationSet.addAnimation(tailScaleAnimation);
                    TranslateAnimation tailTranslateAnimation;
                    TranslateAnimation secondTailTranslateAnimation = null;
                    if (poClick) {
                        tailTranslateAnimation = new TranslateAnimation(phoneWidth / 2 - (position.x + itemWidth / 2), 0,
                                phoneHeight / 2 - (position.y + itemHeight / 2), -ResourceUtil.dip2px(context, 12.5f));
                    } else {
                        // The center offset comes from both views' parent-relative rects. Example:
                        // start center x 150 and target center x 450 make the icon end 300 px
                        // right of its start, while targetView slides 300 px left over 400 ms and
                        // stays there.
                        RectF detailRectF = getBorderRectF(targetView);
                        float detailWidth = detailRectF.right - detailRectF.left;
                        float detailHeight = detailRectF.bottom - detailRectF.top;
                        // Fly back to the target view's center while the target view moves toward the start position
                        tailTranslateAnimation = new TranslateAnimation(phoneWidth / 2 - (position.x + itemWidth / 2),
                                detailRectF.right - detailWidth / 2 - (rectICon.right - itemWidth / 2),
                                phoneHeight / 2 - (position.y + itemHeight / 2),
                                detailRectF.bottom - detailHeight / 2 - (rectICon.bottom - itemHeight / 2) - ResourceUtil.dip2px(context, 12.5f));
                        secondTailTranslateAnimation = new TranslateAnimation(0, rectICon.right - itemWidth / 2 - (detailRectF.right - detailWidth / 2),
                                0, rectICon.bottom - itemHeight / 2 - (detailRectF.bottom - detailHeight / 2));
                        secondTailTranslateAnimation.setDuration(400);
                        secondTailTranslateAnimation.setFillAfter(true);
                    }
                    tailAnimationSet.setDuration(500);
                    tailAnimationSet.setFillAfter(true);
                    tailAnimationSet.addAnimation(tailTranslateAnimation);
                    appAnimLayout.startAnimation(tailAnimationSet);
                    if (secondTailTranslateAnimation != null) {
                        targetView.startAnimation(secondTailTranslateAnimation);
                    }
                    tailAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The static list is on the adapter, so this entry is gone for every
                            // later reader of that list.
                            if(AppShortcutGridAdapter.recommendAppInfoList != null) {
                                AppShortcutGridAdapter.recommendAppInfoList.remove(recommendAppInfo);
                            }
                            // The action is built from the app's own package name, and setPackage
                            // limits delivery to that package.
                            Intent intent = new Intent(context.getPackageName() + ".action.dlist");
                            intent.putExtra("type", ResultType.RESULT_TYPE_QUERY_DONE);
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);

                            // Hidden at once and detached 500 ms later, as on every other exit
                            // path.
                            animView.setVisibility(View.GONE);
                            animView.postDelayed(() -> {
                                animView.removeAllViews();
                                rootView.removeView(animView);
                            }, 500);

                            // Clearing the flag makes later recommendAddAnimSecondStage calls
                            // no-ops until the next five-argument recommendAddAnim.
                            mRecommendAddAnim = false;
                            mRecommendAddSad = null;
                            AnimationFlag.setAnimation(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    // The callback runs before the overlay is hidden. targetView is not animated
                    // on this path.
                    callback.onRecommendAddFailed();
                    animView.setVisibility(View.GONE);
                    animView.postDelayed(() -> {
                        animView.removeAllViews();
                        rootView.removeView(animView);
                    }, 500);

                    mRecommendAddAnim = false;
                    mRecommendAddSad = null;
                    AnimationFlag.setAnimation(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * If the round already loops, stopping it removes the overlay. If the intro is still running,
     * clearing the flag makes the intro's end remove the overlay instead.
     */
    public void stopNormalAddAnim() {
        if (!normalAddAnim()) {
            return;
        }
        if (mNormalAddSad != null) {
            mNormalAddSad.stop();
            mNormalAddSad = null;
        }
        normalAddAnim(false);
        AnimationFlag.setAnimation(false);
    }

    /**
     * stop(false) goes to onStopDrawable's failure path, so callback.onRecommendAddFailed runs.
     * During the intro, only the flag is cleared and the intro's end runs that path.
     */
    public void stopRecommendAddAnim() {
        if (!recommendAddAnim()) {
            return;
        }
        if (mRecommendAddSad != null) {
            mRecommendAddSad.stop(false);
            mRecommendAddSad = null;
        }
        mRecommendAddAnim = false;
        AnimationFlag.setAnimation(false);
    }

    /**
     * Ends both flows and clears AnimationFlag even when neither was running.
     */
    public void stopAnimation() {
        LogUtil.d(TAG, "stopAnimation: ");
        stopNormalAddAnim();
        stopRecommendAddAnim();
        AnimationFlag.setAnimation(false);
    }

    /**
     * Edges are relative to the view's parent, unlike getPositionPoint, which is in screen
     * coordinates.
     */
    public RectF getBorderRectF(View view) {
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();
        return new RectF(left, top, right, bottom);
    }

    /**
     * The values are screen coordinates and are only meaningful once the view is laid out.
     */
    public Point getPositionPoint(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new Point(loc[0], loc[1]);
    }


    /**
     * Pairs a looping drawable with the code to run when it is stopped. The drawable's frames stop
     * before the listener runs.
     */
    public static class StopAnimationDrawable {
        final AnimationDrawable drawable;
        final OnAnimationDrawableStopListener listener;

        public StopAnimationDrawable(AnimationDrawable drawable,
                                     OnAnimationDrawableStopListener listener) {
            this.drawable = drawable;
            this.listener = listener;
        }

        /**
         * Equivalent to stop(true).
         */
        public void stop() {
            stop(true);
        }

        /**
         * The listener runs synchronously on the caller's thread with result unchanged.
         */
        public void stop(boolean result) {
            drawable.stop();
            listener.onAnimationDrawableStop(result);
        }
    }

    public interface OnAnimationDrawableStopListener {
        void onAnimationDrawableStop(boolean result);
    }

    /**
     * Called only on the recommended add's failure path.
     */
    public interface Callback {
        void onRecommendAddFailed();
    }
}
