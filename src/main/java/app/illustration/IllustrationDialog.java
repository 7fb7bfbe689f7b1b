/*
 * Shows a full-screen dialog that plays an illustration: an icon, a scale-and-fade intro, three
 * staggered expanding ovals, and an icon layout that jitters while a ten-minute progress animator
 * runs. show builds the Dialog once from inflateView, then loadIllustration resets the state and
 * starts every animation. Closing needs two events in either order: requestDismiss from outside,
 * and the end of the intro's alpha animation. dismiss checks both flags and does nothing until
 * both are set. Every key press is consumed, so the back key cannot close it.
 */
package app.illustration;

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

import com.galtenor.kxqp.top.R;
import com.galtenor.app.util.ImageLoader2;
import com.galtenor.app.util.AppStateChecker;
import com.galtenor.app.util.ViewInflater;
import com.gif.image.widget.GifView;

import screen.ScreenUtil;

import java.util.ArrayList;
import java.util.Random;

import com.galtenor.kxqp.util.ResourceUtil;
import task.TaskUtil;

public class IllustrationDialog {
    //动画播放的容器
    private View rootView;
    private Context context;
    //相应布局
    private GifView gifView;
    private View bottomView;
    private View topView;
    private View iconLayout;

    Dialog dialog;

    private DisplayMetrics metrics = new DisplayMetrics();
    ValueAnimator progressAnimator;
    /**
     * 10 * 60 * 1000 ms is ten minutes, and the long cast makes the product a long.
     */
    private long progressDuration = (long) 10 * 60 * 1000; //进度条持续总时间
    private long fadeDuration = 500;
    /**
     * The intro set runs for 3 * scaleDuration / 5, which is 300 ms with the value 500.
     */
    private long scaleDuration = 500;//透明与不透明切换切换缩放比例的时间

    public boolean showing = false;//是否是显示状态

    //标志：入场动画是否已完成
    private boolean animationFinished;

    //标志：是否已请求关闭
    private boolean hideRequested;

    //动画扩散动画控制变量
    private ValueAnimator diffusAnimator;
    //扩散的三个视图
    private View diffusView1, diffusView2, diffusView3;

    private ArrayList<View> viewList = new ArrayList<>();



    /**
     * 关闭对话框
     */
    private void dismiss() {
        // A close needs both the outside request and the finished intro, so whichever arrives
        // second lets it through. By then loadIllustration has already looked up the three oval
        // views that hideDiffusViews uses.
        if (!animationFinished || !hideRequested) {
            return;
        }

        hideDiffusViews();

        // end() jumps to the final value and fires the end listener added in
        // startProgressAnimation.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
            progressAnimator = null;
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        // showing turns false only here, once both close conditions have been met.
        showing = false;
        AppStateChecker.dismissDialog(dialog);
    }

    /**
     * This expects startDiffusAnimation to have set the three oval fields, since they are used
     * without a null check.
     */
    private void hideDiffusViews() {
        if (diffusAnimator != null && diffusAnimator.isRunning()) {
            diffusAnimator.end();
            diffusAnimator = null;
        }

        diffusView1.setVisibility(View.GONE);
        diffusView3.setVisibility(View.GONE);
        diffusView2.setVisibility(View.GONE);
    }

    /**
     * 请求关闭对话框
     */
    public void requestDismiss() {
        // The flag lasts until the next loadIllustration, so a request made during the intro is
        // carried out as soon as the intro ends.
        hideRequested = true;
        dismiss();
    }

    /**
     * 初始化view
     *
     * @param context 上下文
     * @return 视图
     */
    public View inflateView(Context context) {
        // The view is inflated once and cached. Later calls ignore the new context and return the
        // same view, and metrics is filled only on this first pass.
        if (rootView != null) {
            return rootView;
        }
        this.context = context;
        rootView = ViewInflater.inflate(context, R.layout.ly_addgame_add);
        ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        gifView = rootView.findViewById(R.id.hole_gif);
        bottomView = rootView.findViewById(R.id.btm);
        topView = rootView.findViewById(R.id.top);
        iconLayout = rootView.findViewById(R.id.ll_icon);

        rootView.setOnClickListener(v -> onRootClick(v));

        return rootView;
    }

    /**
     * 根视图点击回调
     *
     * @param v 视图
     */
    private void onRootClick(View v) {
        //此处可添加点击处理逻辑
    }

