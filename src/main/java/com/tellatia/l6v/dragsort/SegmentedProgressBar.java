/*
 * Draws a horizontal bar in up to three colours: osColor from the start up to a boundary derived
 * from myMemory, myColor from that boundary to the current progress, and lastColor for the
 * remaining track to the end. myMemory and progress are both measured against getMax(). onMeasure
 * stores the drawable width in measuredWidth, which onDraw scales both values by, so a measure
 * pass must happen before drawing.
 */
package com.tellatia.l6v.dragsort;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.ResourceUtil;

public class SegmentedProgressBar extends ProgressBar {

    protected int lastColor;
    protected int osColor;
    protected int myColor;

    /**
     * These dp values are converted at field initialisation, after the ProgressBar constructor has
     * run, so getResources is available.
     */
    protected float thumbSize = dpToPx(18);
    protected float cornerRadius = dpToPx(9);
    protected int barHeight = dpToPx(15);
    protected int trackHeight = dpToPx(15);
    private RectF rect;
    protected Paint paint = new Paint();
    protected int measuredWidth;

    private Context context;
    private Resources resources;
    private float progressX;
    private String packageName;

    private int myMemory;

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        osColor = ResourceUtil.getColor(context, R.color.task_os_color);
        myColor = ResourceUtil.getColor(context, R.color.task_my_color);
        lastColor = ResourceUtil.getColor(context, R.color.task_last_color);
        rect = new RectF();
        paint.setAntiAlias(true);
    }

    /**
     * EXACTLY keeps the given size. Otherwise the height is the vertical padding plus the taller
     * of bar and track; for example 15dp at density 2 gives 30px plus padding, and under AT_MOST
     * this is capped at the spec size.
     */
    private int measureDimension(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = getPaddingTop() + getPaddingBottom()
                + Math.max(barHeight, trackHeight);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        return result;
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();

        // The boundary between the first two segments, in pixels. For example, with myMemory 30,
        // max 100, measuredWidth 300 and thumbSize 36, this gives 90 + 36 = 126.
        progressX = myMemory * 1f / getMax() * measuredWidth + thumbSize;

        canvas.translate(getPaddingLeft(), (getHeight() - trackHeight) / 2);
        float fraction = getProgress() * 1f / getMax();
        // This local shadows the field: the local holds the progress end in pixels, truncated to a
        // whole number, and this.progressX holds the segment boundary. With progress 50 of 100 and
        // a width of 300, the local is 150.
        float progressX = (int) (measuredWidth * fraction);

        if (progressX > 0) {
            paint.setStrokeWidth(barHeight);
            // Progress still inside the first segment
            if (progressX < this.progressX) {
                paint.setColor(osColor);
                rect.set(0, 0, progressX, barHeight);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }

            // The straight line overdraws the body of the rounded rect with square ends, starting
            // at cornerRadius so that the rounded left end stays visible.
            if (progressX > cornerRadius && progressX <= this.progressX) {
                canvas.drawLine(cornerRadius, barHeight / 2, progressX, barHeight / 2, paint);
            }

            // Progress beyond the first segment: draw it whole, then the second segment
            if (progressX > this.progressX) {
                paint.setColor(osColor);
                rect.set(0, 0, this.progressX, barHeight);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                canvas.drawLine(cornerRadius, barHeight / 2, this.progressX, barHeight / 2, paint);
                paint.setColor(myColor);
                canvas.drawLine(this.progressX, barHeight / 2, progressX, barHeight / 2, paint);
            }
        }



        // Remaining track
        float offX = progressX - thumbSize;

        paint.setColor(lastColor);
        paint.setStrokeWidth(trackHeight);

        // At zero progress the track is a single rounded rect across the full width; otherwise a
        // line plus a rounded rect from offX.
        if (progressX == 0) {
            rect.set(progressX, 0, measuredWidth, barHeight);
        } else {
            canvas.drawLine(offX, barHeight / 2, measuredWidth - cornerRadius, barHeight / 2, paint);
            rect.set(offX, 0, measuredWidth, barHeight);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureDimension(heightMeasureSpec));
        measuredWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * The fractional part is truncated, so 12.9 is stored as 12.
     */
    public void setMyMemory(float memory) {
        this.myMemory = (int) memory;
    }
}
