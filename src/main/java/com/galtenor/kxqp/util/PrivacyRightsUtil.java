/*
 * Gates app use behind a one-time privacy consent dialog whose acceptance is stored as a
 * shared-preference flag. isUserAgree and the dialog both read this flag. Only the dialog's Agree
 * button sets it, and it also dispatches the caller's callback and records statistics and
 * analytics events. Small helpers show and dismiss dialogs defensively.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.galtenor.common.main_export.R;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import app.prefs.SpManager;

/**
 * Description: 隐私开关控制
 */
public class PrivacyRightsUtil {

    private static final String TAG = "PrivacyRightsUtil";

    private static PrivacyRightsUtil mUtil;
    private PrivacyRightsUtil() {
    }

    /**
     * The whole method is synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized PrivacyRightsUtil getInstance() {
        if (mUtil == null) {
            mUtil = new PrivacyRightsUtil();
        }
        return mUtil;
    }

    /**
     * Shows only a non-null dialog that is not already visible; any exception from show is printed
     * and swallowed instead of reaching the caller.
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

    /**
     * Dismisses only a visible dialog, with the same exception swallowing as showDialog.
     */
    public void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe way to resume the caller's flow.
     */
    public void onContinue(Callback callback) {
        if(callback != null) {
            callback.onContinue();
        }
    }

    /**
     * 根据缓存信号判断用户是否已经同意隐私
     */
    public static boolean isUserAgree(Context context){
        //新用户已同意
        if (SpManager.getSpBoolean(context, "privacy_rights", "new_user_pop_flag", false)) {
            return true;
        }
        //无需隐私弹窗时默认同意
        return !VersionLimitUtil.hasPrivacyDialog(context);
    }

    /**
     * 展示隐私弹窗
     */
    public void showPrivacyRightDialog(Context context, Callback callback) {
        showPrivacyRightDialog413(context, callback);
    }


    /**
     * 隐私弹窗
     */
    public void showPrivacyRightDialog413(Context context, Callback callback) {
        //新用户已同意
        if (SpManager.getSpBoolean(context, "privacy_rights", "new_user_pop_flag", false)) {
            callback.onContinue();
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View layout = ResourceUtilUser.getLayout(context, R.layout.dialog_privacy_413);
        dialog.setContentView(layout);
        CommonUtil.rtlMatchDialog(dialog);
        //处理可以点击的字体
        TextView tvContent1 = layout.findViewById(R.id.tv_content1);
        // A link movement method is required for the click spans built below to receive taps.
        tvContent1.setMovementMethod(LinkMovementMethod.getInstance());
        String content1 = ResourceUtilUser.getString(context, R.string.dialog_privacy_413_content1);
        ClickSpanBuilder builder1 = new ClickSpanBuilder(content1)
                .setColor(ResourceUtilUser.getColor(context, R.color.add_title_bg));
        tvContent1.setText(builder1.build(context));
        //处理重点字体加粗部分
        TextView tvContent2 = layout.findViewById(R.id.tv_content2);
        String content2 = tvContent2.getText().toString();
        SpannableString spannableString = new SpannableString(content2);
        // Each phrase is bolded only at its first occurrence and only if present; for example, a
        // phrase found at index 40 with length 15 gets a span over 40 to 55.
        int image_information = content2.indexOf("image information");
        if(image_information != -1){
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), image_information, image_information + "image information".length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int installed_applications_packages = content2.indexOf("installed applications/packages");
        if(installed_applications_packages != -1){
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), installed_applications_packages, installed_applications_packages + "installed applications/packages".length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int primary_account = content2.indexOf("primary account");
        if(primary_account != -1){
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), primary_account, primary_account + "primary account".length(),  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvContent2.setText(spannableString);
        tvContent2.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tvAgree = layout.findViewById(R.id.tv_agree);
        // Agreeing dismisses the dialog, persists the consent flag so later calls skip the dialog,
        // then notifies the caller and sends the statistics and analytics events.
        tvAgree.setOnClickListener(v -> {
            dismissDialog(dialog);
            SpManager.putSpBoolean(context, "privacy_rights", "new_user_pop_flag", true);
            callback.onClickAgree();
            StatisticsBuilder.getInstance().builder()
                    .setDescription("同意")
                    .setPriKey1(124000)
                    .setPriKey2(2)
                    .setIntKey0()
                    .buildImmediate(context);
            GAUtil.trackEvent(context, "agree_privacy");
        });
        // The dialog cannot be closed by back or an outside tap, so the Agree button is its only
        // exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    /**
     * Callers implement all three methods, though this class only invokes onClickAgree and
     * onContinue.
     */
    public interface Callback {

        void onClickAgree();

        void onClickRefuse();

        void onContinue();
    }
}
