/*
 * Custom view that strokes a path over two equal circles that touch at the view's center, drawing
 * more of it as the sweep angle grows. The left circle's arc is drawn first, counterclockwise.
 * Only once sweep passes 298 degrees does the drawing continue onto the right circle, starting
 * from the point where the two circles meet.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galtenor.kxqp.util.DensityUtil;
import com.galtenor.kxqp.util.ResourceUtil;

public class IconAnimView extends View {
    private final Paint paint;
    private final float radius;
    private final float diameter = 31.33f;
    private final float strokeDp = 13.33f;
    private final float maxSweep = 298;
    private final float endSweep = 288;
    private float sweep;

    public IconAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setColor(ResourceUtil.parseColor("#ffd6c9fb"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        float stroke = DensityUtil.dpToPx(context, strokeDp);
        paint.setStrokeWidth(stroke);
        float diameterPx = DensityUtil.dpToPx(context, diameter);
        // Subtracting half the stroke makes radius plus half the stroke, the stroke's outer edge,
        // equal diameterPx; at density 1, 31.33 - 13.33 / 2 gives a radius of about 24.67 px.
        radius = diameterPx - stroke / 2.0f;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int centerX = width / 2;
        int centerY = height / 2;
        // Placing each center one radius from the middle makes the two circles touch exactly at
        // (centerX, centerY).
        Point leftCircleCenter = new Point((int) (centerX - radius), centerY);
        Point rightCircleCenter = new Point((int) (centerX + radius), centerY);

        RectF rectF = new RectF(leftCircleCenter.x - radius, leftCircleCenter.y - radius, leftCircleCenter.x + radius, leftCircleCenter.y + radius);
        if (sweep <= maxSweep) {
            // Start angle 298 - 360 = -62 degrees; the negative sweep runs counterclockwise.
            canvas.drawArc(rectF, 298 - 360, -sweep, false, paint);
        } else {
            RectF rightRectF = new RectF(rightCircleCenter.x - radius, rightCircleCenter.y - radius, rightCircleCenter.x + radius, rightCircleCenter.y + radius);
            // The left arc is held at 299 degrees and ends at -62 - 299 = -361, the joint. The
            // right arc starts at 179, its own leftmost point, so the extra degree on each side
            // overlaps the two pieces and leaves no gap.
            canvas.drawArc(rectF, 298 - 360, -maxSweep - 1, false, paint);
            canvas.drawArc(rightRectF, 180 - 1, sweep - maxSweep + 1, false, paint);
        }
    }
}
