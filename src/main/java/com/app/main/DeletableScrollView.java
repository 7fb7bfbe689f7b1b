/*
 * A ScrollView whose touch handling depends on shared flags. In delete state a touch-down sends
 * the package's ".action.dele" broadcast and is consumed. Move events are dropped while
 * LockConfig.locked is set or the hand guide is visible. Interception turns off when
 * LockConfig.interceptDisabled is set. animateScrollTo animates both scroll axes together over 600
 * ms and then tells the registered listener.
 */
package com.app.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.app.LockConfig;
import com.galtenor.kxqp.util.HandGuideHelper;

public class DeletableScrollView extends ScrollView {
	@SuppressWarnings("unused")
	private DeletableGridView contentView;
	private boolean deleteState;
	private ScrollAnimationListener animationListener = null;
	private final Context context;

	public DeletableScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeletableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setView(View view) {
		contentView = (DeletableGridView)view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is taken in delete state; move and up events still reach normal
		// scrolling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && deleteState) {
			Intent i = new Intent(context.getPackageName() + ".action.dele");
			context.sendBroadcast(i);
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		HandGuideHelper handGuideHelper = HandGuideHelper.getInstance();
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true consumes the move before children or scrolling see it; down and up
			// events still pass.
			if (LockConfig.locked || handGuideHelper.visible) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setDeleteState(boolean state) {
		this.deleteState = state;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false never takes events from children, so the scroll view will not start a
		// drag through interception.
		if (LockConfig.interceptDisabled) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	public interface ScrollAnimationListener {
		void onAnimationFinished(boolean success);
	}
	
	public void animateScrollTo(int x,int y) {
		// ObjectAnimator uses setScrollX and setScrollY and starts from the current scroll values.
		ObjectAnimator animatorX = ObjectAnimator.ofInt(this, "scrollX", x);
		ObjectAnimator animatorY = ObjectAnimator.ofInt(this, "scrollY", y);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(600);
		animatorSet.playTogether(animatorX, animatorY);
		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener is read when the animation ends, so one set during the animation is
				// the one called; true is always passed.
				if (animationListener != null) {
					animationListener.onAnimationFinished(true);
				}
			}
		});
		animatorSet.start();
	}
	
	public void setAnimationFinish(ScrollAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

}
