/*
 * Holds per-property animation timings and value holders taken from an animator resource.
 * fromStyle resolves a style attribute to a resource id, and fromResource inflates it.
 * fromAnimators then passes each ObjectAnimator to addAnimator, which files it by property name.
 * Callers query a property's timing or the overall length. Equality and hashing consider only the
 * timings map, not the value holders.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.List;

public class MotionSpec {

  /**
   * Both maps are keyed by property name, so two animators on the same property leave only the
   * later one's entries.
   */
  private final SimpleArrayMap<String, MotionTiming> timings = new SimpleArrayMap<>();
  private final SimpleArrayMap<String, PropertyValuesHolder[]> propertyValues =
      new SimpleArrayMap<>();

  @Nullable
  public static MotionSpec fromStyle(
      @NonNull Context context, @NonNull TypedArray attrs, @StyleableRes int index) {
    // A missing attribute or a resource id of 0 yields null without inflating anything.
    if (attrs.hasValue(index)) {
      int id = attrs.getResourceId(index, 0);
      if (id != 0) {
        return fromResource(context, id);
      }
    }
    return null;
  }

  @Nullable
  public static MotionSpec fromResource(@NonNull Context context, @AnimatorRes int id) {
    try {
      Animator animator =
          AnimatorInflater.loadAnimator(context, id);
      // Only the set's direct children are taken. A nested AnimatorSet reaches addAnimator, throws
      // IllegalArgumentException, and the catch below turns that into null.
      if (animator instanceof AnimatorSet) {
        return fromAnimators(((AnimatorSet) animator).getChildAnimations());
      } else if (animator != null) {
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(animator);
        return fromAnimators(animatorList);
      } else {
        return null;
      }
    } catch (Exception e) {
        Log.w("MotionSpec", new StringBuilder().append("Can't load animation resource ID #0x").append(Integer.toHexString(id)).toString(), e);
      return null;
    }
  }

  @NonNull
  private static MotionSpec fromAnimators(@NonNull List<Animator> animators) {
    MotionSpec motionSpec = new MotionSpec();
    for (int i = 0, size = animators.size(); i < size; i++) {
      Animator animator = animators.get(i);
      addAnimator(motionSpec, animator);
    }
    return motionSpec;
  }

  private static void addAnimator(@NonNull MotionSpec motionSpec, Animator animator) {
    if (animator instanceof ObjectAnimator) {
      ObjectAnimator objectAnimator = (ObjectAnimator) animator;
      motionSpec.setPropertyValues(
          objectAnimator.getPropertyName(), objectAnimator.getValues());
      motionSpec.setTiming(objectAnimator.getPropertyName(), MotionTiming.fromAnimator(objectAnimator));
    } else {
      throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
    }
  }

  /**
   * Throws when the property has no timing, including when a null timing was stored for it.
   */
  public MotionTiming getTiming(String propertyName) {
    if (hasTiming(propertyName)) {
      return timings.get(propertyName);
    }
    throw new IllegalArgumentException();
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof MotionSpec)) {
      return false;
    }
    MotionSpec that = (MotionSpec) o;
    return timings.equals(that.timings);
  }

  @Override
  @NonNull
  public String toString() {
    return "\n"
        + getClass().getName()
        + '{'
        + Integer.toHexString(System.identityHashCode(this))
        + " timings: "
        + timings
        + "}\n";
  }

  @Override
  public int hashCode() {
    return timings.hashCode();
  }

  /**
   * The result is the latest end among all timings, not their sum. For example, alpha with delay
   * 100 and duration 200 and scale with delay 0 and duration 250 give 300. With no timings the
   * result is 0.
   */
  public long getTotalDuration() {
    long totalDuration = 0;
    for (int i = 0, count = timings.size(); i < count; i++) {
      MotionTiming timing = timings.valueAt(i);
      totalDuration = Math.max(totalDuration, timing.getDelay() + timing.getDuration());
    }
    return totalDuration;
  }

  /**
   * A timing stored as null through setTiming counts as absent.
   */
  public boolean hasTiming(String propertyName) {
    return timings.get(propertyName) != null;
  }

  public void setPropertyValues(String propertyName, PropertyValuesHolder[] values) {
    propertyValues.put(propertyName, values);
  }

  public void setTiming(String propertyName, @Nullable MotionTiming timing) {
    timings.put(propertyName, timing);
  }
}
