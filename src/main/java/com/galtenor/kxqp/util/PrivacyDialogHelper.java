/*
 * Shows the first-run privacy consent dialog in one of three layouts chosen by A/B group, stores
 * consent in shared preferences, and reports each button press to statistics. In the standard
 * layout, refusing opens a hint dialog. From there "still refuse" calls onRefuse, and "return"
 * reopens the standard dialog. Agreeing in any layout stores the flag before calling onAgree, and
 * every show method later short-circuits to onAlreadyAgreed once that flag is set. Links inside
 * the HTML texts are turned into colored, underlined spans that open WebViewActivity.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.app.main.AbTestHelper;
import com.app.main.SharedPrefsHelper;
import com.app.main.StatisticsBuilder;
import com.ads.device.AppInfoUtil;
import com.galtenor.kxqp.ui.WebViewActivity;
import com.galtenor.resources.base.R;

public class PrivacyDialogHelper {
    private static final String SP_KEY_PRIVACY_RIGHTS = "privacy_rights";
    private static final String SP_KEY_NEW_USER_DIALOG = "new_user_pop_flag";
    private static final String SP_HELLO_SP_NAME = "hello";
    private static final String SP_NEW_USER_VERSION = "new_user_version";
    /**
     * Threshold for shouldShowPrivacyDialog: a stored new-user version below this value counts as
     * a new user.
     */
    private static final int REVERSION_NEW_USER_DIALOG = 446;

    private static PrivacyDialogHelper sInstance;

    /**
     * Synchronized lazy singleton. The helper holds no state of its own, since consent lives in
     * shared preferences.
     */
    public static synchronized PrivacyDialogHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PrivacyDialogHelper();
        }
        return sInstance;
    }

    private PrivacyDialogHelper() {
    }

    /**
     * Skips a null or already showing dialog. Any exception from show is printed and swallowed, so
     * a failed show does not crash the caller.
     */
    public void showDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPrivacyDialog(Context context, PrivacyChoiceCallback callback) {
        // Consent is already stored, so no dialog is built and the caller continues at once.
        if (SharedPrefsHelper.getBoolean(context, SP_KEY_PRIVACY_RIGHTS, SP_KEY_NEW_USER_DIALOG, false)) {
            callback.onAlreadyAgreed();
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        final View v = ResourceUtil.inflateLayout(context, R.layout.dialog_privacy_ak1);
        dialog.setContentView(v);

        TextView tvt = v.findViewById(R.id.tv_title);
        String appName = context.getString(R.string.app_name);
        // The title format string takes the app name as its single argument.
        tvt.setText(String.format(context.getString(R.string.dialog_privacy_ak1_title), appName));

        TextView tvc = v.findViewById(R.id.tv_content);
        // LinkMovementMethod is needed for the ClickableSpans from buildClickableHtml to receive
        // taps.
        tvc.setMovementMethod(LinkMovementMethod.getInstance());
        String tempStr = String.format(context.getString(R.string.dialog_privacy_ak1_content), appName);
        tvc.setText(buildClickableHtml(context, tempStr, ResourceUtil.getColor2(context, R.color.add_title_bg)));

        TextView tvRefuse = v.findViewById(R.id.tv_refuse);
        TextView tvAgree = v.findViewById(R.id.tv_agree);
        tvRefuse.setOnClickListener(v1 -> onRefuseClicked(dialog, context, callback, v1));
        tvAgree.setOnClickListener(v1 -> onAgreeClicked(dialog, context, callback, v1));
        // Back and outside taps are disabled, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    /**
     * Refusing stores nothing and does not notify the callback yet; the hint dialog makes the
     * final choice. The priKey2 values 1 to 4 tell refuse, agree, still refuse and return apart
     * under priKey1 124000.
     */
    private void onRefuseClicked(Dialog dialog, Context context, PrivacyChoiceCallback callback, View v) {
        dismissDialog(dialog);
        showRefuseHintDialog(context, callback);
        //拒绝
        StatisticsBuilder.create()
                .reset()
                .description("拒绝")
                .priKey1(124000)
                .priKey2(1)
                .intKey0()
                .buildImmediate(context);
    }

    private void onAgreeClicked(Dialog dialog, Context context, PrivacyChoiceCallback callback, View v) {
        dismissDialog(dialog);
        // The flag is stored before onAgree, so any call made from inside onAgree already sees
        // consent.
        SharedPrefsHelper.putBoolean2(context, SP_KEY_PRIVACY_RIGHTS, SP_KEY_NEW_USER_DIALOG, true);
        callback.onAgree();
        //统计 同意
        StatisticsBuilder.create()
                .reset()
                .description("同意")
                .priKey1(124000)
                .priKey2(2)
                .intKey0()
                .buildImmediate(context);
    }

    private void showRefuseHintDialog(Context context, PrivacyChoiceCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        final View v = ResourceUtil.inflateLayout(context, R.layout.dialog_privacy_ak1_refuse_hint);
        dialog.setContentView(v);

        TextView tvc = v.findViewById(R.id.tv_content);
        tvc.setMovementMethod(LinkMovementMethod.getInstance());
        // The hint text is also formatted with the app name, and its links get the same treatment
        // as the main dialog.
        String tempStr = String.format(context.getString(R.string.dialog_privacy_ak1_refuse_hint_content), context.getString(R.string.app_name));
        tvc.setText(buildClickableHtml(context, tempStr, ResourceUtil.getColor2(context, R.color.add_title_bg)));

        TextView tvRefuse = v.findViewById(R.id.tv_refuse);
        TextView tvAgree = v.findViewById(R.id.tv_agree);
        tvRefuse.setOnClickListener(v1 -> onStillRefuseClicked(dialog, callback, context, v1));
        tvAgree.setOnClickListener(v1 -> onReturnAuthClicked(dialog, context, callback, v1));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    private void onStillRefuseClicked(Dialog dialog, PrivacyChoiceCallback callback, Context context, View v) {
        dismissDialog(dialog);
        // This is the only place onRefuse is called. No flag is written, so the next
        // showPrivacyDialog shows the dialog again.
        callback.onRefuse();
        //统计 仍然拒绝
        StatisticsBuilder.create()
                .reset()
                .description("仍然拒绝")
                .priKey1(124000)
                .priKey2(3)
                .intKey0()
                .buildImmediate(context);
    }

    private void onReturnAuthClicked(Dialog dialog, Context context, PrivacyChoiceCallback callback, View v) {
        dismissDialog(dialog);
        // Consent is still unset here, so this builds a fresh standard dialog. The refuse and
        // return loop can repeat any number of times.
        showPrivacyDialog(context, callback);
        //返回授权
        StatisticsBuilder.create()
                .reset()
                .description("返回授权")
                .priKey1(124000)
                .priKey2(4)
                .intKey0()
                .buildImmediate(context);
    }

    /**
     * Parses the HTML into spans, then swaps each URLSpan for a clickable one in the given color.
     * Example: an anchor around "Privacy Policy" becomes underlined text that opens its URL in
     * WebViewActivity.
     */
    public static CharSequence buildClickableHtml(Context context, String text, @ColorInt int color) {
        Spanned html = Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        URLSpan[] spans = builder.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceUrlSpan(context, builder, span, color);
        }
        return builder;
    }

    public static void replaceUrlSpan(Context context, SpannableStringBuilder builder, URLSpan urlSpan, @ColorInt int color) {
        // The new span reuses the old span's start, end and flags so it covers exactly the same
        // text.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                context.startActivity(WebViewActivity.createIntent(context, urlSpan.getURL()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, builder.getSpanStart(urlSpan), builder.getSpanEnd(urlSpan), builder.getSpanFlags(urlSpan));
        // Removing the URLSpan leaves the new span as the only clickable span on that text, so
        // taps and link styling come from it alone.
        builder.removeSpan(urlSpan);
    }

    public static boolean shouldShowPrivacyDialog(Context context) {
        if (SharedPrefsHelper.getBoolean(context, SP_KEY_PRIVACY_RIGHTS, SP_KEY_NEW_USER_DIALOG, false)) {
            return true;
        }
        // When nothing is stored, the default is the target SDK version from AppInfoUtil.
        int versionCode = SharedPrefsHelper.getInt(context, SP_HELLO_SP_NAME, SP_NEW_USER_VERSION, AppInfoUtil.getTargetSdkVersion(context));//更新时为老用户
        // Example: stored 440 with no consent gives true. Stored 450 with no consent gives false.
        // Stored consent returns true before this check.
        if (REVERSION_NEW_USER_DIALOG > versionCode) {//低于既为新用户
            return true;
        }
        return false;
    }

    public void showPrivacyByType(Context context, PrivacyChoiceCallback callback) {
        // AW is checked first, so a user matching both groups gets the AW layout.
        if (AbTestHelper.isAwGroup(context) ){
            showPrivacyAwDialog(context, callback);
        }else if (AbTestHelper.isAxGroup(context)){
            showPrivacyAxDialog(context, callback);
        }else {
            showPrivacyDialog(context, callback);
        }
    }

    /**
     * The AW and AX layouts have only an agree button and no title, and their content is not
     * formatted with the app name. The callback's onRefuse is never reached from them.
     */
    public void showPrivacyAwDialog(Context context, PrivacyChoiceCallback callback) {
        if (SharedPrefsHelper.getBoolean(context, SP_KEY_PRIVACY_RIGHTS, SP_KEY_NEW_USER_DIALOG, false)) {
            callback.onAlreadyAgreed();
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        final View v = ResourceUtil.inflateLayout(context, R.layout.dialog_privacy_aw1);
        dialog.setContentView(v);

        TextView tvc = v.findViewById(R.id.tv_content);
        tvc.setMovementMethod(LinkMovementMethod.getInstance());
        tvc.setText(buildClickableHtml(
                context, context.getString(R.string.dialog_privacy_aw1_content), ResourceUtil.getColor2(context, R.color.add_title_bg)));

        TextView tvAgree = v.findViewById(R.id.tv_agree);
        tvAgree.setOnClickListener(v1 -> onAwAgreeClicked(dialog, context, callback, v1));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    /**
     * Reports the same priKey2 value 2 as the standard agree button, so this key does not tell the
     * layouts apart.
     */
    private void onAwAgreeClicked(Dialog dialog, Context context, PrivacyChoiceCallback callback, View v) {
        dismissDialog(dialog);
        SharedPrefsHelper.putBoolean2(context, SP_KEY_PRIVACY_RIGHTS, SP_KEY_NEW_USER_DIALOG, true);
        callback.onAgree();
        //统计 同意
        StatisticsBuilder.create()
                .reset()
                .description("同意")
                .priKey1(124000)
                .priKey2(2)
                .intKey0()
                .buildImmediate(context);
    }

    public void showPrivacyAxDialog(Context context, PrivacyChoiceCallback callback) {
        if (SharedPrefsHelper.getBoolean(context, SP_KEY_PRIVACY_RIGHTS, SP_KEY_NEW_USER_DIALOG, false)) {
            callback.onAlreadyAgreed();
            return;
        }

        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        final View v = ResourceUtil.inflateLayout(context, R.layout.dialog_privacy_ax1);
        dialog.setContentView(v);

        TextView tvc = v.findViewById(R.id.tv_content);
        tvc.setMovementMethod(LinkMovementMethod.getInstance());
        tvc.setText(buildClickableHtml(
                context, context.getString(R.string.dialog_privacy_ax1_content), ResourceUtil.getColor2(context, R.color.add_title_bg)));

        TextView tvAgree = v.findViewById(R.id.tv_agree);
        tvAgree.setOnClickListener(v1 -> onAxAgreeClicked(dialog, context, callback, v1));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    /**
     * Same steps as the AW agree handler: close, store consent, notify, then report code 2.
     */
    private void onAxAgreeClicked(Dialog dialog, Context context, PrivacyChoiceCallback callback, View v) {
        dismissDialog(dialog);
        SharedPrefsHelper.putBoolean2(context, SP_KEY_PRIVACY_RIGHTS, SP_KEY_NEW_USER_DIALOG, true);
        callback.onAgree();
        //统计 同意
        StatisticsBuilder.create()
                .reset()
                .description("同意")
                .priKey1(124000)
                .priKey2(2)
                .intKey0()
                .buildImmediate(context);
    }

    /**
     * Only the standard layout's refuse path leads to onRefuse. The AW and AX layouts end in
     * onAgree or onAlreadyAgreed.
     */
    public interface PrivacyChoiceCallback {
        /**
         * 已经同意过隐私政策
         */
        void onAlreadyAgreed();

        /**
         * 选择同意
         */
        void onAgree();

        /**
         * 选择拒绝
         */
        void onRefuse();
    }
}
