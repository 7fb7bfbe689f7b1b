/*
 * Builds a themed Dialog from the settings collected in a Builder: a title, a body that is either
 * a custom view or generated message text, an optional checkbox, a left and a right button, and
 * cancel and dismiss listeners. Builder.show only calls createDialog, which returns the configured
 * dialog without displaying it, so callers check for null and call show themselves. The left
 * button reports onPositive and the right button reports onNegative to the ActionListener. The
 * context is cast to Activity, so callers pass an Activity.
 */
package com.tellatia.l6v.dragsort;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.util.ResourceUtil;

public class CustomDialog {
    /**
     * Returns null when the context is null, when there is neither a message nor a custom view,
     * when the layout fails to inflate, or when the activity is finishing.
     */
    public static Dialog createDialog(Context context, final Builder builder) {
        if (context == null) {
            return null;
        } else if (TextUtils.isEmpty(builder.message) && builder.customView == null) {
            return null;
        }

        View dialogLayout = ResourceUtil.inflate(context, R.layout.dialog_custom_ly);
        if (dialogLayout == null) {
            return null;
        }

        // The Dialog is constructed before the finishing check; when the activity is finishing, it
        // is dropped without being shown.
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        Activity activity = (Activity) context;
        if(activity.isFinishing()){
            // A finishing activity can no longer show the dialog
            return null;
        }
        dialog.setContentView(dialogLayout);

        // Optional "don't remind" checkbox
        if (builder.showCheckBox) {
            // The checkbox row is looked up in both branches, so a layout without ll_checkbox
            // simply gets no checkbox.
            LinearLayout layoutCheckBox = dialogLayout.findViewById(R.id.ll_checkbox);
            if (layoutCheckBox != null) {
                layoutCheckBox.setVisibility(View.VISIBLE);
                CheckBox checkBox = dialogLayout.findViewById(R.id.cb_noToast);
                // An empty checkBoxText keeps the label defined in the layout.
                if (!TextUtils.isEmpty(builder.checkBoxText)) {
                    checkBox.setText(builder.checkBoxText);
                }
                // Each toggle is forwarded to the builder's CheckListener, if any; the checked
                // state itself is not stored here.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    onCheckBoxChanged(builder, buttonView, isChecked);
                });
            }
        } else {
            LinearLayout layoutCheckBox = dialogLayout.findViewById(R.id.ll_checkbox);
            if (layoutCheckBox != null) {
                layoutCheckBox.setVisibility(View.GONE);
            }
        }

        // Cancelable as any Dialog (callers that must not be cancelled turn it off); a cancel
        // listener is told of the cancel.
        if (builder.canceledListener != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // This handler is attached only when a cancel listener exists, so onDialogCanceled can
            // call it without a null check.
            dialog.setOnCancelListener((dialogInterface) -> {
                onDialogCanceled(builder, dialogInterface);
            });
        }

        Window window = dialog.getWindow();
        // The window fills the screen width and wraps its height, centred, on a background
        // coloured from dialog_bg_color.
        window.setBackgroundDrawable(new ColorDrawable(ResourceUtil.getColor(context, R.color.dialog_bg_color)));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        //title
        TextView tvTitle = dialogLayout.findViewById(R.id.tv_title);
        // An empty title leaves whatever text the layout gives tv_title.
        if (!TextUtils.isEmpty(builder.title)) {
            tvTitle.setText(builder.title);
        }
        if (builder.centerTitle) {
            // The cast assumes tv_title sits in a RelativeLayout; centring adds CENTER_HORIZONTAL
            // to its existing params.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tvTitle.setLayoutParams(params);
        }
        //content
        FrameLayout layoutContent = dialogLayout.findViewById(R.id.fl_content);
        if (layoutContent != null) {
            // A custom view takes precedence over the message. Existing children are removed
            // first, so the body holds exactly one child.
            if (builder.customView != null) {
                if (layoutContent.getChildCount() > 0) {
                    layoutContent.removeAllViews();
                }
                layoutContent.addView(builder.customView);
            } else if (!TextUtils.isEmpty(builder.message)) {
                // Message text is drawn at 16sp with 15 extra pixels between lines. It is
                // left-aligned only when the builder asks for it and centred otherwise.
                TextView content = new TextView(context);
                content.setText(builder.message);
                content.setTextColor(ResourceUtil.getColor(context, R.color.dialog_content_color));
                content.setTextSize(16);
                content.setLineSpacing(15, 1);
                if (builder.leftAligned) {
                    content.setGravity(Gravity.LEFT);
                } else {
                    content.setGravity(Gravity.CENTER);
                }
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                content.setLayoutParams(contentParams);

                // The text is wrapped in a RelativeLayout centred in its parent before it is
                // placed in the content frame.
                RelativeLayout messageLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                messageLayout.setLayoutParams(messageParams);
                messageLayout.addView(content);
                if (layoutContent.getChildCount() > 0) {
                    layoutContent.removeAllViews();
                }
                layoutContent.addView(messageLayout);
            }
        }
        // Left button
        TextView tvLeft = dialogLayout.findViewById(R.id.tv_left);

        // Hiding uses GONE, so the right button can take the freed space. The click listener is
        // still attached below.
        if (builder.hideLeftButton) {
            tvLeft.setVisibility(View.GONE);
        } else {
            tvLeft.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(builder.leftText)) {
            tvLeft.setText(builder.leftText);
        }

        tvLeft.setOnClickListener((view) -> {
            onLeftClicked(builder, dialog, view);
        });
        // Right button
        TextView tvRight = dialogLayout.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(builder.rightText)) {
            tvRight.setText(builder.rightText);
        }

        if (tvRight != null) {
            tvRight.setOnClickListener((view) -> {
                onRightClicked(builder, dialog, view);
            });
        }
        // Only a builder-supplied listener is set here; a later setOnDismissListener call on the
        // dialog replaces it.
        if (builder.dismissListener != null) {
            dialog.setOnDismissListener(builder.dismissListener);
        }
        return dialog;
    }

    /**
     * The right button maps to onNegative. Clicks assume an ActionListener was set on the builder.
     */
    private static void onRightClicked(Builder builder, Dialog dialog, View view) {
        builder.actionListener.onNegative(dialog);
    }

    /**
     * The left button maps to onPositive.
     */
    private static void onLeftClicked(Builder builder, Dialog dialog, View view) {
        builder.actionListener.onPositive(dialog);
    }

    private static void onDialogCanceled(Builder builder, DialogInterface dialogInterface) {
        builder.canceledListener.onCanceled();
    }

    /**
     * The check listener is optional, so a null listener makes toggles a no-op.
     */
    private static void onCheckBoxChanged(Builder builder, CompoundButton buttonView, boolean isChecked) {
        CheckListener listener = builder.checkListener;
        if (null != listener) {
            listener.onCheckChanged(isChecked);
        }
    }

    /**
     * Defaults give a centred, empty title, a centred message, both buttons visible and no
     * checkbox. At least a message or a custom view must be set, or createDialog returns null.
     */
    public static class Builder {
        CharSequence title = "";
        boolean centerTitle = true;
        boolean leftAligned = false;
        CharSequence message = "";
        boolean hideLeftButton = false;
        String leftText = "";
        String rightText = "";

        ActionListener actionListener = null;
        CheckListener checkListener = null;
        CanceledListener canceledListener = null;
        /**
         * Null unless setOnDismissListener is called; in that case createDialog attaches no
         * dismiss listener.
         */
        DialogInterface.OnDismissListener dismissListener;
        View customView = null;
        boolean showCheckBox = false;
        String checkBoxText = "";

        public Builder() {
        }


        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setLeftAligned(boolean leftAligned) {
            this.leftAligned = leftAligned;
            return this;
        }

        public Builder setHideLeftButton(boolean hideLeftButton) {
            this.hideLeftButton = hideLeftButton;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public Builder setCheckListener(CheckListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        public Builder setCanceledListener(CanceledListener canceledListener) {
            this.canceledListener = canceledListener;
            return this;
        }

        public Builder setShowCheckBox(boolean showCheckBox) {
            this.showCheckBox = showCheckBox;
            return this;
        }

        public Builder setCheckBoxText(String checkBoxText) {
            this.checkBoxText = checkBoxText;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Despite its name, this creates the dialog but does not display it; the result may be
         * null.
         */
        public Dialog show(Context context) {
            return createDialog(context, this);
        }
    }

    /**
     * onPositive fires for the left button and onNegative for the right button.
     */
    public interface ActionListener {
        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    public interface CheckListener {
        void onCheckChanged(boolean isChecked);
    }

    public interface CanceledListener {
        void onCanceled();
    }
}
