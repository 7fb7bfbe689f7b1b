/*
 * Exposes a Drawable's integer alpha as a Property named drawableAlphaCompat, so animators can
 * drive it through the shared DRAWABLE_ALPHA instance.
 */
package ui.animation;

import android.graphics.drawable.Drawable;
import android.util.Property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DrawableAlphaProperty extends Property<Drawable, Integer> {

    public static final Property<Drawable, Integer> DRAWABLE_ALPHA = new DrawableAlphaProperty();

    private DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
    }

    @Nullable
    @Override
    public Integer get(@NonNull Drawable drawable) {
        return drawable.getAlpha();
    }

    @Override
    public void set(@NonNull Drawable drawable, @NonNull Integer alpha) {
        // The value goes straight to Drawable.setAlpha, whose range is 0 to 255.
        drawable.setAlpha(alpha);
    }
}
