/*
 * A two-state switch view that draws an off track, the on track over it when on, and a slider
 * bitmap at a horizontal offset. A tap flips the state. A drag moves the slider, and on release it
 * snaps to whichever half it lies in. All position changes pass through redraw, which clamps the
 * slider to the track. Once setSpKey has been called, redraw also stores the state as 1 or 0 in
 * the "private_toggle" preferences under that key.
 */
package com.ads.vip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtenor.kxqp.top.R;

public class PrivateToggleView extends View implements View.OnClickListener, View.OnTouchListener {

    private Context context;

    private int viewHeight;// 控件高    
    private int trackWidth;// 轨迹宽    
    private int sliderWidth;// 滑块宽度    

    private Bitmap offBitmap;// 关闭时的背景图
    private Bitmap onBitmap;// 打开时的背景图    
    private Bitmap sliderBitmap;// 滑块背景图    

    private boolean isOn; // 记录当前开关状态 
    private boolean isDragging;//是否发生了拖动 

    private int downX;// 按下屏幕时的X坐标    
    private int lastX; // 滑动结束后的最后一次X坐标    
    private float sliderX; // 滑块实时X坐标    

    private Paint paint;// 画笔    

    /**
     * While true, every redraw calls saveState. setSpKey turns it on.
     */
    public boolean notifyOnChange = false;
    /**
     * Makes sure the slider is placed from the saved state only on the first layout, once the
     * sizes are known.
     */
    private boolean isLaidOut = false;

    public PrivateToggleView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);
        prefs = context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE);
        loadBitmaps();
    }

    private void loadBitmaps() {
        offBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_off);
        onBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_on);
        sliderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_slider);

        paint = new Paint();
        paint.setAntiAlias(true);

        setOnClickListener(this);
    }

    private SharedPreferences prefs;

    private String spKey = "is_on";

    /**
     * Returns 1, meaning on, when nothing has been stored under the key yet.
     */
    public int getSavedState() {
        return prefs.getInt(spKey, 1);
    }

    /**
     * Sets the state only. The slider does not move and nothing redraws until the next position
     * update.
     */
    public void setOpenOn(boolean open) {
        isOn = open;
    }

    /**
     * Writes only when the stored value differs. Returns true if it wrote, false if the value was
     * already stored.
     */
    public boolean saveState(boolean on) {
        if (prefs.getInt(spKey, 1) != (on ? 1 : 0)) {
            prefs.edit().putInt(spKey, on ? 1 : 0).apply();
            return true;
        }
        return false;
    }

    public void toggle() {
        isOn = !isOn;
        updateSliderPosition();
    }

    @Override
    public void onClick(View v) {

        // The click that follows a drag is ignored, because the release has already set the state.
        if (!isDragging) {
            isOn = !isOn;
            updateSliderPosition();
        }

    }

    /**
     * On puts the slider's left edge at trackWidth - sliderWidth, the right end; off puts it at 0.
     */
    private void updateSliderPosition() {
        if (isOn) {
            sliderX = trackWidth - sliderWidth;
        } else {
            sliderX = 0f;
        }

        redraw();
    }

    /**
     * Clamps sliderX to 0..trackWidth - sliderWidth. Drags add raw offsets, so without this the
     * slider could be drawn off the track.
     */
    private void redraw() {
        int maxLeft = trackWidth - sliderWidth;

        sliderX = (sliderX > 0) ? sliderX : 0;
        sliderX = (sliderX < maxLeft) ? sliderX : maxLeft;

        invalidate();

        if (notifyOnChange) {
            saveState(isOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int size = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Under AT_MOST the height is 3/5 of the space and the width is 1/8. Example: 400 px tall
        // gives 240, and 800 px wide gives 100. Exact specs use the given size.
        int height = measureHeight / 5 * 3;
        int width = size / 8;

        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, height);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, measureHeight);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(size, height);
        } else {
            setMeasuredDimension(size, measureHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,  int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getMeasuredHeight();
        trackWidth = getMeasuredWidth();
        // The slider covers two thirds of the track. Example: a 90 px track gives a 60 px slider
        // and a 30 px range of travel.
        sliderWidth = getMeasuredWidth() / 3 * 2;

        // Each layout rescales the bitmaps already scaled in the last layout, to the current
        // measured size.
        offBitmap = Bitmap.createScaledBitmap(offBitmap, trackWidth, viewHeight, true);
        onBitmap = Bitmap.createScaledBitmap(onBitmap, trackWidth, viewHeight, true);
        sliderBitmap = Bitmap.createScaledBitmap(sliderBitmap, sliderWidth, viewHeight, true);

        if (!isLaidOut) {
            isLaidOut = true;
            updateSliderPosition();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 根据滑动过程中X坐标的变化开始重绘背景    
        canvas.drawBitmap(offBitmap, 0, 0, paint);
        // The on image is drawn over the off image, so only one track shows.
        if (isOn) {
            canvas.drawBitmap(onBitmap, 0, 0, paint);
        }
        canvas.drawBitmap(sliderBitmap, sliderX, 0, paint);
    }

    // 触摸事件    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the start point for the slop test and for the step-by-step move offsets.
                downX = (int) event.getX();
                lastX = downX;
                isDragging = false;
                // Passes DOWN to View.onTouchEvent so the later UP can still fire onClick when
                // there was no drag.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // More than 5 px from the down point counts as a drag, which blocks the click.
                if (Math.abs(event.getX() - downX) > 5) { //touchslop
                    isDragging = true;
                }
                // Moves by the change since the last event, not since the down point, so the
                // slider follows the finger.
                int offsetX = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                sliderX += offsetX;
                break;

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Snaps on when the slider is past half the range of travel. Example: maxLeft
                    // 60 means sliderX 31 turns on and 30 turns off.
                    int maxLeft = trackWidth - sliderWidth;

                    //判断当前距离比较大时。应该为on状态
                    if (sliderX > maxLeft / 2) {
                        isOn = true;
                    } else {
                        isOn = false;
                    }
                    updateSliderPosition();
                    isDragging = false;
                } else {
                    // A release with no drag goes to View.onTouchEvent, which fires onClick and so
                    // the flip.
                    return super.onTouchEvent(event);
                }
        }
        // Moves and drag releases reach this point, which clamps, repaints and saves when
        // persistence is on.
        redraw();
        return true;
    }

    /**
     * Turns on saving, loads the stored state for the new key, and moves the slider to match.
     */
    public void setSpKey(String key) {
        notifyOnChange = true;
        spKey = key;
        isOn = getSavedState() == 1;
        updateSliderPosition();
    }
}
