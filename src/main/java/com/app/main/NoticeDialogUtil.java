/*
 * Builds Android notice dialogs from one shared layout that holds a title, a content area, left
 * and right buttons and an optional checkbox row. DialogBuilder collects options through chained
 * setters, and create() passes all of them to the fourteen-argument createNoticeDialog, which also
 * wires cancel and dismiss listeners and can center the title. The shorter overloads lead into the
 * ten-argument version, which builds the same dialog without the cancel, dismiss, checkbox-label
 * or title-centering options. Every builder returns null rather than a dialog when the context is
 * null, the content is empty, the layout does not inflate or the activity is finishing, so callers
 * must check the result before showing it.
 */
package com.app.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.base.res.R;
import com.galtenor.kxqp.util.ResourceUtil;

public class NoticeDialogUtil {

    /**
     * 自定义弹框构造器
     */
    public static class DialogBuilder {
        /**
         * With these defaults an unconfigured builder has no title text, a centered title,
         * centered content and both buttons visible; content must still be set, because empty
         * content makes create() return null.
         */
        CharSequence title = "";
        //是否居中标题
        boolean centerTitle = true;
        //内容左对齐
        boolean contentLeftAligned = false;
        CharSequence content = "";
        boolean hideLeftButton = false;
        String leftText = "";
        String rightText = "";
        /**
         * Clicks on either button call this listener directly, so it must be set before the
         * dialog's buttons can be pressed.
         */
        ButtonCallback buttonListener = null;
        boolean showCheckbox = false;
        CheckedCallback checkListener = null;
        String checkboxText = "";
        /**
         * When non-null, the dialog becomes cancelable by back press and by touching outside; when
         * null those settings stay at the Dialog's own defaults.
         */
        CancelCallback cancelListener = null;
        OnDismissListener dismissListener;


        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setContentLeftAligned(boolean contentLeftAligned) {
            this.contentLeftAligned = contentLeftAligned;
            return this;
        }

        public DialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogBuilder setHideLeftButton(boolean hideLeftButton) {
            this.hideLeftButton = hideLeftButton;
            return this;
        }

        public DialogBuilder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public DialogBuilder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public DialogBuilder setButtonListener(ButtonCallback buttonListener) {
            this.buttonListener = buttonListener;
            return this;
        }

        public DialogBuilder setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        public DialogBuilder setCheckListener(CheckedCallback checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        public DialogBuilder setCheckboxText(String checkboxText) {
            this.checkboxText = checkboxText;
            return this;
        }

        public DialogBuilder setCancelListener(CancelCallback cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public DialogBuilder setDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Passes every field to the full createNoticeDialog, including centerTitle, which has no
         * setter, and returns null in the cases that method rejects.
         */
        public Dialog create(Context context) {
            return createNoticeDialog(context, this.title, centerTitle, this.contentLeftAligned, this.content,
                    this.hideLeftButton, this.leftText, this.rightText, this.buttonListener,
                    this.showCheckbox, this.checkListener, this.checkboxText, this.cancelListener, this.dismissListener);
        }
    }

    public static Dialog createNoticeDialog(Context context, CharSequence title, boolean centerTitle, boolean contentLeftAligned, CharSequence content, boolean hideLeftButton, String leftText,
                                            String rightText, final ButtonCallback buttonListener, boolean showCheckbox, final CheckedCallback checkListener
            , String checkboxText, final CancelCallback cancelListener, OnDismissListener dismissListener) {
        // The checks run from cheapest to most costly: a null context or empty content returns
        // null before anything is inflated.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View dialogView = ResourceUtil.inflateLayout(context, R.layout.dialog_custom_ly);
        if (dialogView == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // The cast requires the context to be an Activity; when that activity is finishing, the
        // dialog that was just built is dropped and null is returned.
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(dialogView);


        // The checkbox row is shown or hidden explicitly in both branches, so its starting
        // visibility in the layout never decides the result.
        if (showCheckbox) {
            LinearLayout llCheckbox = dialogView.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.VISIBLE);
                CheckBox cbNoToast = dialogView.findViewById(R.id.cb_noToast);
                // An empty checkboxText keeps the label that the layout gives cb_noToast.
                if (!TextUtils.isEmpty(checkboxText)) {
                    cbNoToast.setText(checkboxText);
                }
                // Every toggle goes through notifyChecked, which tolerates a null checkListener,
                // so a visible checkbox without a listener just changes state.
                cbNoToast.setOnCheckedChangeListener((buttonView, isChecked) -> notifyChecked(checkListener, buttonView, isChecked));
            }
        } else {
            LinearLayout llCheckbox = dialogView.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.GONE);
            }
        }

