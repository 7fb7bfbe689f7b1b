/*
 * Shows a full-screen dialog that animates one package's icon with three effects: a 300 ms
 * scale-and-fade intro, three expanding ovals on a one-second loop, and a random horizontal shake
 * of the icon row. show builds the dialog once, using createView to inflate the layout and measure
 * the display, and then calls playAnimation, which resets state and starts all three animations.
 * Closing is gated by two flags: animationEnded is set when the intro finishes, and
 * dismissRequested is set by requestDismiss. tryDismiss stops the animators, hides the view and
 * dismisses the dialog only when both are true, so whichever event comes last does the close.
 */
package com.app.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.DensityUtil;
import com.ads.device.DeviceInfo;
import com.app.main.res.AppResources;

import java.util.ArrayList;
import java.util.Random;

public class AddGameAnimDialog {
    Dialog dialog;
    private Context context;
    private View rootView;
    private GradientArcView holeGifView;
    private View bottomView;
    private View topView;
    private View iconLayout;
    /**
     * Filled by createView from the default display; show reads its width and height right after
     * calling createView, so that order matters.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    ValueAnimator progressAnimator;
    private ValueAnimator diffuseAnimator;
    /**
     * 600,000 ms, or ten minutes, for the shake animator.
     */
    private long progressDuration = 60 * 10000;
    private long shortDuration = 500;
    private long fadeDuration = 500;
    private boolean dismissRequested;
    private boolean animationEnded;
    /**
     * True from playAnimation until tryDismiss completes.
     */
    public boolean showing = false;
    private ArrayList<View> pendingViews = new ArrayList<>();
    private View diffuseView1;
    private View diffuseView2;
    private View diffuseView3;


    /**
     * Inflates on the first call and returns the cached root afterwards, so the context and
     * display metrics are captured only once.
     */
    public View createView(Context context) {
        if (rootView != null) {
            return rootView;
        }
        this.context = context;
        rootView = ResourceUtil.inflateLayout(context, AppResources.LayoutIds.ly_addgame_add);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(displayMetrics);
        holeGifView = rootView.findViewById(AppResources.ViewIds.hole_gif);
        bottomView = rootView.findViewById(AppResources.ViewIds.btm);
        topView = rootView.findViewById(AppResources.ViewIds.top);
        iconLayout = rootView.findViewById(AppResources.ViewIds.ll_icon);

        // Registering a listener makes the root clickable, so taps on it are absorbed; the handler
        // does nothing.
        rootView.setOnClickListener((v) -> onRootClick(v));

        return rootView;
    }


    public void playAnimation(Context context, String packageName) {
        showing = true;

        holeGifView.setVisibility(View.GONE);
        topView.setBackgroundResource(AppResources.DrawableIds.illustration_transform_top);
        bottomView.setBackgroundResource(AppResources.DrawableIds.illustration_transform_btm);

        AppIconUtil.showIconByPath(context, null, packageName,
                (ImageView) rootView.findViewById(AppResources.ViewIds.icon));

        // The flags are reset before the old animators are cancelled. Cancelling a running
        // progress animator fires its end listener, which calls tryDismiss, and with both flags
        // false that call returns without closing the new run.
        dismissRequested = false;
        animationEnded = false;

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (diffuseAnimator != null) {
            diffuseAnimator.cancel();
        }
        // A fresh animator is made for each run, so the listeners added in startProgressAnim and
        // startDiffuseAnim are attached once per instance instead of piling up.
        progressAnimator = ValueAnimator.ofInt(0, 100)
                .setDuration(progressDuration);

        diffuseAnimator = ValueAnimator.ofFloat(0, 2)
                .setDuration(1000);

        rootView.setVisibility(View.VISIBLE);
        startIllustrationAnim();
        Versioning.setBackground(iconLayout.findViewById(AppResources.ViewIds.iv_front), null);
        iconLayout.findViewById(AppResources.ViewIds.iv_front).clearAnimation();
        startProgressAnim(iconLayout);
    }

