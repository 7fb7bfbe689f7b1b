/*
 * Hosts a floating button that shows an animated image, opens a reward web page on tap, and can be
 * dragged after a long press. The touch handler runs a two-state machine. A press inside the
 * button schedules a delayed runnable on the main handler, which switches to the move state and
 * vibrates. Moves then shift the button by changing its end and bottom margins, and release snaps
 * it to a screen edge. The margins live in mUpdateLp, the button's layout params, and in
 * mEndMargin and mBottomMargin, which are saved to shared preferences after each drag and read
 * back at construction.
 */
package com.galtenor.kxqp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galtenor.kxqp.middle.R
import com.galtenor.kxqp.ui.McRewardWebActivity
import com.galtenor.kxqp.util.GlideUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ResourceUtilUser
import com.core.shared.util.SharedPrefsUtil
import extension.toPpx
import kotlin.math.sqrt

class FloatWindow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "FloatingWindow"

        private const val STATE_MOVE = 1

        private const val STATE_NORMAL = 0

        /**
         * Time in ms a press must be held before it switches to the move state.
         */
        private const val LONG_CLICK_DELAY_TIME = 300L
    }

    private val mContext = context
    private val mClickArea: View = ResourceUtilUser.getLayout(context, R.layout.mc_float_window_click_area)
    /**
     * Reused for every hit test, so inScope allocates nothing per touch event.
     */
    private val mImageRect = Rect()
    private val mScreenWidth = context.resources.displayMetrics.widthPixels
    private val mScreenHeight = context.resources.displayMetrics.heightPixels
    /**
     * Layout params passed to addView for the button; changing its margins and calling
     * requestLayout is how the button moves.
     */
    private val mUpdateLp: ConstraintLayout.LayoutParams
    /**
     * Point of the last ACTION_DOWN inside the button; drag offsets are measured from it, not from
     * the previous move event.
     */
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Holds STATE_NORMAL or STATE_MOVE; only the long-click runnable sets STATE_MOVE, and only a
     * release in that state resets it.
     */
    private var mCurrState = 0

    private val mHandler: Handler

    private val mLongClickRunnable: Runnable

    /**
     * Margins committed at the end of the last drag; during a drag the live margins are these plus
     * the finger offset.
     */
    private var mEndMargin = 0

    private var mBottomMargin = 0

    init {
        val iv: ImageView = mClickArea.findViewById(R.id.iv_mc_star)
        GlideUtil.loadAsGif(context, R.drawable.mc_star, 0, iv)
        val viewSize = 80.toPpx(context)
        mUpdateLp = ConstraintLayout.LayoutParams(viewSize, viewSize).apply {
            //不设置方向默认在左上角
            rightToRight = id// 相对于父 View 的右边
            bottomToBottom = id // 相对于父 View 的底部
        }

        mEndMargin = SharedPrefsUtil.getIntSpValue(
            context,
            "mc_config",
            "float_window_margin_end",
            0
        )
        // Negative stored values are clamped to 0.
        if (mEndMargin < 0) {
            mEndMargin = 0
        }

        val defaultMarginBottom = 160.toPpx(context)
        mBottomMargin = SharedPrefsUtil.getIntSpValue(
            context,
            "mc_config",
            "float_window_margin_bottom",
            defaultMarginBottom
        )
        if (mBottomMargin < 0) {
            mBottomMargin = 0
        }

        mUpdateLp.setMargins(mUpdateLp.leftMargin, mUpdateLp.topMargin, mEndMargin, mBottomMargin)
        addView(mClickArea, mUpdateLp)
        // Keeps all pointers of a gesture going to the same target instead of splitting them
        // across children.
        setMotionEventSplittingEnabled(false)

        mHandler = Handler(Looper.getMainLooper())

        // Fires only if the press is held for LONG_CLICK_DELAY_TIME without being released or
        // moved more than 20 px.
        mLongClickRunnable = Runnable {
            LogUtil.d(TAG, "long click: ")
            mCurrState = STATE_MOVE
            vibrate()
        }
    }

    /**
     * runCatching swallows any failure, so a missing vibrator or permission never breaks touch
     * handling. Android 12 and later use the default vibrator from VibratorManager, and older
     * versions use the Vibrator service directly.
     */
    private fun vibrate(duration: Long = 100L) {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager =
                    mContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                val vibrator = vibratorManager.defaultVibrator
                val vibrationEffect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
                vibrator.vibrate(vibrationEffect)
            } else {
                val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(duration)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Touches outside the button go to default handling; a press inside returns true
                // below, so the rest of the gesture arrives here.
                if (inScope(x, y)) {
                    mDownX = event.x
                    mDownY = event.y
                    // Removing first keeps at most one long-click runnable pending.
                    mHandler.removeCallbacks(mLongClickRunnable)
                    mHandler.postDelayed(mLongClickRunnable, LONG_CLICK_DELAY_TIME)
                } else {
                    return super.onTouchEvent(event)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A release before the delay cancels the long click, so a short press stays a tap.
                mHandler.removeCallbacks(mLongClickRunnable)
                when (mCurrState) {
                    STATE_NORMAL -> {
                        // A tap counts only if the release point is also inside the button.
                        if (inScope(x, y)) {
                            McRewardWebActivity.startActivity(
                                mContext,
                                "https://rewards.example?portal=example&l_slot=SLOT_ID&b_slot=SLOT_ID&s=APP_ID"
                            )
                        }
                    }

                    STATE_MOVE -> {
                        mCurrState = STATE_NORMAL
                        var endMargin = 0
                        // Snaps by the button centre: left+right is twice the centre x. Example:
                        // screen width 1080, button 240 wide at left 100 and right 340 gives 440 <
                        // 1080, so endMargin = 840 and the button lands at left 0. Otherwise
                        // margin 0 keeps it at the right edge.
                        if (mClickArea.left + mClickArea.right < mScreenWidth) {
                            endMargin = mScreenWidth - mClickArea.width
                        }

                        var bottomMargin = 0
                        // Past the bottom edge gives margin 0; above the top gives a margin that
                        // puts the top at 0; otherwise the bottom margin from the drag is kept.
                        if (mClickArea.bottom <= mScreenHeight) {
                            if (mClickArea.top < 0) {
                                bottomMargin = mScreenHeight - mClickArea.height
                            } else {
                                bottomMargin = (mClickArea.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
                            }
                        }
                        mUpdateLp.setMargins(mUpdateLp.leftMargin, mUpdateLp.topMargin, endMargin, bottomMargin)
                        mClickArea.requestLayout()
                        // Read back from the button's params, which addView set to mUpdateLp, so
                        // these become the base for the next drag and the next construction.
                        mEndMargin = (mClickArea.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0

                        mBottomMargin = (mClickArea.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0

                        SharedPrefsUtil.setIntSpValue(
                            mContext,
                            "mc_config",
                            "float_window_margin_end",
                            mEndMargin
                        )

                        SharedPrefsUtil.setIntSpValue(
                            mContext,
                            "mc_config",
                            "float_window_margin_bottom",
                            mBottomMargin
                        )
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when (mCurrState) {
                    STATE_NORMAL -> {
                        // Moving more than 20 px from the down point cancels the pending long
                        // click, so the press can no longer become a drag; offsets 12 and 16 give
                        // exactly 20 and keep it pending.
                        if (sqrt(((x - mDownX) * (x - mDownX) + (y - mDownY) * (y - mDownY)).toDouble()).toFloat() > 20f) {
                            mHandler.removeCallbacks(mLongClickRunnable)
                        }
                    }

                    STATE_MOVE -> {
                        // Moving the finger left or up makes down minus current positive, so the
                        // margin grows and the button follows; a stored end margin of 30 with the
                        // finger 50 px left gives 80.
                        val marginRight = mEndMargin + (mDownX - event.x).toInt()
                        val marginBottom = mBottomMargin + (mDownY - event.y).toInt()
                        mUpdateLp.setMargins(mUpdateLp.leftMargin, mUpdateLp.topMargin, marginRight, marginBottom)
                        mClickArea.requestLayout()
                    }
                }
            }

            else -> return super.onTouchEvent(event)
        }
        // Every action handled above consumes the event.
        return true
    }

    private fun inScope(x: Float, y: Float): Boolean {
        // getHitRect gives the button's bounds in this layout's coordinates, the same space as
        // event.x and event.y.
        mClickArea.getHitRect(mImageRect)
        return mImageRect.contains(x.toInt(), y.toInt())
    }
}
