/*
 * A FrameLayout that also takes the CircularRevealWidget role; its draw and isOpaque simply defer
 * to FrameLayout.
 */
package reveal;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Because it is both a View and a CircularRevealWidget, CircularReveal.createCircularReveal can
 * cast it to View for the platform clip.
 */
public class CircularRevealLayout extends FrameLayout implements CircularRevealWidget {

  @Override
  public void onRevealStart() {
    throw null;
  }

  @Override
  public void onRevealEnd() {
    throw null;
  }

  @Override
  @SuppressLint("MissingSuperCall")
  public void draw(@NonNull Canvas canvas) {
    super.draw(canvas);
  }

  @Override
  public boolean isOpaque() {
    return super.isOpaque();
  }

  @Override
  public void setRevealInfo(@Nullable RevealInfo revealInfo) {
    throw null;
  }

  @Override
  @Nullable
  public RevealInfo getRevealInfo() {
    throw null;
  }

  @Override
  public void setCircularRevealScrimColor(@ColorInt int color) {
    throw null;
  }

  @Override
  public int getCircularRevealScrimColor() {
    throw null;
  }

  @Override
  public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
    throw null;
  }

  @Nullable
  public Drawable getCircularRevealOverlayDrawable() {
    throw null;
  }

  /**
   * The constructor is protected, so only subclasses and classes in the reveal package can call
   * it.
   */
  protected CircularRevealLayout() {
    super(null);
  }
}
