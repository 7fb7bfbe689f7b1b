/*
 * Shows a key-blocking dialog sized to the screen. In it an illustration scales and fades in,
 * three ovals spread and fade in turn, and the icon layout jitters sideways. The dialog closes
 * once two events have both occurred. show builds the dialog once and calls showIllustration,
 * which resets the flags, makes fresh animators and starts all three animations. The intro's end
 * sets animationFinished and requestDismiss sets dismissRequested; each then calls finishIfReady,
 * which closes only when both are true.
 */
package app.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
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

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.IconLoader;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.CommonUtil;

import device.BaseDeviceInfo;
import com.galtenor.kxqp.util.DensityUtil;
import java.util.ArrayList;
import java.util.Random;

public class AddGameIllustrationDialog {
    private DisplayMetrics metrics = new DisplayMetrics();
    private View diffuseOvel1;
    private View diffuseOvel2;
    private View diffuseOvel3;
    /**
     * 600000 ms, so the jitter runs for ten minutes unless it is ended sooner.
     */
    private long timeoutMillis = 10 * 60 * 1000;
    private View gifView;
    private Context context;
    private View rootView;
    private View bottomView;
    private View topView;
    private View iconLayout;
    private long fadeDuration = 500;
    private long slideDuration = 500;
    /**
     * Int animator from 0 to 100 that drives the jitter; it is nulled once it ends.
     */
    ValueAnimator progressAnimator;
    private ValueAnimator diffuseAnimator;
    Dialog dialog;
    /**
     * Both must be true before finishIfReady closes; showIllustration resets both.
     */
    private boolean animationFinished;
    private boolean dismissRequested;

    public boolean showing = false;
    private ArrayList<View> views = new ArrayList<>();

    /**
     * Whichever comes last, the intro's end or requestDismiss, does the closing: it stops the
     * ovals, ends the jitter, hides the root and dismisses the dialog.
     */
    private void finishIfReady() {
        if (this.animationFinished && this.dismissRequested) {
            this.hideDiffuse();
            ValueAnimator va = this.progressAnimator;
            if (va != null && va.isRunning()) {
                va.end();
                this.progressAnimator = null;
            }
            View root = this.rootView;
            if (root != null) {
                root.setVisibility(View.GONE);
            }
            this.showing = false;
            CommonUtil.dismissDialog(this.dialog);
            return;
        }
    }

    /**
     * Relies on startDiffuseAnimation having already looked up the three ovals.
     */
    private void hideDiffuse() {
        ValueAnimator va = this.diffuseAnimator;
        if (va != null && va.isRunning()) {
            va.end();
            this.diffuseAnimator = null;
        }
        this.diffuseOvel1.setVisibility(View.GONE);
        this.diffuseOvel3.setVisibility(View.GONE);
        this.diffuseOvel2.setVisibility(View.GONE);
    }

    /**
     * Consumes every key, Back included, so keys cannot close the dialog.
     */
    private static boolean onKeyBlock(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return true;
    }

