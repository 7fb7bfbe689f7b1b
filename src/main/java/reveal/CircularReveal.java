/*
 * Builds a circular reveal by pairing an animation of the widget's RevealInfo toward the target
 * circle with the platform's clipping reveal of the view, both played together in one AnimatorSet.
 * A separate listener tells the widget when the reveal starts and when it ends.
 */
package reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.NonNull;

/**
 * 圓形揭示動畫效果的工具類。
 * */
public final class CircularReveal {
  @NonNull
  public static Animator createCircularReveal(
          @NonNull final CircularRevealWidget widget, final float x, final float y, final float radius) {
    final ObjectAnimator revealAnimator =
            ObjectAnimator.ofObject(
                    widget,
                    CircularRevealWidget.RevealInfoProperty.REVEAL_INFO,
                    CircularRevealWidget.RevealInfoEvaluator.EVALUATOR,
                    new CircularRevealWidget.RevealInfo(x, y, radius));
    // The start radius comes from the widget's current RevealInfo, so the caller must set one
    // first; if it is null, an IllegalStateException is thrown.
    CircularRevealWidget.RevealInfo revealInfo = widget.getRevealInfo();
    if (revealInfo == null) {
      throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
    }
    float startRadius = revealInfo.radius;
    final Animator circularRevealAnimator =
            ViewAnimationUtils.createCircularReveal((View) widget, (int) x, (int) y, startRadius, radius);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(revealAnimator, circularRevealAnimator);
    return animatorSet;
  }

  @NonNull
  public static Animator.AnimatorListener createRevealListener(
          @NonNull final CircularRevealWidget widget) {
    return new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        widget.onRevealEnd();
      }

      @Override
      public void onAnimationStart(Animator animation) {
        widget.onRevealStart();
      }
    };
  }
}
