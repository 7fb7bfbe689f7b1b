/*
 * Draws a horizontal bar in three colors. The osColor part runs from the left edge to the current
 * progress while progress stays below a boundary derived from myMemory. The myColor part runs from
 * that boundary to the progress, and the lastColor track fills from just behind the progress to
 * the right end. Measuring takes all the width offered and a height of the padding plus the 15dp
 * bar, unless the parent sets an exact height. Progress and myMemory are both read as fractions of
 * getMax.
 */
package com.app.main;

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

public class DownloadProgressBar extends ProgressBar {
    protected Paint paint = new Paint();
    /**
     * Field initializers run after the ProgressBar constructor has returned, so getResources is
     * already usable inside dpToPx. Values are truncated to whole pixels.
     */
    protected int barWidth = dpToPx(15);//条的宽度
    /**
     * The corner radius is 9dp, which is less than half the 15dp bar height, so the rounded ends
     * stay within the bar.
     */
    protected float roundRadius = dpToPx(15 - 6);
    /*类似条的大小，它决定了尾巴多长*/
    protected float tailOffset = dpToPx(15 + 3);

    protected int contentWidth;
    /*轨道高度*/
    protected int trackHeight = dpToPx(15);

    private Resources resources;

    private String packageName;

    private Context context;

    protected int  osColor;
    protected int lastColor;
    protected int myColor;

    private RectF rect;
    private float progressEnd;

    //我的应用的内存使用占比
    private int myMemory;

    /**
     * The value is truncated to an int, so 37.9 becomes 37. It uses the same units as getMax.
     */
    public void setMyMemory(float myMemory) {
        this.myMemory = (int)myMemory;
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        resources = context.getResources();
        packageName = context.getPackageName();
        osColor = ResourceUtil.getColor2(context, R.color.task_os_color);
        lastColor = ResourceUtil.getColor2(context , R.color.task_last_color);
        myColor = ResourceUtil.getColor2(context , R.color.task_my_color);

        rect = new RectF();
        paint.setAntiAlias(true);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // contentWidth is recomputed on each measure pass and is what onDraw scales fractions
        // against.
        contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // For wrap_content this is the padding plus 15dp; under AT_MOST it is capped at the
            // size the parent offers.
            result = getPaddingTop() + getPaddingBottom() + Math.max(barWidth, trackHeight);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // The boundary is the myMemory fraction of contentWidth plus tailOffset. For example, with
        // max 100, myMemory 40, contentWidth 300 and a tailOffset of 18px, it is 140.
        progressEnd = (float) myMemory * 1f / getMax() * contentWidth + tailOffset;

        canvas.translate(getPaddingLeft(), (getHeight() - trackHeight) / 2);
        float percent = (float) getProgress() * 1f / getMax();
        // The progress is truncated to a whole pixel. For example, progress 60 of 100 over 300px
        // gives 180.
        float progressEndX = (int) (contentWidth * percent);

        if (progressEndX > 0) {
            paint.setStrokeWidth(barWidth);

            // Below the boundary, only osColor is drawn, as a rounded rect from 0 to the progress.
            if (progressEndX < progressEnd) {
                paint.setColor(osColor);
                rect.set(0, 0, progressEndX, barWidth);
                canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
            }

            if (progressEndX > roundRadius && progressEndX <= progressEnd) {
                canvas.drawLine(roundRadius, barWidth / 2, progressEndX, barWidth / 2, paint);
            }

            // Past the boundary, osColor covers 0 to the boundary and a myColor line continues to
            // the progress. With 140 and 180 from the examples above, that is 0 to 140 osColor and
            // 140 to 180 myColor.
            if (progressEndX > progressEnd) {
                paint.setColor(osColor);
                rect.set(0, 0, progressEnd, barWidth);
                canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);

                canvas.drawLine(roundRadius, barWidth / 2, progressEnd, barWidth / 2, paint);
                paint.setColor(myColor);
                canvas.drawLine(progressEnd, barWidth / 2, progressEndX, barWidth / 2, paint);
            }
        }

        // The track starts tailOffset to the left of the progress. Its rounded left end overlaps
        // the filled part instead of leaving a gap.
        float tailStart = progressEndX - tailOffset;
        paint.setColor(lastColor);
        paint.setStrokeWidth(trackHeight);
        // With no progress, the track is a single rounded rect over the full content width,
        // starting at 0.
        if (progressEndX == 0) {
            rect.set(progressEndX, 0, contentWidth, barWidth);
        } else {
            canvas.drawLine(tailStart, barWidth / 2, contentWidth - roundRadius, barWidth / 2, paint);
            rect.set(tailStart, 0, contentWidth, barWidth);
        }
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);

        canvas.restore();
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
