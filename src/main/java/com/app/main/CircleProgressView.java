/*
 * Draws a circular progress ring: a full white circle as the track, then a blue arc sweeping
 * clockwise from 12 o'clock in proportion to progress / maxProgress, and optionally the progress
 * value with a percent sign at the centre.
 */
package com.app.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
	private int maxProgress = 100;
	private int progress = 0;
	private int strokeWidth = 4;
	private boolean showText = true;

	RectF arcBounds = new RectF();
	Paint paint = new Paint();

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		int height = this.getHeight();
		// A non-square view is drawn in the square of its shorter side, anchored at the top-left;
		// a 200×120 view draws in 120×120.
		if (width != height) {
			width = Math.min(width, height);
			height = width;
		}
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// 画背景
		arcBounds.left = strokeWidth / 2 + 8;
		arcBounds.top = strokeWidth / 2 + 8;
		arcBounds.right = width - strokeWidth / 2 - 8;
		arcBounds.bottom = height - strokeWidth / 2 - 8;
		canvas.drawArc(arcBounds, -90, 360, false, paint);
		// 画前景  
		paint.setColor(Color.rgb(87, 135, 182));
		// The float cast makes the ratio fractional: progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360f, false,
				paint);

		if (showText) {
			paint.setStrokeWidth(1);
			String text = this.progress + "%";
			// Text height is a quarter of the side, and the baseline sits half a text height below
			// the centre, so the digits sit roughly centred.
			int textHeight = height / 4;
			paint.setTextSize(textHeight);
			int textWidth = (int) paint.measureText(text, 0, text.length());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(text, width / 2 - textWidth / 2,
					height / 2 + textHeight / 2, paint);

		}

	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Neither this nor setShowText requests a redraw, so the change shows at the next draw.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.invalidate();
	}

	/**
	 * postInvalidate lets a background thread request the redraw, while setProgress uses
	 * invalidate and must be called on the UI thread.
	 */
	public void setProgressInNonUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

}