        // Back press and outside touch both route to cancelListener through notifyCanceled; the
        // dismiss listener, if set, is a separate hook.
        if (cancelListener != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(dialog1 -> notifyCanceled(cancelListener, dialog1));
        }
        final Window dialogWindow = dialog.getWindow();
        // The window fills the screen width, wraps its height and is centered, with its background
        // drawn in dialog_bg_color.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(ResourceUtil.getColor(context, R.color.dialog_bg_color)));
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        // An empty title leaves whatever text the layout gives tv_title.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (centerTitle) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            // CENTER_HORIZONTAL only takes effect because tv_title sits in a RelativeLayout; the
            // cast on the line above depends on that layout structure.
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tvTitle.setLayoutParams(param);
        }

        FrameLayout contentLayout = dialogView.findViewById(R.id.fl_content);
        if (contentLayout != null && !TextUtils.isEmpty(content)) {
            // The content TextView is built in code, not taken from the layout, so its size,
            // color, spacing and gravity are all set here.
            TextView contentText = new TextView(context);
            contentText.setText(content);
            contentText.setTextColor(ResourceUtil.getColor(context, R.color.dialog_content_color));
            contentText.setTextSize(16);
            // Adds 15 pixels of extra spacing to each line and keeps a multiplier of 1; the size
            // of 16 on the line above is in sp.
            contentText.setLineSpacing(15, 1);
            if (contentLeftAligned) {
                // contentLeftAligned picks LEFT gravity; otherwise the text is centered both ways
                // inside its full-width box.
                contentText.setGravity(Gravity.LEFT);
            } else {
                contentText.setGravity(Gravity.CENTER);
            }
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentText.setLayoutParams(layoutParam);

            // The text is wrapped in a RelativeLayout that is centered in its parent and added to
            // fl_content.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout rlParent = new RelativeLayout(context);
            rlParent.setLayoutParams(params);
            rlParent.addView(contentText);
            // Any views already in fl_content are removed first, so only this message appears in
            // the content area.
            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }
            contentLayout.addView(rlParent);
        }

        TextView tvLeft = dialogView.findViewById(R.id.tv_left);
        // Visibility is set in both branches, so a hidden left button in the layout reappears
        // whenever hideLeftButton is false.
        if (hideLeftButton) {
            tvLeft.setVisibility(View.GONE);
        } else {
            tvLeft.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
        }
        // Clicks call buttonListener.onLeftClick with this dialog; the dialog is not dismissed
        // here, so the callback decides whether it closes.
        tvLeft.setOnClickListener(v -> handleLeftClick(buttonListener, dialog, v));

        TextView tvRight = dialogView.findViewById(R.id.tv_right);
        // Only this builder gives the right button the dialog_bt_right_selector background; the
        // ten-argument version keeps the layout's background.
        tvRight.setBackgroundResource(R.drawable.dialog_bt_right_selector);
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(v -> handleRightClick(buttonListener, dialog, v));
        }
        // Attached only when a dismiss listener was given, so Dialog's default dismiss handling
        // otherwise stays as it is.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    /**
     * Both methods receive the dialog, because neither button closes it by itself and the callback
     * has to dismiss it when needed.
     */
    public interface ButtonCallback {
        void onLeftClick(Dialog dialog);
        void onRightClick(Dialog dialog);
    }

    private static void handleLeftClick(ButtonCallback callback, Dialog dialog, View v) {
        callback.onLeftClick(dialog);
    }

    private static void handleRightClick(ButtonCallback callback, Dialog dialog, View v) {
        callback.onRightClick(dialog);
    }

    public interface CheckedCallback {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * The null check lets a dialog show a checkbox without anyone listening to it.
     */
    private static void notifyChecked(CheckedCallback checkedListener, CompoundButton buttonView, boolean isChecked) {
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(isChecked);
        }
    }

    public interface CancelCallback {
        void onCanceled();
    }

    /**
     * This is registered only when cancelListener is non-null, so it calls the listener without
     * checking for null.
     */
    private static void notifyCanceled(CancelCallback cancelListener, DialogInterface dialog) {
        cancelListener.onCanceled();
    }

    /**
     * Shortest form, with centered content, no title and no checkbox: for example (ctx, msg, true,
     * null, "OK", cb) gives a lone right button labelled OK, because a null leftText keeps the
     * layout text on the hidden left button.
     */
    public static Dialog createNoticeDialog(Context context, String content, boolean hideLeftButton, String leftText, String rightText, final ButtonCallback buttonListener) {
        return createNoticeDialog(context, false, content, hideLeftButton, leftText, rightText, buttonListener, false, null);
    }

    /**
     * Adds content alignment and checkbox options and passes an empty title, so the layout's title
     * is left as it is.
     */
    public static Dialog createNoticeDialog(Context context, boolean contentLeftAligned, String content, boolean hideLeftButton, String leftText,
                                            String rightText, final ButtonCallback buttonListener, boolean showCheckbox, final CheckedCallback checkListener) {
        return createNoticeDialog(context, "", contentLeftAligned, content, hideLeftButton, leftText, rightText, buttonListener, showCheckbox, checkListener);
    }

    /**
     * 消息弹框 
     *
     * @param content        必要内容
     * @param leftText       左边按钮内容
     * @param rightText      右边按钮内容
     * @param buttonListener 按钮监听
     */
    public static Dialog createNoticeDialog(Context context, String title, boolean contentLeftAligned, String content, boolean hideLeftButton, String leftText, String rightText,
                                            final ButtonCallback buttonListener, boolean showCheckbox, final CheckedCallback checkListener) {
        // Uses the same null returns as the full builder; beyond that, this version sets no cancel
        // or dismiss listener and does not center the title.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View dialogView = ResourceUtil.inflateLayout(context, R.layout.dialog_custom_ly);
        if (dialogView == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(dialogView);

        if (showCheckbox) {
            LinearLayout llCheckbox = dialogView.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.VISIBLE);
                CheckBox cbNoToast = dialogView.findViewById(R.id.cb_noToast);
                // The checkbox label is not set here, so the row always shows the layout's text
                // for cb_noToast.
                cbNoToast.setOnCheckedChangeListener((buttonView, isChecked) -> notifyChecked2(checkListener, buttonView, isChecked));
            }
        } else {
            LinearLayout llCheckbox = dialogView.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.GONE);
            }
        }

        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(ResourceUtil.getColor(context, R.color.dialog_bg_color)));
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        FrameLayout contentLayout = dialogView.findViewById(R.id.fl_content);
        if (contentLayout != null && !TextUtils.isEmpty(content)) {
            TextView contentText = new TextView(context);
            contentText.setText(content);
            contentText.setTextColor(ResourceUtil.getColor(context, R.color.dialog_content_color));
            contentText.setTextSize(16);
            contentText.setLineSpacing(15, 1);
            if (contentLeftAligned) {
                contentText.setGravity(Gravity.LEFT);
            } else {
                contentText.setGravity(Gravity.CENTER);
            }
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentText.setLayoutParams(layoutParam);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout rlParent = new RelativeLayout(context);
            rlParent.setLayoutParams(params);
            rlParent.addView(contentText);
            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }
            contentLayout.addView(rlParent);
        }

        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        // The title is made visible only when it is non-empty, so with the empty title from the
        // overload above tv_title keeps its visibility from the layout.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        TextView tvLeft = dialogView.findViewById(R.id.tv_left);
        if (hideLeftButton) {
            tvLeft.setVisibility(View.GONE);
        } else {
            tvLeft.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
        }
        // As in the full builder, clicks go to the callback without closing the dialog.
        tvLeft.setOnClickListener(v -> handleLeftClick2(buttonListener, dialog, v));

        TextView tvRight = dialogView.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(v -> handleRightClick2(buttonListener, dialog, v));
        }

        // No cancel or dismiss listener is attached, so back press and outside touch act as the
        // Dialog defaults allow, with no callback.
        return dialog;
    }

    /**
     * Performs the same null-safe forwarding as notifyChecked, for the ten-argument builder.
     */
    private static void notifyChecked2(CheckedCallback checkListener, CompoundButton buttonView, boolean isChecked) {
        if (checkListener != null) {
            checkListener.onCheckedChanged(isChecked);
        }
    }

    /**
     * Calls the listener without a null check, so a buttonListener must be supplied whenever the
     * dialog's buttons can be clicked.
     */
    private static void handleLeftClick2(ButtonCallback buttonListener, Dialog dialog, View v) {
        buttonListener.onLeftClick(dialog);
    }

    private static void handleRightClick2(ButtonCallback buttonListener, Dialog dialog, View v) {
        buttonListener.onRightClick(dialog);
    }

}
