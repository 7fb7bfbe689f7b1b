/*
 * Image view that swaps in the default icon before drawing when IconLoader reports its drawable's
 * bitmap as recycled. It also catches exceptions from the normal draw and prints them instead of
 * letting them propagate.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galtenor.kxqp.main.R;
import com.galtenor.kxqp.util.IconLoader;

public class RecycleImageView extends AppCompatImageView {
    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap fails, so the drawable is replaced before the superclass
        // draws.
        if (IconLoader.isRecycledBitmap(getDrawable())) {
            setImageResource(R.drawable.default_icon);
        }

        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
