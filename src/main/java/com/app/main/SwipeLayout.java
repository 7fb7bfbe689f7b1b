/*
 * Lets the user swipe this layout sideways to dismiss it. It intercepts touches, follows a
 * horizontal drag by shifting its padding, and on release either snaps back or slides off the
 * screen. A slide-off posts a delayed message to the handler. The handler finishes the attached
 * activity and hides the hint view, and after a rightward swipe it also clicks the content view.
 * setView, setHintView and setActivity supply those targets, and any target left null is skipped.
 */
package com.app.main;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

public class SwipeLayout extends RelativeLayout{
    private View contentView;
    private Context context;
    /**
     * X of the last ACTION_DOWN relative to this view; drags and releases are measured from it.
     */
    int downX = 0;
    private int screenWidth;
    private int screenHeight;
    private View hintView;
    private Activity activity;
    /**
     * The scaled system touch slop, used with 5 dp to decide whether a release steals the gesture.
     */
    private int touchSlop;

    public void setView(View contentView){
        this.contentView = contentView;
    }
    public void setHintView(View view){
        this.hintView = view;
    }
    public void setActivity(Activity activity){
        this.activity = activity;
    }
    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initScreenSize();
        touchSlop = getTouchSlop();
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initScreenSize();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveContent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                animateSwipe(1,0);
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                // Example: a 1080 px screen gives a threshold of 270. A distance of exactly 270
                // snaps the content back.
                if(Math.abs(upX - downX) > screenWidth/4){
                    animateSwipe(2,upX - downX);
                }else if(Math.abs(upX - downX) <= screenWidth/4){
                    animateSwipe(1,upX - downX);
                }
                // Returning true steals the gesture from the children only when the drag passed
                // touch slop plus 5 dp, so a short tap still reaches a child.
                return Math.abs(upX - downX) > touchSlop + com.galtenor.kxqp.util.DensityUtil.dpToPx(context, 5.0F);
        }
        return false;
    }

    private void moveContent(MotionEvent event){
        int moveOffsetX = (int) event.getX() - downX;
        // Equal and opposite side padding shifts the children by the drag distance while the
        // layout keeps its bounds. Example: a 40 px drag to the right gives left padding 40 and
        // right padding −40.
        setPadding(moveOffsetX,0,-moveOffsetX,0);
    }

    @SuppressLint("NewApi")
    private void animateSwipe(int animateType,int offsetX){
        switch (animateType){
            case 1:
                setPadding(0,0,0,0);
                break;
            case 2:
                int translationX = 0;
                if(offsetX > 0){//向右滑
                    // The layout slides one full screen width in the swipe direction. A zero
                    // offset counts as leftward.
                    translationX = screenWidth;
                }else{//向左滑
                    translationX = -screenWidth;
                }
                ObjectAnimator animator = new ObjectAnimator();
                animator = ObjectAnimator.ofFloat(SwipeLayout.this, "translationX", new float[]{0, translationX});
                animator.setDuration(300);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
                // The 500 ms delay lets the 300 ms slide finish before the handler acts. Message 1
                // follows a rightward swipe and message 2 a leftward one.
                handler.sendEmptyMessageDelayed(offsetX <= 0 ? 2 : 1, 500);
                break;
        }
    }

    /**
     * The Handler binds to the looper of the thread that builds this view. Both message cases
     * finish the activity and hide the hint view; only case 1 also clicks the content view.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(contentView != null){
                        contentView.performClick();
                    }
                    if(hintView != null){
                        hintView.setVisibility(View.GONE);
                    }
                    if(activity != null){
                        activity.finish();
                    }
                    break;
                case 2:
                    if(activity != null){
                        activity.finish();
                    }
                    if(hintView != null){
                        hintView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private void initScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Screen metrics are read once at construction. The width sets both the release threshold
        // and the slide distance.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private int getTouchSlop(){
        ViewConfiguration configuration = ViewConfiguration.get(context);
        return configuration.getScaledTouchSlop();
    }
}
