/*
 * Fades its text out toward the right edge when the measured text is wider than the "w_rl_app"
 * dimension, by putting a horizontal gradient shader on the text paint whenever the view's size
 * changes.
 */
package com.app.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galtenor.kxqp.util.DensityUtil;

public class GradientTextView extends TextView {

	private LinearGradient gradient;
	private Paint paint;
	/** View的宽度 **/
	private int viewWidth = 0;
	private int maxWidth = 0;

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		paint = this.getPaint();
		viewWidth = this.getMeasuredWidth();

		// The limit is looked up once and cached, and 0 means it has not been loaded yet.
		if (maxWidth == 0) {
			maxWidth = DensityUtil.getDimenByName(getContext(), "w_rl_app");
		}
		float textLenth = paint.measureText(this.getText().toString());

		// The check runs only on size changes, so new text without a resize is not measured again,
		// and once set the shader stays on the paint.
		if (textLenth > maxWidth) {
			// Spans the view width: opaque white up to 30%, partly transparent white at 80% and
			// fully transparent at the right edge.
			gradient = new LinearGradient(0, 0, viewWidth, 0, new int[] {
					Color.WHITE, Color.WHITE, 0x4DFFFFFF, 0x00FFFFFF },
					new float[] { 0, 0.3f, 0.8f, 1.0f }, Shader.TileMode.MIRROR);
			paint.setShader(gradient);
		}

	}

}
