/*
 * Shows the VIP purchase screen. The header shows sign-in and VIP state. Below it is either a VIP
 * card or a three-plan pay card, plus four feature items that open explanation dialogs. initViews
 * binds every view and then calls updateCardViewAndVip, which redraws the header. For a non-VIP
 * user it also starts querySkuList, which fills plan prices from the billing library or, if that
 * fails, from cached SkuDetails or price strings saved in SharedPrefs. The tapped plan is kept in
 * selectedPlan; the pay button hands its SkuDetails to launchBilling, whose result updates the VIP
 * type and redraws the screen. The tri-state querySkuSuccess decides whether updateCardView and
 * onResume query prices again.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.base.res.R;
import com.galtenor.kxqp.model.PayUiConfig;
import com.galtenor.kxqp.model.UserInfo;
import com.galtenor.kxqp.pay.BillingCallback;
import com.galtenor.kxqp.pay.BillingManager;
import com.galtenor.kxqp.pay.BillingResponses;
import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.pay.util.PayConfigUtil;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.platform.core.callback.LoginCallback;
import com.platform.core.util.ActivityResultHandler;
import com.platform.core.util.BehaviorTracker;
import com.platform.core.util.DialogHelper;
import com.platform.core.util.DialogUtils;
import com.platform.core.util.EventAnalytics;
import com.platform.core.util.EventReporter;
import com.platform.core.util.EventTracker;
import com.platform.core.util.ImageLoader;
import com.platform.core.util.LoadingDialogFactory;
import com.platform.core.util.LoginManager;
import com.platform.core.util.PriceFormatter;
import com.platform.core.util.PurchaseHandler;
import com.platform.core.util.PurchaseRecorder;
import com.platform.core.util.SharedPrefs;
import app.manager.ToastHelper;
import com.platform.core.util.UiThread;
import com.platform.core.util.ViewInflater;
import com.platform.core.util.account.AccountManager;
import com.platform.core.util.log.Logger;
import com.platform.core.util.vip.VipChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header, back and help clicks arrive in the single onClick override, routed by Integer view tags.
 * Plan views and feature items use their own lambdas instead.
 */
public class N2PayActivity extends BaseFragmentActivity {
    private static final String TAG = "N2PayActivity";
    /**
     * Tags that onClick switches on. initViews sets each one as an Integer tag on one clickable
     * view.
     */
    private final int TAG_BACK = 1;
    private final int TAG_PAY = 2;
    private final int TAG_QUESTION = 3;
    private final int TAG_HEAD = 4;
    /**
     * Plan ids stored in selectedPlan. toPay maps 2 to the quarterly SkuDetails, 3 to the annual
     * SkuDetails and any other value to monthly. buildVipContentForPlan treats the stored VIP type
     * with the same numbers.
     */
    private static final int PLAN_MONTHLY = 1;
    private static final int PLAN_QUARTERLY = 2;
    private static final int PLAN_ANNUAL = 3;
    /**
     * Starts as monthly, which is why initViews disables monthPayView; a disabled plan view is how
     * selectPlan marks the chosen plan.
     */
    private int selectedPlan = PLAN_MONTHLY;
    /**
     * Handler on the main looper whose handleMessage adds nothing to the default handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };
    private Context context;
    private ImageView headImage;
    private TextView nicknameText;
    private TextView statusText;
    private ImageView vipSignImage;
    private View arrowView;
    private View payButton;
    private View payCardView;
    private View vipCardView;
    private String appName;
    private PayManager payManager;
    private LoadingDialogFactory dialogFactory;
    /**
     * Holds whichever progress dialog is current: the sign-in dialog or the price loading dialog
     * made by querySkuList. Because the field is shared, finishing a price query dismisses either
     * one.
     */
    private Dialog loginDialog;
    /**
     * Holds the query-failure hint dialog from showQuerySkuFailDialog, so a new one can replace
     * the old one.
     */
    private Dialog priceLoadingDialog;
    /**
     * Null until a price query reaches onSkuDetails. It is then true if live or cached SkuDetails
     * were used, and false if none were available. updateCardView queries again on null or false,
     * onResume only on false, and onError leaves the value unchanged.
     */
    private Boolean querySkuSuccess;

