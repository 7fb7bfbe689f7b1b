/*
 * Shows a full-screen dialog while an app launches: its icon with a ripple and gear animation, a
 * bottom banner ad slot and a progress bar. setAppAnimationDialog must supply app info before
 * startAppAnimationDialog. The dialog, app info and ripple view live on the shared singleton. The
 * dialog closes when the ripple's onAnimationEnd fires, or from disMissDialog if no ripple was
 * ever created.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galtenor.kxqp.ads.util.AdManagerOfBanner;
import com.galtenor.kxqp.main.R;
import com.plugin.core.common.AppLaunchInfo;
import com.plugin.core.common.view.RippleAnimView;
import com.plugin.core.common.listener.RippleAnimListener;

public class LaunchWindowAnimation {
    private static final String TAG = "LaunchWindowAnimation";
    /**
     * A null argument to setAppAnimationDialog keeps the current value. The ripple end, or
     * disMissDialog's branch with no ripple view, clears it.
     */
    private AppLaunchInfo mAppInfo;
    private Dialog mDialog = null;
    private static LaunchWindowAnimation mAnimation;
    /**
     * Set by every successful startAppAnimationDialog and never cleared, so disMissDialog's
     * direct-dismiss branch only runs before the first start.
     */
    private RippleAnimView mRippleView;
    private boolean isPrivate;
    /**
     * Stored and returned for callers only; disMissDialog resets it to false.
     */
    private boolean isLaunchStatus = false;

    public LaunchWindowAnimation() {
    }

    public LaunchWindowAnimation setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
        return this;
    }

    public boolean isLaunchStatus() {
        return isLaunchStatus;
    }

    public LaunchWindowAnimation setLaunchStatus(boolean launchStatus) {
        isLaunchStatus = launchStatus;
        return this;
    }

    public static LaunchWindowAnimation getInstance() {
        if (mAnimation == null) {
            synchronized (LaunchWindowAnimation.class) {
                if (mAnimation == null) {
                    mAnimation = new LaunchWindowAnimation();
                }
            }
        }
        return mAnimation;
    }

    public LaunchWindowAnimation setAppAnimationDialog(AppLaunchInfo appLaunchInfo) {
        if (appLaunchInfo != null) {
            mAppInfo = appLaunchInfo;
        }
        return this;
    }

    public void startAppAnimationDialog(Context context) {
        LogUtil.d(TAG, "startAppAnimationDialog " + context + ", "+mDialog);
        if (context == null) {
            return;
        }
        // Any previous dialog is dismissed before the info check, so a call without app info still
        // closes it.
        CommonUtil.dismissDialog(mDialog);

        if (mAppInfo == null) {
            return;
        }

        try {
            mDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            ViewGroup view = (ViewGroup) ResourceUtilUser.getLayout(context,R.layout.start_animation_for_dialog_with_progress);
            mDialog.setContentView(view);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // NOT_FOCUSABLE leaves key focus with the window behind, and NOT_TOUCH_MODAL
                // passes touches outside this window to windows behind it.
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                dialogWindow.setAttributes(lp);
            }
            // Back and outside taps do not cancel the dialog.
            mDialog.setCancelable(false);

            mRippleView = new RippleAnimView((ImageView) view.findViewById(R.id.rippleView));

            ImageView gearView = (ImageView) view.findViewById(R.id.gearView);
            ImageView iconView = (ImageView) view.findViewById(R.id.iconView);
            ImageView iconFront = (ImageView) view.findViewById(R.id.icon_front);

            AppIconUtil.setUseAppIcon(context, mAppInfo, iconView);

            // Below API 23 the icons show at once. From API 23 they appear only when the ripple
            // starts.
            if (Build.VERSION.SDK_INT < 23) {
                gearView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                if (!isPrivate) {
                    iconFront.setVisibility(View.VISIBLE);
                }
            }

            mRippleView.setStartAnimationLister(new RippleAnimListener() {
                @Override
                public void onAnimationStart() {
                    LogUtil.d(TAG, "onAnimationStart: ");
                    // The gear's drawable must be an AnimationDrawable for this cast to succeed.
                    AnimationDrawable gearDrawable = (AnimationDrawable) gearView.getDrawable();
                    if (gearDrawable != null) {
                        gearDrawable.start();
                    }
                    if (Build.VERSION.SDK_INT >= 23) {
                        gearView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        if (!isPrivate) {
                            iconFront.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationEnd() {
                    LogUtil.d(TAG, "animationEnd()");
                    // Clears the dialog and app info, so the next start needs a new
                    // setAppAnimationDialog call.
                    CommonUtil.dismissDialog(mDialog);
                    mDialog = null;
                    mAppInfo = null;
                }
            });
            // The ripple, and with it the gear and delayed icons, starts only after the dialog is
            // shown.
            mDialog.setOnShowListener(dialog -> mRippleView.startAnim());


            FrameLayout adLayout = view.findViewById(R.id.fl_ad_bottom);
            AdManagerOfBanner.INSTANCE.loadCache(context,11, adLayout);

            CommonUtil.showDialog(mDialog);
            // The progress bar starts after the dialog is shown. disMissDialog cancels it and
            // disables the same "start_anim" key.
            AsProgressUtil.getInstance().startAddProgress((ProgressBar) view.findViewById(R.id.as_progress));
            BackPressedManager.setEnable("start_anim", true);
        } catch(Exception e) {
            // A failure is printed and the method returns, and mDialog may be left holding a
            // dialog that was never shown.
            e.printStackTrace();
        }
    }

    /**
     * Resets both flags, disables the "start_anim" back key and cancels the progress. With a
     * ripple view it only stops the ripple here; the ripple listener's onAnimationEnd is what
     * dismisses the dialog and clears it.
     */
    public void disMissDialog() {
        LogUtil.d(TAG, "disMissDialog: "+ mRippleView+", "+mDialog);
        isLaunchStatus = false;
        isPrivate = false;
        BackPressedManager.setEnable("start_anim", false);
        AsProgressUtil.getInstance().cancelAddProgress();
        if (mRippleView != null) {
            mRippleView.stopAnim();
        } else {
            CommonUtil.dismissDialog(mDialog);
            mDialog = null;
            mAppInfo = null;
        }
    }
}
