/*
 * Draws an on/off switch from three bitmaps: an off background, an on overlay and a slider that
 * covers two thirds of the width. A tap toggles the switch through the click listener. A drag
 * moves the slider, and on release it snaps to whichever side is nearer. Once setSpKey has been
 * called, every redraw stores the state as 1 or 0 under that key in the "private_toggle"
 * preferences. Placing the slider needs the measured width, so the first onLayout applies the
 * initial state.
 */
package com.tellatia.l6v.ahi33xca.view;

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

public class ToggleSwitch extends View implements View.OnClickListener, View.OnTouchListener {

    private Bitmap offBitmap;
    private Bitmap onBitmap;
    private Bitmap sliderBitmap;
    /**
     * This is the slider's left edge in pixels, clamped to the range 0..viewWidth - sliderWidth.
     */
    private float sliderX;
    private int viewWidth;
    private int sliderWidth;
    private int viewHeight;
    private Paint paint;

    // 开启还是闭合开关
    private boolean isOn;
    private String spKey = "is_on";
    // 是否滑动了的标志
    private boolean moved;
    // 记录按下去的时候的X点
    private int downX;
    private int lastX;
    // onLayout() 中的初始定位只执行一次
    private boolean laidOut = false;
    private Context context;
    private SharedPreferences prefs;
    public boolean keySet = false;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Touch events come here first. The click listener set in initBitmaps only fires when
        // onTouch passes a DOWN/UP pair without movement to super.onTouchEvent.
        this.setOnTouchListener(this);
        prefs = context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE);
        // 初始化bitmap
        initBitmaps();
    }

    private void initBitmaps() {
        offBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_off);
        onBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_on);
        sliderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switch_slider);
        paint = new Paint();
        paint.setAntiAlias(true);
        setOnClickListener(this);
    }

    /**
     * The slider is placed at the far right when on and at 0 when off. For example, a width of 90
     * gives a slider width of 60, so the slider sits at 30 when on.
     */
    private void updateSliderPosition() {
        if (isOn) {
            sliderX = viewWidth - sliderWidth;
        } else {
            sliderX = 0;
        }
        clampAndRedraw();
    }

    private void clampAndRedraw() {
        int maxX = viewWidth - sliderWidth;
        if (sliderX < 0) {
            sliderX = 0;
        }
        if (sliderX > maxX) {
            sliderX = maxX;
        }
        invalidate(); // 重绘控件
        // Because this runs on every drag step as well, saveState skips the write when the stored
        // value already matches.
        if (keySet) {
            saveState(isOn);
        }
    }

    /**
     * Returns true only when the stored value actually changed. A missing key reads as -1, so the
     * first save always writes.
     */
    public boolean saveState(boolean state) {
        int val = state ? 1 : 0;
        int lastVal = prefs.getInt(spKey, -1);
        if (lastVal != val) {
            prefs.edit().putInt(spKey, val).apply();
            return true;
        }
        return false;
    }

    public void toggle() {
        isOn = !isOn;
        updateSliderPosition();
    }

    public void setChecked(boolean checked) {
        isOn = checked;
        updateSliderPosition();
    }

    public int getSavedState() {
        return prefs.getInt(spKey, -1);
    }

    @Override
    public void onClick(View v) {
        if (!moved) {
            isOn = !isOn;
            updateSliderPosition();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The off image is always drawn as the background, the on image covers it only while isOn,
        // and the slider is painted last. During a drag isOn keeps its old value, so the
        // background does not change until release.
        canvas.drawBitmap(offBitmap, 0, 0, paint);
        if (isOn) {
            canvas.drawBitmap(onBitmap, 0, 0, paint);
        }
        canvas.drawBitmap(sliderBitmap, sliderX, 0, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Integer division happens first: a width of 100 gives 33 * 2 = 66, not 66.67.
        sliderWidth = getMeasuredWidth() / 3 * 2;

        // 对bitmap进行尺寸调整
        offBitmap = Bitmap.createScaledBitmap(offBitmap, viewWidth, viewHeight, true);
        onBitmap = Bitmap.createScaledBitmap(onBitmap, viewWidth, viewHeight, true);
        sliderBitmap = Bitmap.createScaledBitmap(sliderBitmap, sliderWidth, viewHeight, true);

        // Before the first layout the width is 0, so any earlier placement left the slider at 0.
        // This pass places it from the state set beforehand.
        if (!laidOut) {
            laidOut = true;
            updateSliderPosition();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When a dimension is AT_MOST, it takes the default of three fifths of the height or one
        // eighth of the width. For example, a 400x200 limit gives 50x120. EXACTLY and UNSPECIFIED
        // specs fall through to the superclass.
        int defaultHeight = height / 5 * 3;
        int defaultWidth = width / 8;
        // 分4种情况进行测量
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, height);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, defaultHeight);
        } else {
            //两个都是大小已经确定了就调用父类的方法测量
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) event.getX();
                moved = false;
                // Passing DOWN on to View's own handling starts press tracking, so an UP without
                // movement can be turned into a click.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // 拖动的距离超过 5 像素的时候
                if (Math.abs(event.getX() - downX) > 5) {
                    moved = true;
                }
                // Each move adds only the change since the previous event, and clampAndRedraw
                // below keeps the slider inside the track.
                int offsetX = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                sliderX += offsetX;
                break;
            case MotionEvent.ACTION_UP:
                // 说明没滑动, 触发 OnClickListener() 事件
                if (!moved) {
                    return super.onTouchEvent(event);
                }
                // 根据 sliderX 的值更新 isOn 的值
                int maxX = viewWidth - sliderWidth;
                // The slider snaps to the side whose half it is in. With maxX 30, an x of 16 turns
                // the switch on and 15 turns it off; maxX / 2 is an integer division.
                if (sliderX > maxX / 2) {
                    isOn = true;
                } else {
                    isOn = false;
                }
                updateSliderPosition();
                moved = false;
                // A drag returns true without calling super, so the click listener does not toggle
                // the state a second time.
                break;
        }
        clampAndRedraw();
        return true;
    }

    /**
     * This sets the state without moving the slider, redrawing or saving. It takes effect at the
     * next updateSliderPosition, such as the first layout.
     */
    public void setOpenOn(boolean open) {
        this.isOn = open;
    }

    /**
     * Loads the state saved under the new key and treats a missing value (-1) as off. The update
     * that follows runs with keySet true, so a key that was never saved gets 0 written at once.
     */
    public void setSpKey(String key) {
        this.keySet = true;
        this.spKey = key;
        isOn = getSavedState() == 1 ? true : false;
        updateSliderPosition();
    }
}
