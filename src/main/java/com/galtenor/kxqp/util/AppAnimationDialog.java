/*
 * Shows a full-screen, non-cancelable launch dialog for one app, with a ripple animation, the app
 * icon, a bottom banner ad container and a progress bar ticked by ProgressDialogManager. It is a
 * lazily created singleton set up through chained with* calls, and withAppInfo must come before
 * showDialog or nothing new is shown. Showing turns on the start_anim back callback and starts
 * progress. Dismissing turns that callback off, completes the progress and tears the dialog down,
 * either directly or from the animator's end listener. The running and adShown flags are shared
 * state that every dismiss resets to false.
 */
package com.galtenor.kxqp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.base.view.dragsort.anim.RippleAnimator;
import com.galtenor.kxqp.top.R;

import ad.cache.BannerAdManager;

import app.manager.AppInfo;

public class AppAnimationDialog {
    private static AppAnimationDialog instance;
    private Dialog dialog = null;
    /**
     * This is replaced on each successful show and never set back to null, so once a show has got
     * this far, disMissDialog always goes through finish() instead of the direct branch.
     */
    private RippleAnimator rippleAnimator;
    private AppInfo appInfo = null;
    /**
     * When true, the icon_front overlay is not made visible as the animation starts.
     */
    private boolean adShown = false;
    private boolean running = false;

    public static AppAnimationDialog getInstance() {
        if (instance == null) {
            synchronized (AppAnimationDialog.class) {
                if (instance == null) {
                    instance = new AppAnimationDialog();
                }
            }
        }
        return instance;
    }

    public void disMissDialog() {
        new StringBuilder().append("disMissDialog: ").append(rippleAnimator).append(", ").append(dialog);
        running = false;
        adShown = false;
        // Turns off the back callback that showDialog enabled under the same tag.
        BackCallbacks.setEnabledByTag("start_anim", false);

        // Jumps the shared progress bar to its max and has ProgressDialogManager clear its own
        // references 100 ms later.
        ProgressDialogManager.getInstance().completeProgress();

        // With an animator, the dismiss and the clearing of appInfo are left to the listener's
        // onAnimationEnd; without one, they happen right here.
        if (rippleAnimator != null) {
            rippleAnimator.finish();
        } else {
            CommonUtil.dismissDialog(dialog);
            dialog = null;
            appInfo = null;
        }
    }

    /**
     * This is registered as the show listener, so the ripple begins only after the dialog is on
     * screen.
     */
    private void onDialogShown(DialogInterface dialog) {
        rippleAnimator.start();
    }

    public AppAnimationDialog withAppInfo(AppInfo appInfo) {
        // Null is ignored, so any earlier app is kept.
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
        return this;
    }

    public AppAnimationDialog withRunning(boolean running) {
        this.running = running;
        return this;
    }

    public AppAnimationDialog withAdShown(boolean adShow) {
        this.adShown = adShow;
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The earlier dialog is dismissed before the appInfo check, so a call with no app still closes
     * the previous dialog but opens nothing.
     */
    public void showDialog(Context context) {
        new StringBuilder().append("startAppAnimationDialog ").append(context).append(", ").append(dialog);
        if (context == null) return;

        CommonUtil.dismissDialog(dialog);
        if (appInfo == null) return;

        // Any failure while building or showing is printed and swallowed, and whatever steps
        // already ran stay in effect.
        try {
            dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            ViewGroup frameView = (ViewGroup) ResourceUtil.inflate(context, R.layout.start_animation_for_dialog_with_progress);
            dialog.setContentView(frameView);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                // These flags let touches outside the window reach the windows behind it and keep
                // the dialog from taking input focus.
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                dialogWindow.setAttributes(lp);
            }

            dialog.setCancelable(false);
            // Each show gets a new animator, and the listener below captures the views inflated by
            // this call.
            rippleAnimator = new RippleAnimator(frameView.findViewById(R.id.rippleView));

            ImageView gearView = frameView.findViewById(R.id.gearView);
            ImageView iconView = frameView.findViewById(R.id.iconView);
            ImageView iconFront = frameView.findViewById(R.id.icon_front);
            // Only the icon image is loaded now; the gear, the icon and the front overlay are made
            // visible when the animation starts.
            IconLoader.showIconFromApp(context, appInfo, iconView);

            rippleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the same fields as the no-animator branch of disMissDialog, so the
                    // next showDialog needs a fresh withAppInfo.
                    CommonUtil.dismissDialog(dialog);
                    dialog = null;
                    appInfo = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The cast assumes the gear view holds an AnimationDrawable; a null drawable
                    // is skipped and the view is still shown.
                    AnimationDrawable gearDrawable = (AnimationDrawable) gearView.getDrawable();
                    if (gearDrawable != null) {
                        gearDrawable.start();
                    }
                    gearView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                    if (!adShown) {
                        iconFront.setVisibility(View.VISIBLE);
                    }
                }
            });

            dialog.setOnShowListener(this::onDialogShown);
            //显示广告
            FrameLayout adBottom = frameView.findViewById(R.id.fl_ad_bottom);
            // The banner is loaded into the bottom container before the dialog is shown.
            BannerAdManager.INSTANCE.showInContainer(context, 11, adBottom);
            CommonUtil.showDialog(dialog);
            // Progress starts only after the dialog is shown; ProgressDialogManager advances this
            // bar by one step every second.
            ProgressDialogManager.getInstance().startProgress((ProgressBar) frameView.findViewById(R.id.as_progress));
            BackCallbacks.setEnabledByTag("start_anim", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