    private void startIllustrationAnim() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The intro is one gate for dismissal; a requestDismiss that arrived earlier is
                // completed here.
                animationEnded = true;
                tryDismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        View contentView = rootView.findViewById(AppResources.ViewIds.rl_illstration);
        contentView.clearAnimation();
        contentView.startAnimation(animationSet);
    }

    private void startProgressAnim(View iconlayout) {
        startDiffuseAnim();

        if (progressAnimator == null) {
            return;
        }

        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Dropping the reference makes a later tryDismiss skip ending it. Reaching the end
                // after ten minutes closes the dialog only if a dismiss was already requested.
                progressAnimator = null;
                tryDismiss();
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();
            int shareWidth = DensityUtil.getDimensionByName(context, "shareW");

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();
                // Shakes only while the integer progress is even, so the icon alternates between
                // stretches of jitter and stretches holding its last offset. The offset lies
                // within half a shareWidth either side: with shareWidth 20 it falls between -10
                // and just under 10 pixels.
                if (curValue % 2 == 0) {
                    iconlayout.setTranslationX((random.nextFloat() - 0.5f) * shareWidth);
                }
            }
        });

        progressAnimator.start();
    }

    private void startDiffuseAnim() {
        if (diffuseAnimator == null) {
            return;
        }

        diffuseView1 = rootView.findViewById(AppResources.ViewIds.diffus_ovel1);
        diffuseView2 = rootView.findViewById(AppResources.ViewIds.diffus_ovel2);
        diffuseView3 = rootView.findViewById(AppResources.ViewIds.diffus_ovel3);
        diffuseView1.setBackgroundResource(AppResources.DrawableIds.diffus_ovel);
        diffuseView2.setBackgroundResource(AppResources.DrawableIds.diffus_ovel);
        diffuseView3.setBackgroundResource(AppResources.DrawableIds.diffus_ovel);
        diffuseView1.setVisibility(View.VISIBLE);
        diffuseView2.setVisibility(View.VISIBLE);
        diffuseView3.setVisibility(View.VISIBLE);

        diffuseAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Sixty repeats after the first pass give 61 one-second cycles, after which the ovals keep
        // their last frame until stopDiffuseAnim hides them.
        diffuseAnimator.setRepeatCount(60);
        diffuseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float value;
            float nextValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (float) animation.getAnimatedValue();
                // 三个椭圆依次错开 0.5 进行扩散
                if (value >= 0 && value <= 1) {
                    animateView(diffuseView1, value);
                }
                // At value 1.25 the first oval is skipped and keeps its last state, the second is
                // driven with 0.75 and the third with 0.25.
                if (value >= 0.5 && value <= 1.5) {
                    nextValue = value - 0.5f;
                    animateView(diffuseView2, nextValue);
                }
                if (value >= 1.0 && value <= 2) {
                    nextValue = value - 1.0f;
                    animateView(diffuseView3, nextValue);
                }
            }

            // Maps progress p in 0..1 to a drop of 81p pixels, a scale of 8p wide by 4p high and
            // alpha 1 - p. For example, p = 0.75 gives 60.75 pixels, a scale of 6 by 3 and alpha
            // 0.25, so each oval grows, flattens and fades out.
            private void animateView(View view, float value) {
                view.setTranslationY(value * 81);
                view.setScaleX(value * 8);
                view.setScaleY(value * 4);
                view.setAlpha(1 - value);
            }
        });

        diffuseAnimator.start();
    }


    /**
     * Ends and forgets the animator only while it is running; the ovals are hidden either way,
     * which relies on startDiffuseAnim having looked them up.
     */
    private void stopDiffuseAnim() {
        if (diffuseAnimator != null && diffuseAnimator.isRunning()) {
            diffuseAnimator.end();
            diffuseAnimator = null;
        }

        diffuseView1.setVisibility(View.GONE);
        diffuseView3.setVisibility(View.GONE);
        diffuseView2.setVisibility(View.GONE);
    }

    /**
     * Closes at once if the intro has finished; otherwise it leaves the flag for the intro's end
     * listener to act on.
     */
    public void requestDismiss() {
        dismissRequested = true;
        tryDismiss();
    }


    private void tryDismiss() {
        if (!animationEnded || !dismissRequested) {
            return;
        }
        stopDiffuseAnim();

        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
            progressAnimator = null;
        }

        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        showing = false;
        DialogUtils.dismissDialog(dialog);
    }

    public void show(Context context, String packageName) {
        // The dialog is built once and reused; its window spans the display width and the display
        // height minus the status bar.
        if (dialog == null) {
            dialog = new Dialog(context, AppResources.StyleIds.Dialog2);
            dialog.setContentView(createView(context));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = displayMetrics.widthPixels;
            lp.height = displayMetrics.heightPixels - DeviceInfo.getStatusBarHeight(context);
            window.setAttributes(lp);
            // Every key event, including back, is consumed by onDialogKey, so keys cannot close
            // the dialog.
            dialog.setOnKeyListener((DialogInterface dialog1, int keyCode, KeyEvent event) -> onDialogKey(dialog1, keyCode, event));
        }

        DialogUtils.showDialog(dialog);
        playAnimation(context, packageName);
    }

    private static boolean onDialogKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
        return true;
    }

    private static void onRootClick(View v) {

    }
}