    /**
     * 展示对话框
     *
     * @param context 上下文
     * @param iconUrl 图标地址
     */
    public void show(Context context, String iconUrl) {
        // The Dialog and its window size are built once. Later shows reuse them, sized from the
        // metrics read at first inflation.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.Dialog2);
            dialog.setContentView(inflateView(context));
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = metrics.widthPixels;
            // The height is the screen height less the status bar, for example 2400 - 80 = 2320
            // px.
            params.height = metrics.heightPixels - ScreenUtil.getStatusBarHeight(context);
            window.setAttributes(params);
            // consumeKey returns true for every key, so back and all other keys never reach the
            // dialog's default handling.
            dialog.setOnKeyListener((dialog, keyCode, event) -> consumeKey(dialog, keyCode, event));
        }
        AppStateChecker.showDialog(dialog);
        // The dialog is shown first and the content is then restarted, so calling show again
        // replays the illustration in the same dialog.
        loadIllustration(context, iconUrl);
    }

    /**
     * 按键事件处理
     *
     * @param dialog    对话框
     * @param keyCode   键码
     * @param event     事件
     * @return 是否消耗事件
     */
    private static boolean consumeKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 拦截所有按键，阻止对话框被关闭
        return true;
    }

    /**
     * Restarts the whole sequence. It relies on inflateView having run, since it uses rootView and
     * the views found there.
     */
    public void loadIllustration(Context context, String icon) {

        showing = true;
        gifView.setVisibility(View.GONE);

        topView.setBackgroundResource(R.drawable.illustration_transform_top);
        bottomView.setBackgroundResource(R.drawable.illustration_transform_btm);

        //加载图标
        ImageLoader2.loadImage(context, null, icon, rootView.findViewById(R.id.icon));

        //初始化各种动画变量
        animationFinished = false;
        // Both flags are reset, so a close request from an earlier run does not carry over into
        // this one.
        hideRequested = false;
        // Listeners are removed before cancel, so the old animator's end callback neither clears
        // the field nor calls dismiss.
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        if (diffusAnimator != null) {
            diffusAnimator.cancel();
        }
        // Counts 0 to 100 over ten minutes, and its values only pace the jitter.
        progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(progressDuration);
        // Counts 0 to 2 over one second. Each oval gets a window one unit wide, offset by half a
        // unit from the previous oval.
        diffusAnimator = ValueAnimator.ofFloat(0f, 2f).setDuration(1000);

        rootView.setVisibility(View.VISIBLE);//让动画显示出来
        playIntroAnimation();
        TaskUtil.reset(iconLayout.findViewById(R.id.iv_front), null);
        iconLayout.findViewById(R.id.iv_front).clearAnimation();
        startProgressAnimation(iconLayout);


    }


    /**
     * 播放入场动画
     */
    private void playIntroAnimation() {
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        Animation animation1 = new AlphaAnimation(0f, 1f);
        AnimationSet as = new AnimationSet(false);
        // AnimationSet.setDuration applies to both children, so the scale and the fade run
        // together for 300 ms.
        as.setDuration(3 * scaleDuration / 5);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Marks the intro as done and tries to close, which succeeds only if
                // requestDismiss was already called.
                animationFinished = true;
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        as.addAnimation(animation);
        as.addAnimation(animation1);
        View ivBrackground = rootView.findViewById(R.id.rl_illstration);
        ivBrackground.clearAnimation();
        ivBrackground.startAnimation(as);


    }

    /**
     * 开始进度动画
     * @param view 目标视图
     */
    private void startProgressAnimation(final View view) {
        startDiffusAnimation();
        if (progressAnimator == null) {
            return;
        }
        // When the ten minutes run out, dismiss is tried, but it still closes only if a request
        // has been made.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                progressAnimator = null;
                dismiss();
            }
        });

        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Random random = new Random();
            int shareWidth;

            {
                //随机抖动
                shareWidth = ResourceUtil.getDimen(context, "shareW");
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int next = (int) animation.getAnimatedValue();
                // Each integer value lasts about 6 s (ten minutes / 100). During even values the
                // offset is re-rolled on every frame, and during odd values it holds still.
                if (next % 2 == 0) {
                    // The offset is (r - 0.5) * shareWidth with r in [0, 1). For example, a
                    // shareWidth of 40 gives -20 up to just under 20.
                    view.setTranslationX((random.nextFloat() - 0.5f) * shareWidth);
                }
            }
        });

        progressAnimator.start();

    }

    /**
     * 启动扩散动画
     */
    private void startDiffusAnimation() {
        if (diffusAnimator == null) {
            return;
        }
        //使用动画缩放三个闭合圈
        diffusView1 = rootView.findViewById(R.id.diffus_ovel1);
        diffusView2 = rootView.findViewById(R.id.diffus_ovel2);
        diffusView3 = rootView.findViewById(R.id.diffus_ovel3);
        diffusView1.setBackgroundResource(R.drawable.diffus_ovel);
        diffusView2.setBackgroundResource(R.drawable.diffus_ovel);
        diffusView3.setBackgroundResource(R.drawable.diffus_ovel);
        diffusView1.setVisibility(View.VISIBLE);
        diffusView2.setVisibility(View.VISIBLE);
        diffusView3.setVisibility(View.VISIBLE);

        diffusAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Sixty repeats after the first run make 61 one-second cycles, each restarting at 0.
        diffusAnimator.setRepeatCount(60);
        diffusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float progress;
            float offsetProgress;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // The windows overlap: at progress 0.75 oval 1 is at 0.75 and oval 2 at 0.25, and
                // oval 3 starts at 1.0.
                if (progress >= 0f && progress <= 1f) {
                    applyDiffusStyle(diffusView1, progress);
                }
                if (progress >= 0.5 && progress <= 1.5) {
                    offsetProgress = progress - 0.5f;
                    applyDiffusStyle(diffusView2, offsetProgress);
                }
                if (progress >= 1f && progress <= 2f) {
                    offsetProgress = progress - 1f;
                    applyDiffusStyle(diffusView3, offsetProgress);
                }

            }

            /**
             * @param view 目标视图
             * @param newProgress 进度
             */
            private void applyDiffusStyle(View view, float newProgress) {
                // At 0.5 the oval moves down 40.5 px, is scaled 4x wide and 2x tall, and is half
                // transparent. At 1.0 it is fully transparent.
                view.setTranslationY(100 * 0.81f * newProgress);
                view.setScaleX(8f * newProgress);
                view.setScaleY(4f * newProgress);
                view.setAlpha(1f - newProgress);
            }
        });
        diffusAnimator.start();


    }
}