    private void playIllustrationIn() {
        // Scales from 0.8 to 1.1 around the view's centre while fading in, both over 300 ms.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        final AnimationSet set = new AnimationSet(false);
        set.setDuration(300L);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                animationFinished = true;
                finishIfReady();
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
            }
        });
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        final View illustrationView = this.rootView.findViewById(R.id.rl_illstration);
        illustrationView.clearAnimation();
        illustrationView.startAnimation(set);
    }

    /**
     * Starts the ovals first. It then hooks an end listener and a jitter listener onto the
     * progress animator and starts it; if showIllustration has not made one yet, it returns early.
     */
    private void startBubbleAnimation(final View view) {
        startDiffuseAnimation();
        ValueAnimator progressAnimator = this.progressAnimator;
        if (progressAnimator == null) {
            return;
        }

        progressAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                AddGameIllustrationDialog.this.progressAnimator = null;
                finishIfReady();
            }
        });
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int bubbleWidth = DensityUtil.getDimenByName(context, "shareW");
            Random random = new Random();

            // The int advances one step every 6 s (100 steps over 600000 ms), while updates arrive
            // every frame. So the view takes a new random offset each frame for 6 s, then holds
            // for 6 s. With bubbleWidth 40 and nextFloat 0.9, the offset is 0.4 * 40 = 16.
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                if (((Integer)valueAnimator.getAnimatedValue() % 2 == 0))
                    view.setTranslationX((this.random.nextFloat() - 0.5f) * this.bubbleWidth);
            }
        });
        this.progressAnimator.start();
    }

    /**
     * Looks up, styles and shows the three ovals, then runs the float animator from 0 to 2 over
     * 1000 ms. It is restarted 60 more times, so about 61 s in all.
     */
    private void startDiffuseAnimation() {
        if (this.diffuseAnimator == null) {
            return;
        }

        this.diffuseOvel1 = this.rootView.findViewById(R.id.diffus_ovel1);
        this.diffuseOvel2 = this.rootView.findViewById(R.id.diffus_ovel2);
        this.diffuseOvel3 = this.rootView.findViewById(R.id.diffus_ovel3);
        this.diffuseOvel1.setBackgroundResource(R.drawable.diffus_ovel);
        this.diffuseOvel2.setBackgroundResource(R.drawable.diffus_ovel);
        this.diffuseOvel3.setBackgroundResource(R.drawable.diffus_ovel);
        this.diffuseOvel1.setVisibility(View.VISIBLE);
        this.diffuseOvel2.setVisibility(View.VISIBLE);
        this.diffuseOvel3.setVisibility(View.VISIBLE);
        this.diffuseAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.diffuseAnimator.setRepeatCount(60);
        this.diffuseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float animatedValue;

            // The ovals are staggered by half a unit. Each is updated only inside its own one-unit
            // window, with the value shifted back into 0..1. At 1.25 the first oval keeps its last
            // state, the second gets phase 0.75 and the third gets 0.25.
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                animatedValue = (float)valueAnimator.getAnimatedValue();
                if (animatedValue >= 0.0f && animatedValue <= 1.0f) {
                    apply(diffuseOvel1, animatedValue);
                }
                if (animatedValue >= 0.5 && animatedValue <= 1.5) {
                    apply(diffuseOvel2, animatedValue - 0.5f);
                }
                if (animatedValue >= 1.0f && animatedValue <= 2.0f) {
                    apply(diffuseOvel3, animatedValue - 1.0f);
                }
            }

            // Translation is in pixels. Phase 0.75 gives a 60.75 px drop, scale 6 wide by 3 high
            // and alpha 0.25; phase 1 is fully transparent.
            private void apply(View view, float phase) {
                view.setTranslationY(81.0f * phase);
                view.setScaleX(8.0f * phase);
                view.setScaleY(4.0f * phase);
                view.setAlpha(1.0f - phase);
            }
        });
        this.diffuseAnimator.start();
    }

    /**
     * Closes now if the intro has already ended; otherwise it closes when the intro ends.
     */
    public void requestDismiss() {
        this.dismissRequested = true;
        this.finishIfReady();
    }

    /**
     * Empty, but registering it makes the root clickable, so taps on the root are consumed.
     */
    private static void onRootClick(View view) {

    }

    /**
     * Inflates once and caches the root; later calls return it. It also fills metrics, which show
     * uses to size the window.
     */
    public View createView(Context context) {
        if (this.rootView != null) {
            return this.rootView;
        }
        this.context = context;
        this.rootView = ResourceUtil.inflate(context, R.layout.ly_addgame_add);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.gifView = this.rootView.findViewById(R.id.hole_gif);
        this.bottomView = this.rootView.findViewById(R.id.btm);
        this.topView = this.rootView.findViewById(R.id.top);
        this.iconLayout = this.rootView.findViewById(R.id.ll_icon);
        rootView.setOnClickListener(view -> onRootClick(view));
        return rootView;
    }

    /**
     * The dialog is built only on the first call, using the view made for that first context. Its
     * width is the display width, and its height is the display height less the status bar.
     */
    public void show(Context context, String iconPath) {
        if (this.dialog == null) {
            (this.dialog = new Dialog(context, R.style.Dialog2)).setContentView(this.createView(context));
            Window window = this.dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = metrics.widthPixels;
            attributes.height = metrics.heightPixels - BaseDeviceInfo.getStatusBarHeight(context);
            window.setAttributes(attributes);
            this.dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> AddGameIllustrationDialog.onKeyBlock(dialogInterface, keyCode, keyEvent));
        }
        CommonUtil.showDialog(dialog);
        this.showIllustration(context, iconPath);
    }

    public void showIllustration(Context context, String iconPath) {
        this.showing = true;
        this.gifView.setVisibility(View.GONE);
        this.topView.setBackgroundResource(R.drawable.illustration_transform_top);
        this.bottomView.setBackgroundResource(R.drawable.illustration_transform_btm);
        IconLoader.showIconFromPath(context, null, iconPath, (ImageView) this.rootView.findViewById(R.id.icon));

        // Flags are cleared before the old animators are cancelled. Cancel fires the old end
        // listener, which calls finishIfReady; with both flags false, that call cannot close the
        // dialog.
        dismissRequested = false;
        animationFinished = false;

        if (this.progressAnimator != null) {
            this.progressAnimator.cancel();
        }
        if (this.diffuseAnimator != null) {
            this.diffuseAnimator.cancel();
        }
        // Fresh animators each call, so listeners added in earlier runs do not pile up.
        this.progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(timeoutMillis);
        this.diffuseAnimator = ValueAnimator.ofFloat(0.0f, 2.0f).setDuration(1000L);

        rootView.setVisibility(View.VISIBLE);
        playIllustrationIn();
        iconLayout.findViewById(R.id.iv_front).setBackground(null);
        iconLayout.findViewById(R.id.iv_front).clearAnimation();
        startBubbleAnimation(iconLayout);
    }
}