    private TextView vipContentText;
    private View monthPayView;
    private View quarterPayView;
    private View annualPlanView;
    private TextView monthContentText;
    private TextView quarterContentText;
    private TextView annualContentText;
    private TextView monthPriceText;
    private TextView quarterPriceText;
    private TextView quarterOriginPriceText;
    private TextView quarterMonthPriceText;
    private TextView annualPriceText;
    private TextView annualOriginPriceText;
    private TextView annualMonthPriceText;
    private TextView quarterDiscountText;
    private TextView annualDiscountText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the listeners and billing callbacks below can reach resources through
        // it.
        context = this;
        setContentView(R.layout.activity_new_pay2);
        payManager = PayManager.getInstance();
        dialogFactory = LoadingDialogFactory.getInstance();
        // initViews can start the first price query through updateCardViewAndVip, so payManager
        // and dialogFactory must be assigned first.
        initViews();
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.pay_nav_top_tv);
        View titleBarRoot = findViewById(R.id.rl_title_root);
        // The title bar and the status bar share this one parsed color.
        int color = Color.parseColor("#292C44");
        titleBarRoot.setBackgroundColor(color);
        setStatusBarColor(color);

        //返回
        View ivBack = findViewById(R.id.iv_back);
        ivBack.setTag(TAG_BACK);
        ivBack.setOnClickListener(this);

        payButton = findViewById(R.id.btn_pay);
        payButton.setTag(TAG_PAY);
        payButton.setOnClickListener(this);
        // Stays disabled until querySkuList finds live, cached or saved prices;
        // setPayButtonEnabled is the only place that changes this state afterwards.
        payButton.setEnabled(false);

        View ivQuestion = findViewById(R.id.iv_question);
        ivQuestion.setTag(TAG_QUESTION);
        ivQuestion.setOnClickListener(this);

        headImage = findViewById(R.id.iv_head);
        View headRoot = findViewById(R.id.rl_head);
        headRoot.setTag(TAG_HEAD);
        headRoot.setOnClickListener(this);

        nicknameText = findViewById(R.id.tv_nickname);
        statusText = findViewById(R.id.tv_status);
        vipSignImage = findViewById(R.id.iv_vip_sign);

        payCardView = findViewById(R.id.ll_pay_card);

        appName = context.getString(R.string.app_name);
        vipCardView = findViewById(R.id.rl_vip);
        vipContentText = findViewById(R.id.tv_vip_content);
        // The text depends on the stored VIP type; updateCardView rebuilds it each time a VIP user
        // is shown.
        vipContentText.setText(buildVipContent());

        monthPayView = findViewById(R.id.ll_month_pay);
        monthContentText = findViewById(R.id.tv_content_month);
        monthPriceText = findViewById(R.id.tv_price_month);
        // For plan views, disabled means selected (see selectPlan); this matches the monthly
        // default of selectedPlan.
        monthPayView.setEnabled(false);

        quarterPayView = findViewById(R.id.ll_quarter_pay);
        quarterContentText = findViewById(R.id.tv_content_quarter);
        quarterPriceText = findViewById(R.id.tv_price_quarter);
        quarterOriginPriceText = findViewById(R.id.tv_price_quarter_origin);
        // Origin price, per-month price and discount badge stay hidden until updateDiscountPrices
        // can compute them from the monthly SkuDetails. Paint.setFlags replaces every paint flag
        // with strike-through alone.
        quarterOriginPriceText.setVisibility(View.GONE);
        quarterOriginPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        quarterMonthPriceText = findViewById(R.id.tv_price_quarter_month);
        quarterMonthPriceText.setVisibility(View.GONE);
        quarterDiscountText = findViewById(R.id.tv_quarter_discount);
        quarterDiscountText.setVisibility(View.GONE);

        annualPlanView = findViewById(R.id.ll_annual_pay);
        annualContentText = findViewById(R.id.tv_content_annual);
        annualPriceText = findViewById(R.id.tv_price_annual);
        annualOriginPriceText = findViewById(R.id.tv_price_annual_origin);
        annualOriginPriceText.setVisibility(View.GONE);
        annualOriginPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        annualMonthPriceText = findViewById(R.id.tv_price_annual_month);
        annualMonthPriceText.setVisibility(View.GONE);
        annualDiscountText = findViewById(R.id.tv_annual_discount);
        annualDiscountText.setVisibility(View.GONE);

        arrowView = findViewById(R.id.iv_arrow);
        View point0 = findViewById(R.id.iv_point0);
        View point1 = findViewById(R.id.iv_point1);
        View point2 = findViewById(R.id.iv_point2);
        View point3 = findViewById(R.id.iv_point3);
        View function0Root = findViewById(R.id.rl_function0);
        View function1Root = findViewById(R.id.rl_function1);
        View function2Root = findViewById(R.id.rl_function2);
        View function3Root = findViewById(R.id.rl_function3);
        // Each feature item shows its dot until that index has been clicked once; the click is
        // tracked per index in SharedPrefs.
        bindFunctionItem(function0Root, point0, 0);
        bindFunctionItem(function1Root, point1, 1);
        bindFunctionItem(function2Root, point2, 2);
        bindFunctionItem(function3Root, point3, 3);

        // updateCardViewAndVip runs last because it touches the header, card and price views
        // assigned above.
        loadDiscountSigns();
        bindPlanClickListeners();
        updateCardViewAndVip();
        EventAnalytics.logEvent(context, "enter_personal_center");
    }

    /**
     * 加载折扣标签图片
     */
    private void loadDiscountSigns() {
        // The badges are loaded through ImageLoader only when the pay UI config names an image.
        final PayUiConfig payUiConfig = PayConfigUtil.getPayUiConfig(context);
        if (!TextUtils.isEmpty(payUiConfig.payActivityOffImg)) {
            // Both badges get the same image, with a local drawable as placeholder. The badge text
            // is recolored only once the image is ready.
            ImageLoader.loadImage(context, payUiConfig.payActivityOffImg,
                    R.drawable.discount_sign_pay_dialog, quarterDiscountText, new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // payActivityOffText is parsed as a color string. A value
                            // Color.parseColor rejects throws, is only printed, and leaves the
                            // text color unchanged.
                            if (!TextUtils.isEmpty(payUiConfig.payActivityOffText)) {
                                try {
                                    quarterDiscountText.setTextColor(Color.parseColor(payUiConfig.payActivityOffText));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Returning false lets Glide carry on with its normal handling of the
                            // loaded or failed resource.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
            // Same request and recoloring for the annual badge, with its own target view.
            ImageLoader.loadImage(context, payUiConfig.payActivityOffImg,
                    R.drawable.discount_sign_pay_dialog, annualDiscountText, new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (!TextUtils.isEmpty(payUiConfig.payActivityOffText)) {
                                try {
                                    annualDiscountText.setTextColor(Color.parseColor(payUiConfig.payActivityOffText));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
        }
    }

    /**
     * VIP card text for the VIP type stored by AccountManager.
     */
    public String buildVipContent() {
        return buildVipContentForPlan(AccountManager.getVipType(context));
    }

    /**
     * 2 picks the quarterly text, 3 the annual text, and any other value the monthly text. Each
     * format gets appName as its only argument.
     */
    public String buildVipContentForPlan(int vipType) {
        switch (vipType) {
            case 2:
                return String.format(context.getString(R.string.pay_card_content_quarterly_vip), appName);
            case 3:
                return String.format(context.getString(R.string.pay_card_content_annual_vip), appName);
            default:
                return String.format(context.getString(R.string.pay_card_content_monthly_vip), appName);
        }
    }

    /**
     * Called after every sign-in, account switch, logout and purchase, so the header and cards are
     * always redrawn together.
     */
    private void updateCardViewAndVip() {
        Log.d(TAG, "updateCardViewAndVip: ");
        updateVipStatus();
        updateCardView();
    }

    private void updateVipStatus() {
        Log.d(TAG, "updateVip: ");
        // Two separate inputs drive this method. The signed-in flag from UserInfo picks the header
        // layout, and VipChecker decides the status line, crown and pay button.
        UserInfo userInfo = AccountManager.getUserInfo(context);
        boolean vip = VipChecker.getInstance().isVip(context);
        boolean googleLogin = userInfo.getGoogleLoginStatus();
        if (googleLogin) {
            String displayName = userInfo.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                nicknameText.setVisibility(View.GONE);
            } else {
                nicknameText.setVisibility(View.VISIBLE);
                nicknameText.setText(displayName);
            }

            headImage.setImageResource(R.drawable.head_login);
            if (vip) {
                // Expire time is multiplied by 1000 before formatting, so it is stored in seconds.
                // A value of 0 shows a dashed placeholder instead of a date.
                long expireTimeSeconds = userInfo.getExpireTime();
                if (expireTimeSeconds != 0) {
                    String expiredTime = DialogUtils.formatTime("yyyy.MM.dd", expireTimeSeconds * 1000);
                    statusText.setText(String.format(context.getString(R.string.expire_on_time), expiredTime));
                } else {
                    statusText.setText(String.format(context.getString(R.string.expire_on_time), "----.--.--"));
                }
            } else {
                statusText.setText(R.string.status_no_vip);
            }
            // The arrow is shown only in the signed-out layout.
            arrowView.setVisibility(View.GONE);
        } else {
            nicknameText.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.head_not_login);
            statusText.setText(R.string.title_google_login);
            arrowView.setVisibility(View.VISIBLE);
        }

        // VIP users get the gold crown and no pay button. Non-VIP users with the sign-once VIP
        // flag get the silver crown, and everyone else gets no crown.
        if (vip) {
            vipSignImage.setVisibility(View.VISIBLE);
            vipSignImage.setImageResource(R.drawable.crown_gold);
            payButton.setVisibility(View.GONE);
        } else {
            boolean signVip = userInfo.isSignOnceVip();
            if (signVip) {
                vipSignImage.setVisibility(View.VISIBLE);
                vipSignImage.setImageResource(R.drawable.crown_silver);
            } else {
                vipSignImage.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.VISIBLE);
        }

        //昵称和vip标识都不显示时，放大状态文字
        if (nicknameText.getVisibility() == View.GONE && vipSignImage.getVisibility() == View.GONE) {
            statusText.setTextSize(18);
        } else {
            statusText.setTextSize(14);
        }
    }

    private void updateCardView() {
        Log.d(TAG, "updateCardView: ");
        // VipChecker is asked again rather than sharing updateVipStatus's answer, so each method
        // stands alone.
        boolean vip = VipChecker.getInstance().isVip(context);
        if (vip) {
            vipCardView.setVisibility(View.VISIBLE);
            vipContentText.setText(buildVipContent());
            payCardView.setVisibility(View.GONE);
        } else {
            vipCardView.setVisibility(View.GONE);
            payCardView.setVisibility(View.VISIBLE);
        }
        Logger.log(TAG, "updateCardView: mQuerySkuSuccess = " + querySkuSuccess);

        // Prices are queried, with the loading dialog, only for non-VIP users whose last query did
        // not succeed. After one success, signing in or switching accounts does not query again.
        if (!vip) {
            if (querySkuSuccess == null || !querySkuSuccess) {
                querySkuList(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid taps are dropped before any tag is read.
        if (DialogUtils.isFastClick()) {
            return;
        }

        Object viewTag = v.getTag();
        // Views without an Integer tag are ignored.
        if (!(viewTag instanceof Integer)) {
            return;
        }

        switch ((Integer) viewTag) {
            case TAG_BACK:
                finish();
                break;
            case TAG_PAY:
                BehaviorTracker.record(5);
                toPay();
                break;
            case TAG_QUESTION:
                showHintDialog();
                break;
            case TAG_HEAD:
                // Tapping the header opens the account dialog when signed in and starts sign-in
                // otherwise. Both branches report event 119000, each with its own action value.
                boolean login = AccountManager.getUserInfo(context).getGoogleLoginStatus();
                Log.d(TAG, "googleLoginStatus = " + login);
                if (login) {
                    showSwitchAccountDialog();
                    EventReporter.getInstance().newEvent()
                            .setEventId(119000)
                            .setAction(2)
                            .build()
                            .report(context);
                } else {
                    // The progress dialog is stored in loginDialog so the callbacks can dismiss
                    // it. The callbacks post their work through UiThread before touching the
                    // dialog, the toast or the views.
                    loginDialog = dialogFactory.createDialog(context, context.getString(R.string.logging_in), false, null);
                    DialogUtils.showDialog(loginDialog);
                    // login receives this activity, which forwards request codes and data to
                    // ActivityResultHandler in onActivityResult.
                    LoginManager.getInstance(context).login(this, new LoginCallback() {
                        @Override
                        public void onFailure() {
                            UiThread.runOnUiThread(() -> handleFailure());
                        }

                        private void handleFailure() {
                            DialogUtils.dismissDialog(loginDialog);
                            ToastHelper.show(context, R.string.google_login_failed);
                        }

                        @Override
                        public void onSuccess() {
                            UiThread.runOnUiThread(() -> handleSuccess());
                        }

                        private void handleSuccess() {
                            DialogUtils.dismissDialog(loginDialog);
                            ToastHelper.show(context, R.string.google_login_success);
                            // On success the header and cards are redrawn. This also starts a
                            // price query if the new account is not VIP and prices have not been
                            // loaded.
                            updateCardViewAndVip();
                        }
                    });
                    EventReporter.getInstance().newEvent()
                            .setEventId(119000)
                            .setAction(1)
                            .build()
                            .report(context);
                }
                break;
            default:
                break;
        }
    }

    private void showHintDialog() {
        // A new hint dialog is built on every tap; only its close button is wired.
        Dialog hintDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View hintView = ViewInflater.inflate(context, R.layout.dialog_pay_hint);
        hintDialog.setContentView(hintView);
        hintView.findViewById(R.id.iv_close).setOnClickListener(v -> DialogUtils.dismissDialog(hintDialog));
        DialogUtils.showDialog(hintDialog);
        EventReporter.getInstance().newEvent()
                .setEventId(120000)
                .setAction(1)
                .build()
                .report(context);
    }

    private void showSwitchAccountDialog() {
        // Offers close, switch account and logout. switchAccount and logout each dismiss this
        // dialog themselves.
        final Dialog logoutDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View logoutView = ViewInflater.inflate(context, R.layout.dialog_switch_account_or_logout);
        logoutDialog.setContentView(logoutView);
        logoutView.findViewById(R.id.iv_close).setOnClickListener(v -> DialogUtils.dismissDialog(logoutDialog));
        logoutView.findViewById(R.id.rl_switch_account).setOnClickListener(view -> switchAccount(logoutDialog, view));
        logoutView.findViewById(R.id.btn_logout).setOnClickListener(view -> logout(logoutDialog, view));
        DialogUtils.showDialog(logoutDialog);
        EventReporter.getInstance().newEvent()
                .setEventId(119000)
                .setAction(3)
                .build()
                .report(context);
    }

    private void switchAccount(Dialog dialog, View view) {
        // The account dialog closes before the progress dialog takes over loginDialog.
        DialogUtils.dismissDialog(dialog);
        loginDialog = dialogFactory.createDialog(context, context.getString(R.string.logging_in), false, null);
        DialogUtils.showDialog(loginDialog);
        LoginManager.getInstance(context).switchAccount(this, new LoginCallback() {
            @Override
            public void onFailure() {
                UiThread.runOnUiThread(() -> handleFailure());
            }

            private void handleFailure() {
                DialogUtils.dismissDialog(loginDialog);
                ToastHelper.show(context, R.string.google_login_failed);
                // Unlike the header sign-in path, a failed switch also redraws the header and
                // cards.
                updateCardViewAndVip();
            }

            @Override
            public void onSuccess() {
                UiThread.runOnUiThread(() -> handleSuccess());
            }

            private void handleSuccess() {
                DialogUtils.dismissDialog(loginDialog);
                ToastHelper.show(context, R.string.google_login_success);
                updateCardViewAndVip();
            }
        });
        EventReporter.getInstance().newEvent()
                .setEventId(119000)
                .setAction(4)
                .build()
                .report(context);
    }

    private void logout(Dialog dialog, View view) {
        // The redraw runs after logout, so it reads whatever state logout leaves. For a non-VIP
        // result it may start a price query with its loading dialog.
        LoginManager.getInstance(context).logout();
        updateCardViewAndVip();
        DialogUtils.dismissDialog(dialog);
        EventReporter.getInstance().newEvent()
                .setEventId(119000)
                .setAction(5)
                .build()
                .report(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and data are forwarded; the result code is not passed on.
        ActivityResultHandler.getInstance(context).onActivityResult(requestCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries silently only after a query that ended with no SkuDetails. Null and true skip
        // the retry, so the first onResume after onCreate does not repeat the query started there.
        if (querySkuSuccess != null && !querySkuSuccess) {
            querySkuList(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 查询sku
     *
     * @param silent 是否静默查询（不弹出耗时query对话框和未查询到询问对话框）
     */
    private void querySkuList(boolean silent) {
        Log.d(TAG, "querySkuList: ");
        // A non-silent query shows a price loading dialog unless a dialog held in loginDialog is
        // already showing, which avoids stacking two dialogs. The callback given to the new dialog
        // dismisses it and finishes the activity.
        if (!silent) {
            if (loginDialog == null || !loginDialog.isShowing()) {
                loginDialog = dialogFactory.createDialog(context, context.getString(R.string.price_drawing),
                        false, () -> dismissLoadingAndFinish());
                DialogUtils.showDialog(loginDialog);
            }
        }
        // Queries every SKU id that payManager lists. The callback fills the prices and discount
        // lines, then dismisses whatever loginDialog holds.
        BillingManager.getInstance().querySkuDetails(payManager.getSkuList(), new BillingCallback<Void>() {
            @Override
            public void onSkuDetails(@NonNull BillingResult billingResult, List<SkuDetails> details) {
                // The response code is kept for the failure dialog, which picks a different hint
                // for code 3.
                int responseCode = billingResult.a();
                Log.d(TAG, "onSkuDetailsResponse: " + BillingResponses.describe(billingResult));
                // A finishing activity skips all updates and leaves querySkuSuccess and the
                // loading dialog as they are.
                if (isFinishing()) {
                    return;
                }
                if (!BillingResponses.isSuccess(responseCode)) {
                    //查询失败时改用已缓存的sku数据
                    details = payManager.getCachedDetails();
                    // If payManager has no cached SkuDetails either, the price strings saved in
                    // SharedPrefs are the last fallback. Paying is allowed only if one of them was
                    // found, and the failure dialog appears only for a non-silent query with
                    // nothing saved.
                    if (details.isEmpty()) {
                        boolean hasCache = loadCachedPrices();
                        setPayButtonEnabled(hasCache);
                        if (!hasCache && !silent) {
                            showQuerySkuFailDialog(responseCode);
                        }
                        querySkuSuccess = false;
                        DialogUtils.dismissDialog(loginDialog);
                        return;
                    }
                }
                // From here, details are either live or payManager's cache. Both count as success,
                // so the prices are written to SharedPrefs again.
                querySkuSuccess = true;
                SkuDetails quarterDetails = payManager.findQuarter(details);
                // Pay is enabled even if some plans are missing; for a missing plan, launchBilling
                // shows the failure toast.
                setPayButtonEnabled(true);

                SkuDetails monthDetails = null;
                if ((monthDetails = payManager.findMonth(details)) != null) {
                    // d() is used as the display price string. It is saved so loadCachedPrices can
                    // show it when a later query fails.
                    String formattedPrice = monthDetails.d();
                    SharedPrefs.putString(context, "pay_config", "price_month", formattedPrice);
                    monthPriceText.setText(formattedPrice);
                }
                if (quarterDetails != null) {
                    String formattedPrice = quarterDetails.d();
                    SharedPrefs.putString(context, "pay_config", "price_quarter", formattedPrice);
                    quarterPriceText.setText(formattedPrice);
                }

                SkuDetails annualDetails = null;
                if ((annualDetails = payManager.findAnnual(details)) != null) {
                    String formattedPrice = annualDetails.d();
                    SharedPrefs.putString(context, "pay_config", "price_year", formattedPrice);
                    annualPriceText.setText(formattedPrice);
                }

                // The discount lines use the monthly SkuDetails as their base. A null for any plan
                // hides that plan's extra lines.
                updateDiscountPrices(monthDetails, quarterDetails, annualDetails);
                DialogUtils.dismissDialog(loginDialog);
            }

            @Override
            public void onError(@NonNull BillingResult billingResult) {
                // onError uses the same SharedPrefs fallback but leaves querySkuSuccess unchanged.
                // onResume therefore retries after it only if an earlier response had set the
                // value to false.
                boolean hasCache = loadCachedPrices();
                setPayButtonEnabled(hasCache);
                if (!hasCache && !silent) {
                    showQuerySkuFailDialog(billingResult.a());
                }
                DialogUtils.dismissDialog(loginDialog);
            }
        });
    }

    /**
     * Callback given to the price loading dialog in querySkuList; it dismisses that dialog and
     * leaves the screen.
     */
    private void dismissLoadingAndFinish() {
        DialogUtils.dismissDialog(loginDialog);
        finish();
    }

    private void setPayButtonEnabled(boolean enableState) {
        payButton.setEnabled(enableState);
    }

    private void showQuerySkuFailDialog(int responseCode) {
        // Only one failure dialog is kept; any earlier one is dismissed before the field is
        // reassigned.
        if (priceLoadingDialog != null) {
            DialogUtils.dismissDialog(priceLoadingDialog);
        }
        // Response code 3 selects the check-payment hint; every other code gets the check-network
        // hint.
        String message = responseCode == 3
                ? context.getString(R.string.query_sku_fail_hint_check_payment)
                : context.getString(R.string.query_sku_fail_hint_check_network);
        priceLoadingDialog = new DialogHelper.Builder()
                .setTitle((CharSequence) context.getString(R.string.hint))
                .setMessage((CharSequence) message)
                .setCancelable(true)
                .setButton(context.getString(R.string.query_sku_fail_hint_check_btn_i_know))
                .setCallback(new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                    }
                })
                .show(context);
        // The dialog returned by show is also made cancelable and passed to
        // DialogUtils.showDialog.
        if (priceLoadingDialog != null) {
            priceLoadingDialog.setCancelable(true);
            DialogUtils.showDialog(priceLoadingDialog);
        }
    }

    /**
     * @return 是否加载到了缓存
     */
    private boolean loadCachedPrices() {
        // Reads back the price strings saved by querySkuList. Missing keys default to the empty
        // string and are skipped.
        String monthPrice = SharedPrefs.getString(context, "pay_config", "price_month", "");
        // A monthly value with a line break rejects the whole cache, even if the quarter and year
        // strings would be usable.
        if (monthPrice.contains("\n")) {
            //缓存的值异常
            return false;
        }
        // Becomes true once any one of the three prices is present. For example, a saved quarter
        // price alone still returns true and enables pay.
        boolean loadCache = false;
        if (!TextUtils.isEmpty(monthPrice)) {
            loadCache = true;
            monthPriceText.setText(monthPrice);
        }

        String quarterPrice = SharedPrefs.getString(context, "pay_config", "price_quarter", "");
        if (!TextUtils.isEmpty(quarterPrice)) {
            loadCache = true;
            quarterPriceText.setText(quarterPrice);
            // The badge is hidden because a saved string gives no amount to compute a discount
            // from. The origin and per-month lines are left as they were.
            quarterDiscountText.setVisibility(View.GONE);
        }

        String yearPrice = SharedPrefs.getString(context, "pay_config", "price_year", "");
        if (!TextUtils.isEmpty(yearPrice)) {
            loadCache = true;
            annualPriceText.setText(yearPrice);
            annualDiscountText.setVisibility(View.GONE);
        }
        return loadCache;
    }

    private void toPay() {
        Log.d(TAG, "toPay: ");
        // Billing needs both the merchant id and the public key from payManager. If either is
        // empty, no plan is looked up and no event is tracked.
        if (TextUtils.isEmpty(payManager.getMerchantId())
                || TextUtils.isEmpty(payManager.getPublicKey())) {
            ToastHelper.show(context, R.string.launch_billing_fail_hint);
            return;
        }

        final SkuDetails skuDetails;
        final String iapType;
        // Plan ids other than quarterly and annual fall back to monthly.
        switch (selectedPlan) {
            case PLAN_QUARTERLY:
                skuDetails = payManager.getQuarterDetails();
                iapType = "quarterly";
                break;
            case PLAN_ANNUAL:
                skuDetails = payManager.getAnnualDetails();
                iapType = "annual";
                break;
            default:
                skuDetails = payManager.getMonthDetails();
                iapType = "monthly";
                break;
        }
        // launchBilling handles a null SkuDetails with a toast; the click event below is tracked
        // either way.
        launchBilling(skuDetails);
        //埋点
        Map<String, Object> map = new HashMap<>(1);
        map.put("pay_type", iapType);
        EventTracker.trackEvent(context, "click_get_vip_now", map);
    }

    private void launchBilling(SkuDetails skuDetails) {
        Log.d(TAG, "launchBilling: ");
        Logger.log(TAG, "launchBilling: skuDetails = " + skuDetails);
        // If the chosen plan has no SkuDetails, only the failure toast is shown.
        if (skuDetails == null) {
            ToastHelper.show(context, R.string.launch_billing_fail_hint);
        } else {
            BillingManager.getInstance().launchBillingFlow(this, skuDetails, new BillingCallback<BillingResult>() {
                @Override
                public void onPayFinish(@NonNull BillingResult billingResult, Purchase purchase) {
                    Log.d(TAG, "onPayFinish:");
                    Logger.log(TAG, "onPayFinish: purchase = " + purchase);
                    // This value is written on every finished flow, with or without a purchase.
                    SharedPrefs.putInt(context, "free_vip_sp", "user_no_use", 100);
                    if (purchase != null) {
                        final String sku = purchase.b();
                        // The VIP type follows the SKU actually bought, even if it differs from
                        // the launched plan. The success and purchase records are written only
                        // when the two SKUs match; the finish record is written either way.
                        AccountManager.setVipType(context, PayManager.getInstance().getVipTypeBySku(sku));
                        if (TextUtils.equals(sku, skuDetails.a())) {
                            PurchaseRecorder.recordSuccess(context, skuDetails);
                            PurchaseRecorder.recordPurchase(context, purchase, skuDetails);
                        }
                        PurchaseRecorder.recordFinish(context, skuDetails);
                        // The redraw happens before PurchaseHandler runs, so the header and VIP
                        // card update even if the handler never calls back. The screen closes only
                        // in its onSuccess.
                        updateCardViewAndVip();
                        PurchaseHandler.handlePurchase(N2PayActivity.this, purchase, 2, new LoginCallback() {
                            @Override
                            public void onSuccess() {
                                finish();
                            }
                        });
                    } else {
                        // Without a purchase, result code 4 starts a fresh non-silent price query;
                        // every such case records a failure.
                        if (billingResult.a() == 4) {
                            querySkuList(false);
                        }
                        PurchaseRecorder.recordFailure(context, skuDetails);
                    }
                }

                @Override
                public void onError(@NonNull BillingResult billingResult) {
                    ToastHelper.show(context, R.string.launch_billing_fail_hint);
                }
            });
        }
    }

    /**
     * Compares each plan with buying single months. Example: monthly 5,000,000 micros and
     * quarterly 12,000,000 give an origin of 15,000,000 and a ratio of 0.2, so the badge shows 20.
     * The origin text is the symbol plus PriceFormatter.format(15.0), and the per-month text uses
     * format(4.0).
     */
    private void updateDiscountPrices(SkuDetails monthSkuDetails, SkuDetails quarterSkuDetails, SkuDetails yearSkuDetails) {
        if (monthSkuDetails == null) {
            quarterDiscountText.setVisibility(View.GONE);
            quarterOriginPriceText.setVisibility(View.GONE);
            quarterMonthPriceText.setVisibility(View.GONE);
            annualDiscountText.setVisibility(View.GONE);
            annualOriginPriceText.setVisibility(View.GONE);
            annualMonthPriceText.setVisibility(View.GONE);
            return;
        }
        // The currency symbol comes from the monthly SKU and is used for both the quarterly and
        // annual texts.
        String currencyCode = PayManager.getCurrencySymbol(monthSkuDetails);
        // e() is treated as a price in micros, so amounts are divided by 1,000,000 before
        // formatting.
        double monthPriceMicros = monthSkuDetails.e();
        // ===== Quarterly PlanType Discount =====
        if (quarterSkuDetails == null) {
            quarterDiscountText.setVisibility(View.GONE);
            quarterOriginPriceText.setVisibility(View.GONE);
            quarterMonthPriceText.setVisibility(View.GONE);
        } else {
            double quarterPriceMicros = quarterSkuDetails.e();
            double quarterOriginPriceMicros = monthPriceMicros * 3;
            // A quarterly price at or above three monthly prices hides all three of its extra
            // lines.
            if (quarterOriginPriceMicros > quarterPriceMicros) {
                double discountRatio = (quarterOriginPriceMicros - quarterPriceMicros) / quarterOriginPriceMicros;
                // A ratio at or below 0.01 hides the badge but still shows the origin and
                // per-month lines. The percentage is floored, so 0.259 becomes 25.
                if (discountRatio > 0.01) {
                    quarterDiscountText.setVisibility(View.VISIBLE);
                    quarterDiscountText.setText(ViewInflater.formatString(context, R.string.discount_percentage2, (int) Math.floor(discountRatio * 100)));
                } else {
                    quarterDiscountText.setVisibility(View.GONE);
                }

                String originPrice = currencyCode + PriceFormatter.format(quarterOriginPriceMicros / 1000000);
                quarterOriginPriceText.setText(originPrice);
                quarterOriginPriceText.setVisibility(View.VISIBLE);

                String monthPrice = currencyCode + PriceFormatter.format(quarterPriceMicros / 3 / 1000000);
                quarterMonthPriceText.setText(ViewInflater.formatString(context, R.string.activity_calculate_month_price, monthPrice));
                quarterMonthPriceText.setVisibility(View.VISIBLE);
            } else {
                quarterDiscountText.setVisibility(View.GONE);
                quarterOriginPriceText.setVisibility(View.GONE);
                quarterMonthPriceText.setVisibility(View.GONE);
            }
        }
        // ===== Yearly PlanType Discount =====
        if (yearSkuDetails == null) {
            annualDiscountText.setVisibility(View.GONE);
            annualOriginPriceText.setVisibility(View.GONE);
            annualMonthPriceText.setVisibility(View.GONE);
        } else {
            double yearPriceMicros = yearSkuDetails.e();
            // Annual example: a monthly price of 5,000,000 micros gives an origin of 60,000,000.
            // An annual price of 45,000,000 then gives ratio 0.25, badge 25, and a per-month text
            // of format(3.75).
            double yearOriginPriceMicros = monthPriceMicros * 12;
            if (yearOriginPriceMicros > yearPriceMicros) {
                double discountRatio = (yearOriginPriceMicros - yearPriceMicros) / yearOriginPriceMicros;
                if (discountRatio > 0.01) {
                    annualDiscountText.setVisibility(View.VISIBLE);
                    annualDiscountText.setText(ViewInflater.formatString(context, R.string.discount_percentage2, (int) Math.floor(discountRatio * 100)));
                } else {
                    annualDiscountText.setVisibility(View.GONE);
                }

                String originPrice = currencyCode + PriceFormatter.format(yearOriginPriceMicros / 1000000);
                annualOriginPriceText.setText(originPrice);
                annualOriginPriceText.setVisibility(View.VISIBLE);

                String monthPrice = currencyCode + PriceFormatter.format(yearPriceMicros / 12 / 1000000);
                annualMonthPriceText.setText(ViewInflater.formatString(context, R.string.activity_calculate_month_price, monthPrice));
                annualMonthPriceText.setVisibility(View.VISIBLE);
            } else {
                annualDiscountText.setVisibility(View.GONE);
                annualOriginPriceText.setVisibility(View.GONE);
                annualMonthPriceText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each plan view selects its own plan; the content texts are passed so their enabled state
     * follows the selection too.
     */
    private void bindPlanClickListeners() {
        bindPlanClick(PLAN_MONTHLY, monthPayView, monthContentText);
        bindPlanClick(PLAN_QUARTERLY, quarterPayView, quarterContentText);
        bindPlanClick(PLAN_ANNUAL, annualPlanView, annualContentText);
    }

    private void bindPlanClick(final int planType, final View targetPayView, final View targetContentView) {
        targetPayView.setOnClickListener(v -> selectPlan(planType, targetPayView, targetContentView, v));
    }

    /**
     * The chosen plan's view and content text are disabled and the others enabled, comparing by
     * reference with the clicked views. selectedPlan is what toPay reads later.
     */
    private void selectPlan(int planType, View targetPayView, View targetContentView, View v) {
        selectedPlan = planType;
        monthPayView.setEnabled(monthPayView != targetPayView);
        quarterPayView.setEnabled(quarterPayView != targetPayView);
        annualPlanView.setEnabled(annualPlanView != targetPayView);
        monthContentText.setEnabled(monthContentText != targetContentView);
        quarterContentText.setEnabled(quarterContentText != targetContentView);
        annualContentText.setEnabled(annualContentText != targetContentView);
    }

    private void bindFunctionItem(View functionRoot,
                                  View functionPoint,
                                  @IntRange(from = 0, to = 3) int function) {
        // A stored true means the item was clicked before, so its dot stays hidden.
        boolean hintShown = isFunctionHintShown(function);
        functionPoint.setVisibility(hintShown ? View.GONE : View.VISIBLE);
        functionRoot.setOnClickListener(v -> onFunctionItemClick(function, functionPoint, v));
    }

    private void onFunctionItemClick(int function, View functionPoint, View v) {
        // The dialog opens on every click, but the dot is hidden only on the first click, when
        // checkAndMarkFunctionHint stores the flag.
        showFunctionDialog(function);
        if (checkAndMarkFunctionHint(function)) {
            functionPoint.setVisibility(View.GONE);
        }
    }

    private void showFunctionDialog(@IntRange(from = 0, to = 3) int function) {
        final Dialog functionDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View dialogView = ViewInflater.inflate(context, R.layout.dialog_function_hint);
        functionDialog.setContentView(dialogView);

        final int icon, title, content, details;
        // Index 1 uses the feature1 resources, index 2 feature3 and index 3 feature2. Index 0 and
        // any out-of-range value use feature0.
        switch (function) {
            case 1:
                icon = R.drawable.icon_no_ad;
                title = R.string.pay_nav_feature1_title;
                content = R.string.pay_nav_feature1_content;
                details = R.string.pay_nav_feature1_details;
                break;
            case 2:
                icon = R.drawable.icon_private;
                title = R.string.pay_nav_feature3_title;
                content = R.string.pay_nav_feature3_content;
                details = R.string.pay_nav_feature3_details;
                break;
            case 3:
                icon = R.drawable.icon_vip_lock;
                title = R.string.pay_nav_feature2_title;
                content = R.string.pay_nav_feature2_content;
                details = R.string.pay_nav_feature2_details;
                break;
            case 0:
            default:
                icon = R.drawable.icon_more_multi;
                title = R.string.pay_nav_feature0_title;
                content = R.string.pay_nav_feature0_content;
                details = R.string.pay_nav_feature0_details;
                break;
        }
        ((ImageView) dialogView.findViewById(R.id.iv_icon)).setImageResource(icon);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(title);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        // The content text is shown with a leading asterisk.
        tvContent.setText(String.format("*%s", ViewInflater.getString(context, content)));
        TextView tvDetails = dialogView.findViewById(R.id.tv_detail);
        tvDetails.setText(details);

        dialogView.findViewById(R.id.iv_close).setOnClickListener(v -> DialogUtils.dismissDialog(functionDialog));
        DialogUtils.showDialog(functionDialog);
    }

    private boolean isFunctionHintShown(@IntRange(from = 0, to = 3) int function) {
        // One boolean per index, stored in the pay_config store under a key ending in the index.
        // The default false means not yet clicked.
        return SharedPrefs.getBoolean(context, "pay_config", "last_click_function_time_" + function, false);
    }

    private boolean checkAndMarkFunctionHint(@IntRange(from = 0, to = 3) int function) {
        // Returns true only the first time for an index, after storing the flag; later calls
        // return false and write nothing.
        if (!isFunctionHintShown(function)) {
            SharedPrefs.putBoolean(context, "pay_config", "last_click_function_time_" + function, true);
            return true;
        }
        return false;
    }
}
