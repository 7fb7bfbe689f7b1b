package com.app.main;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtenor.kxqp.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that adds a balloon ImageView on every tick and moves each one along a parabola for 3 s.
 */
public class BalloonLayout extends RelativeLayout {
    private Context context;

    private int screenHeight;
    private int screenWidth;
    private float xStartMin;
    private float xStartMax;
    private float yStartMin;
    private float yStartMax;
    private float xVelocityMin;
    private float xVelocityMax;
    private float yVelocityMin;
    private float yVelocityMax;
    private float accelMin;
    private float accelMax;
    private Drawable[] balloonDrawables;
    private List<ValueAnimator> animators;
    private boolean running = true;
    private boolean started = false;
    private Thread tickThread;

    private ShuffleListener listener;

    public interface ShuffleListener {
    }

    public void setShuffleListener(ShuffleListener listener){
        this.listener = listener;
    }

    public BalloonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * DisplayUtil.init must run before the dpToPx and screen-size calls below, because every size
     * and range here depends on them.
     */
    private void init(Context context){
        this.context = context;
        // make sure DisplayUtil is initialized
        DisplayUtil.init(context);
        Drawable standardDrawable = ResourceUtil.DrawableHelper.getDrawable(context, "shuffle_balloon");
        balloonDrawables = new Drawable[4];
        balloonDrawables[0] = standardDrawable;
        balloonDrawables[0].setColorFilter(0xFFFF007E, PorterDuff.Mode.SRC_IN);
        balloonDrawables[1] = scaleDrawable(context, standardDrawable,
                DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(127));
        balloonDrawables[1].setColorFilter(0xFF00E4FF, PorterDuff.Mode.SRC_IN);
        balloonDrawables[2] = scaleDrawable(context, standardDrawable,
                DisplayUtil.dpToPx(72), DisplayUtil.dpToPx(143));
        balloonDrawables[2].setColorFilter(0xFF00FF9C, PorterDuff.Mode.SRC_IN);
        balloonDrawables[3] = scaleDrawable(context, standardDrawable,
                DisplayUtil.dpToPx(68), DisplayUtil.dpToPx(135));
        balloonDrawables[3].setColorFilter(0xFFFFF000, PorterDuff.Mode.SRC_IN);
        screenWidth = DisplayUtil.getScreenWidth(context);
        screenHeight = DisplayUtil.getScreenHeight(context);
        // With min equal to max, randomInRange still returns a value in [98dp, 98dp + 1), so the
        // start x varies by less than one pixel.
        xStartMin = DisplayUtil.dpToPx(98);
        xStartMax = xStartMin;
        // The ranges are in pixels and pixels per second. Example: screenHeight 2000 gives a start
        // y in 500..1601, a vertical speed in 0..667 and an acceleration magnitude in 1000..2001.
        yStartMin = screenHeight / 4f;
        yStartMax = screenHeight * 0.8f;
        xVelocityMin = (screenWidth + xStartMax) / 3;
        xVelocityMax = screenWidth * 1.2f;
        yVelocityMin = 0;
        yVelocityMax = screenHeight / 3f;
        accelMin = screenHeight / 2;
        accelMax = screenHeight / 1;
        animators = new ArrayList<>();
    }

