/*
 * Draws a vertical strip of index labels, one per equal-height row, and turns touches on it into
 * label selections. onMeasure splits the measured height evenly across the labels, onDraw centers
 * each label in its row, and dispatchTouchEvent maps the touch's y coordinate to a row and reports
 * it through OnLetterChangeListener. Down always reports the touched label, move reports only when
 * the label changes, and up or cancel clear the selection and signal release.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class IndexView extends View {
    private int height;
    /**
     * Default labels: 28 entries, a leading Hot, A to Z and a trailing #; the row count follows
     * this array's length.
     */
    private String[] indexes = {"Hot", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Row height in pixels, set in onMeasure by integer division, so leftover pixels stay unused
     * below the last row.
     */
    private int itemHeight;

    private OnLetterChangeListener listener;
    /**
     * Last label reported to the listener; move events compare against it to avoid repeat
     * callbacks.
     */
    private String chosenLetter;
    private int textColor = Color.parseColor("#000000");
    /**
     * Label size in dp, converted to pixels each time the labels are drawn.
     */
    private int textSize = 12;
    private int width;

    public interface OnLetterChangeListener {
        void onTouchReleased();

        void onLetterChanged(String letter, int position);
    }

    public IndexView(Context context, AttributeSet attrSet) {
        this(context, attrSet, 0);
    }

    public IndexView(Context context, AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View.MeasureSpec.getMode(widthMeasureSpec);
        View.MeasureSpec.getMode(heightMeasureSpec);
        this.width = View.MeasureSpec.getSize(widthMeasureSpec);
        this.height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Example: a height of 1130 px over 28 labels gives 40 px rows, leaving 10 px below the
        // last row.
        this.itemHeight = this.height / this.indexes.length;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLetters(canvas);
    }

    private void drawLetters(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int index = 0; index < this.indexes.length; index++) {
            paint.setColor(this.textColor);
            paint.setTextSize((float) dpToPx(this.textSize));
            // Rows are counted from 1 so the expression below starts at the row's bottom edge.
            // Example: 40 px rows and 24 px text put row 1's baseline at 40 - 8 = 32 and row 2's
            // at 72.
            int row = index + 1;
            // Baseline that vertically centers the letter inside its row
            float y = (float) (this.itemHeight * row) - (((float) this.itemHeight) - paint.getTextSize()) / 2.0f;
            float x = (float) (this.width / 2);
            String item = this.indexes[index];
            canvas.drawText(item, 0, item.length(), x, y, paint);
        }
    }

    @Override // android.view.View
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // getY is relative to this view; values above it are clamped to the first row here, and
        // values past the bottom are clamped to the last row below.
        float rawY = motionEvent.getY();
        if (rawY < 0.0f) {
            rawY = 0.0f;
        }
        int action = motionEvent.getAction();
        // Cancel is handled like up, and any other action changes nothing and skips onTouchReleased.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Example: with 40 px rows, y = 95 gives row 2, which is B in the default
                    // labels.
                    int position = (int) (rawY / ((float) this.itemHeight));
                    if (this.indexes.length > 0 && position >= this.indexes.length) {
                        position = this.indexes.length - 1;
                    }
                    String item = this.indexes[position];
                    // Only a change of label triggers the callback and redraw, so dragging within
                    // one row reports once.
                    if (!item.equals(this.chosenLetter)) {
                        this.chosenLetter = item;
                        if (this.listener != null) {
                            this.listener.onLetterChanged(item, position);
                        }
                        invalidate();
                    }
                }
            } else {
                // An empty string here makes the next move report even if it lands on the
                // previously chosen label.
                this.chosenLetter = "";
                invalidate();
                if (this.listener != null) {
                    this.listener.onTouchReleased();
                }
            }
        } else {
            // Unlike move, down reports the touched label even if it equals the current choice.
            int position = (int) (rawY / ((float) this.itemHeight));
            if (this.indexes.length > 0 && position >= this.indexes.length) {
                position = this.indexes.length - 1;
            }
            String item = this.indexes[position];
            this.chosenLetter = item;
            if (this.listener != null) {
                this.listener.onLetterChanged(item, position);
            }
            invalidate();
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * itemHeight is recomputed only in onMeasure, so until the next measure rows keep the old
     * height while the new array's length drives drawing and clamping.
     */
    public void setIndexs(String[] indexes) {
        this.indexes = indexes;
    }

    public void setChosenLetter(String letter) {
        this.chosenLetter = letter;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Example: 12 dp at a display density of 2.0 yields 24 px.
     */
    protected int dpToPx(int dp) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, getResources().getDisplayMetrics());
    }
}
