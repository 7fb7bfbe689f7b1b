/*
 * Provides an animatable Property that applies one alpha value to each direct child of a
 * ViewGroup. It keeps the last value in a view tag so that reads return it.
 */
package ui.animation;

import android.util.Property;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA =
            new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @NonNull
    @Override
    public Float get(@NonNull ViewGroup object) {
        // Before any set, the tag is empty, so get reports full opacity, 1.
        Float alpha = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
        return alpha != null ? alpha : 1f;
    }

    @Override
    public void set(@NonNull ViewGroup object, @NonNull Float value) {
        object.setTag(R.id.mtrl_internal_children_alpha_tag, value);
        int children = object.getChildCount();
        // Only direct children change; the group's own alpha and its grandchildren keep theirs.
        for (int i = 0; i < children; i++) {
            object.getChildAt(i).setAlpha(value);
        }
    }
}