    /**
     * Sleeps in a loop on tickThread, from attach until detach clears running and interrupts it.
     * Spawning is passed to tickHandler so views are added on that handler's thread.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(100);
                    Message message = tickHandler.obtainMessage();
                    message.what = 0;
                    tickHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread constructing the view, which is where addView is called
     * from spawnBalloon.
     */
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                spawnBalloon();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        tickThread = new Thread(ticker);
        tickThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        tickThread.interrupt();
        super.onDetachedFromWindow();
    }

    private void spawnBalloon() {
        // The start x is negated so the balloon begins off the left edge and travels right.
        float xStart = -randomInRange(xStartMin, xStartMax);
        float yStart = randomInRange(yStartMin, yStartMax);
        float xVelocity = randomInRange(xVelocityMin, xVelocityMax);
        float yVelocity = randomInRange(yVelocityMin, yVelocityMax);
        // The acceleration is negated because screen y grows downward, so a negative value makes
        // the balloon rise faster over time.
        float accel = -randomInRange(accelMin, accelMax);
        Trajectory trajectory = new Trajectory(xStart, yStart, xVelocity, yVelocity, accel);

        ImageView view = new ImageView(context);
        // randomInRange(0, 3) yields [0, 4), and truncation maps it to 0..3. For example, 3.7
        // becomes 3, so all four drawables are reachable.
        view.setBackgroundDrawable(balloonDrawables[(int) randomInRange(0, 3)]);
        animateBalloon(view, trajectory);
    }

    /**
     * The result lies in [min, max + 1), not [min, max]. The +1 is what lets the drawable index
     * reach 3.
     */
    private float randomInRange(float min, float max) {
        return min + (float) (Math.random() * (max - min + 1));
    }

    @SuppressLint("NewApi")
    private void animateBalloon(final View view, final Trajectory trajectory) {
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setX and setY later position the view absolutely by adjusting translation, so this
        // margin only matters before the first frame.
        layoutParams.leftMargin = -screenWidth / 2;
        addView(view, layoutParams);

        ValueAnimator animator = new ValueAnimator();
        animators.add(animator);
        animator.setDuration(3000);
        // The evaluator ignores startValue and endValue and computes the point purely from the
        // fraction.
        animator.setObjectValues(new PointF(trajectory.startX, trajectory.startY));
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                // Maps fraction 0..1 to 0..3 s to match the 3000 ms duration, so velocities are
                // px/s. Example: at fraction 0.5, t = 1.5 and y = y0 + vy*1.5 + 0.5*a*2.25.
                final float time = fraction * 3;
                point.x = trajectory.startX + trajectory.velocityX * time;
                point.y = trajectory.startY + trajectory.velocityY * time
                        + 0.5f * trajectory.accelY * time * time;
                return point;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                removeView(view);
                animators.remove(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        animator.addUpdateListener(animation -> updateBalloonPosition(view, animation));
    }

    private static void updateBalloonPosition(View view, ValueAnimator animator) {
        PointF point = (PointF) animator.getAnimatedValue();
        view.setX(point.x);
        view.setY(point.y);
    }

    /**
     * Stretches the drawable to exactly width by height pixels, without keeping the aspect ratio.
     * Returns null when drawable is null.
     */
    private BitmapDrawable scaleDrawable(Context context, Drawable drawable, int width, int height) {
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            Bitmap bitmap = drawable instanceof BitmapDrawable
                    ? ((BitmapDrawable) drawable).getBitmap() : toBitmap(drawable);
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) width / (float) drawableWidth);
            float scaleHeight = ((float) height / (float) drawableHeight);
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, drawableWidth, drawableHeight, matrix, true);
            BitmapDrawable result = new BitmapDrawable(context.getResources(), bitmap);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Uses ARGB_8888 to keep transparency and RGB_565 for opaque drawables, which halves the
     * memory. Returns null when the drawable is null or allocation fails.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        Bitmap result;
        try {
            result = Bitmap.createBitmap(drawableWidth, drawableHeight,
                    drawable.getOpacity() != PixelFormat.OPAQUE
                            ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            return null;
        }

        Canvas canvas = new Canvas(result);
        // Bounds must cover the bitmap before draw, otherwise the drawable paints at whatever
        // bounds it already had.
        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        drawable.draw(canvas);
        return result;
    }

    /**
     * Start position in px, velocities in px/s and vertical acceleration in px/s², evaluated
     * against time in seconds.
     */
    private class Trajectory {
        public float startX;
        public float startY;
        public float velocityX;
        public float velocityY;
        public float accelY;

        public Trajectory(float startX, float startY, float velocityX, float velocityY, float accelY) {
            super();
            this.startX = startX;
            this.startY = startY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.accelY = accelY;
        }
    }
}
