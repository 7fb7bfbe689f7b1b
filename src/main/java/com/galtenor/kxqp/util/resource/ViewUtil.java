/*
 * Null-tolerant view helpers that look up views by id name or id, set images, backgrounds, text
 * and colors, and attach click listeners. When the view is null they log the caller's tag instead
 * of throwing. The click setters also store the tag and an optional data object on the view, under
 * two tag keys shared by every view. These keys are resolved once per process from id resources
 * named "onClick" and "data". getKeyOnClick and getDataOnClick return 0 until a setOnclick call
 * has resolved them.
 */
package com.galtenor.kxqp.util.resource;

import com.galtenor.kxqp.util.ResourceUtil;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {

    private static final String TAG = "ViewUtils";
    /**
     * Resolved lazily by checkKeyOfClick and then reused for every view; 0 means not yet resolved.
     */
    private static int KEY_ON_CLICK;
    private static int KEY_ON_DATA;

    /**
     * Turns the id name into a numeric id through ResourceUtil with the view's own context, then
     * searches that view's subtree.
     */
    public static <T extends View> T findViewById(String idName, View view) {
        Context context;
        if (view != null) {
            context = view.getContext();
            return view.findViewById(ResourceUtil.getId(context, idName));
        }
        return null;
    }

    public static <T extends View> T findViewById(int id, View view) {
        // A null view throws here, unlike the name-based overload.
        return view.findViewById(id);
    }

    public static void setImageSrc(ImageView imageView, Drawable drawable, String tag) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        } else {
            Log.e(TAG, "setImageSrc: imageView==null:" + tag);
        }
    }

    public static void setBgColor(View view, int color, String tag) {
        if (view != null) {
            view.setBackgroundColor(color);
        } else {
            Log.e(TAG, "setBgColor: view==null:" + tag);
        }

    }

    public static void setBgDrawable(View view, Drawable drawable, String tag) {
        if (view != null) {
            // setBackground exists from API 16; older releases need setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        } else {
            Log.e(TAG, "setBgDrawable: view==null:" + tag);
        }
    }

    public static void setTextColor(TextView textView, int color, String tag) {
        if (textView != null) {
            textView.setTextColor(color);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + tag);
        }
    }

    public static void setTextColor(TextView textView, ColorStateList color, String tag) {
        if (textView != null) {
            textView.setTextColor(color);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + tag);
        }
    }

    public static void setTextColor(TextView textView, int color, int hintColor, String tag) {
        if (textView != null) {
            textView.setTextColor(color);
            textView.setHintTextColor(hintColor);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + tag);
        }
    }

    public static void setText(TextView textView, String text, String tag) {
        if (textView != null) {
            textView.setText(text);
        } else {
            Log.e(TAG, "setText: view==null:" + tag);
        }
    }

    public static void setOnclick(View view, View.OnClickListener listener, String tag) {
        if (view != null) {
            // The key must be resolved before setTag, since View.setTag(int, Object) rejects keys
            // that are not resource ids, 0 included.
            checkKeyOfClick(view);
            view.setTag(KEY_ON_CLICK, tag);
            view.setOnClickListener(listener);
        } else {
            Log.e(TAG, "setOnclick: view==null:" + tag);
        }
    }

    public static void setOnclick(View view, View.OnClickListener listener, String tag,Object data) {
        if (view != null) {
            checkKeyOfClick(view);
            checkKeyOfData(view);
            // Tag and data are stored before the listener is attached, so the listener can read
            // both from the clicked view.
            view.setTag(KEY_ON_CLICK, tag);
            view.setTag(KEY_ON_DATA, data);
            view.setOnClickListener(listener);
        } else {
            Log.e(TAG, "setOnclick: view==null:" + tag);
        }
    }

    private static void checkKeyOfData(View view) {
        // Only the first call looks up the resource; the found id or the fallback is kept for the
        // rest of the process.
        if (KEY_ON_DATA == 0) {
            Context context = view.getContext();
            KEY_ON_DATA = ResourceUtil.getId(context, "data");
            if (KEY_ON_DATA == 0) {
                // fallback tag key when the "data" id resource is missing
                KEY_ON_DATA = 33554436;
            }
        }
    }

    private static void checkKeyOfClick(View view) {
        if (KEY_ON_CLICK == 0) {
            Context context = view.getContext();
            KEY_ON_CLICK = ResourceUtil.getId(context, "onClick");
            if (KEY_ON_CLICK == 0) {
                // fallback tag key when the "onClick" id resource is missing
                KEY_ON_CLICK = 33554435;
            }
        }
    }

    public static int getKeyOnClick() {
        return KEY_ON_CLICK;
    }

    public static int getDataOnClick() {
        return KEY_ON_DATA;
    }

    public static <T extends View> T findViewById(String idName, Activity activity) {
        Context context;
        if (activity != null) {
            context = activity;
            // The activity serves as the context for the name lookup, and the search covers its
            // window's view hierarchy.
            return activity.findViewById(ResourceUtil.getId(context, idName));
        }
        return null;
    }

    public static void setPaddingDiff(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            // Adds the deltas to the current padding, so calls accumulate: left padding 8 with
            // left=4 gives 12, and a second identical call gives 16. Negative values shrink it.
            view.setPadding(view.getPaddingLeft() + left,
                    view.getPaddingTop() + top,
                    view.getPaddingRight() + right,
                    view.getPaddingBottom() + bottom
            );
        }
    }

    public static void setMarginDiff(View view, int left, int top, int right, int bottom) {
        // Skipped when the params carry no margins, such as plain ViewGroup.LayoutParams.
        if (view != null && view.getLayoutParams() != null
                && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(lp.leftMargin + left,
                    lp.topMargin + top,
                    lp.rightMargin + right,
                    lp.bottomMargin + bottom
            );
            // The params are changed in place rather than through setLayoutParams, so a layout
            // pass must be requested for the new margins to apply.
            view.requestLayout();
        }
    }

    public static void setVisiable(View v, int state) {
        if (v != null) {
            // state goes straight to setVisibility, which expects View.VISIBLE, INVISIBLE or GONE;
            // no other check is made.
            v.setVisibility(state);
        }
    }
}
