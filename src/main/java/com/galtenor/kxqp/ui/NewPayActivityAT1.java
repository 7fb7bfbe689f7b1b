/*
 * Shows a subscription purchase screen: a user header with Google sign-in and VIP state, three
 * plan cards (monthly, quarterly, annual) priced by a billing query, and four feature items that
 * open explanation dialogs. onCreate builds the views, and refreshViews redraws the header and
 * cards from UserRepository and VipChecker. While the user is not VIP and no query has succeeded,
 * refreshViews also starts a price query through BillingManager. A successful query keeps the
 * three sku values and saves their price strings in the pay_config preferences, which
 * loadCachedPrices reads back when a query yields nothing. The pay button launches billing for the
 * plan last picked by selectPlan, and a finished purchase stores the new VIP type, records the
 * outcome and refreshes the screen. progressDialog is shared by the login, account switch and
 * query paths, and querySkuSuccess decides whether a refresh or onResume queries again.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e;
import com.android.billingclient.api.k;
import com.app.core.callback.LoginCallback;
import com.app.core.common.AlertDialogBuilder;
import com.app.core.common.AnalyticsTracker;
import com.app.core.common.BillingStats;
import com.app.core.common.LoadingDialogHelper;
import com.app.core.common.PrefsUtil;
import com.app.main.ToastUtil;
import com.app.core.common.user.UserRepository;
import com.app.core.common.vip.VipChecker;
import com.app.core.res.R;
import com.galtenor.kxqp.model.UserInfo;
import com.galtenor.kxqp.pay.BillingCallback;
import com.galtenor.kxqp.pay.BillingManager;
import com.galtenor.kxqp.pay.PayManager;
import com.galtenor.kxqp.pay.PayResponseUtil;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.galtenor.kxqp.util.ActivityResultDispatcher;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.EventTracker;
import com.galtenor.kxqp.util.GoogleLoginHelper;
import com.galtenor.kxqp.util.MainThreadRunner;
import com.galtenor.kxqp.util.PriceDisplayUtil;
import com.galtenor.kxqp.util.PurchaseHelper;
import com.galtenor.kxqp.util.PurchaseRecorder;
import com.galtenor.kxqp.util.ReportHelper;
import com.galtenor.kxqp.util.resource.ViewUtil;
import com.galtenor.kxqp.util.log.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tapped views that carry an Integer tag route through onClick; plan cards and feature items use
 * their own lambdas instead.
 */
public class NewPayActivityAT1 extends BaseFragmentActivity {

    /**
     * Tags stored on clickable views and switched on in onClick, so each must stay distinct and
     * constant to serve as a case label.
     */
    private final int tagBack = 1;
    private final int tagPay = 2;
    private final int tagQuestion = 3;
    private final int tagHead = 4;
    /**
     * Plan ids kept in selectedPlan; startPay maps annualPlan and quarterlyPlan to their skus and
     * any other value to the monthly sku. The values 2 and 3 match the vip types formatVipText
     * turns into quarterly and annual text.
     */
    private final int monthlyPlan = 1;
    private final int quarterlyPlan = 2;
    private final int annualPlan = 3;
    // 默认订阅月度
    private int selectedPlan = monthlyPlan;

    /**
     * Set to this in onCreate before initViews, which reads it for every string, preference and
     * dialog.
     */
    private Context context;
    private LoadingDialogHelper dialogFactory;
    /**
     * Supplies sku ids, cached sku details, per-plan sku picking and the productId to vip type
     * mapping, while BillingManager runs the query and purchase flows.
     */
    private PayManager billingManager;

    private ImageView headImage;
    private TextView nicknameView;
    private TextView statusView;
    private ImageView vipSignView;
    private View payButton;
    private View vipView;
    private TextView vipContentView;

    private TextView monthContentView;
    private TextView monthPriceView;
    private View monthPayView;

    private TextView quarterContentView;
    private TextView quarterPriceView;
    private View quarterPayView;
    private TextView quarterOriginPriceView;
    private TextView quarterMonthPriceView;
    private TextView quarterDiscountView;

    private TextView annualContentView;
    private TextView annualPriceView;
    private View annualPayView;
    private TextView annualOriginPriceView;
    private TextView annualMonthPriceView;
    private TextView annualDiscountView;

    /**
     * Filled only by a query response, so these stay null until then or when the response lacks
     * that plan; paying for a null plan only shows a failure toast.
     */
    private k monthSku;
    private k yearSku;
    private k quarterSku;
    private View arrowView;

    private String appName;
    /**
     * Shared by sign-in, account switch and the price query; each path overwrites it, and each
     * dismissal acts on whatever dialog the field holds at that moment.
     */
    private Dialog progressDialog;
    /**
     * Kept so a new query-failure dialog first dismisses the previous one.
     */
    private Dialog hintDialog;
    /**
     * Three states: null before any query result, false after onSkuDetailsResponse found neither
     * live nor cached details, true once details were applied; onFailure leaves it unchanged.
     */
    private Boolean querySkuSuccess;
    private View payCardView;

    /**
     * Bound to the main looper; handleMessage adds nothing to the default handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView and initViews because everything below reads context.
        context = this;
        setContentView(R.layout.activity_new_pay_at1);
        // Both singletons must be set before initViews, which ends in refreshViews and can reach
        // querySkuList, where billingManager and dialogFactory are used.
        billingManager = PayManager.getInstance();
        dialogFactory = LoadingDialogHelper.getInstance();
        initViews();

        // The action is the current function id from ReportHelper; onClick sets it to 5 only when
        // the pay button is tapped, which comes after this report.
        BillingStats.getInstance()
                .newEvent()
                .setEventId(128000)
                .setAction(ReportHelper.getFunctionId())
                .setValue(1)
                .build()
                .report(context);
    }

    private void initViews() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(R.string.pay_nav_top_tv);
        View titleRoot = findViewById(R.id.rl_title_root);
        // One color tints both the title bar and the status bar.
        int color = Color.parseColor("#292C44");
        titleRoot.setBackgroundColor(color);
        setStatusBarColor(color);
        View backView = findViewById(R.id.iv_back);
        backView.setTag(tagBack);
        backView.setOnClickListener(this);
        payButton = findViewById(R.id.btn_pay);
        payButton.setTag(tagPay);
        payButton.setOnClickListener(this);
        // Pay stays disabled until a query or cached prices give something to show; setPayEnabled
        // is the only later switch.
        payButton.setEnabled(false);
        View questionView = findViewById(R.id.iv_question);
        questionView.setTag(tagQuestion);
        questionView.setOnClickListener(this);

        headImage = findViewById(R.id.iv_head);
        View headView = findViewById(R.id.rl_head);
        headView.setTag(tagHead);
        headView.setOnClickListener(this);
        nicknameView = findViewById(R.id.tv_nickname);
        statusView = findViewById(R.id.tv_status);
        vipSignView = findViewById(R.id.iv_vip_sign);

        payCardView = findViewById(R.id.ll_pay_card);
        appName = context.getString(R.string.app_name);
        vipView = findViewById(R.id.rl_vip);
        vipContentView = findViewById(R.id.tv_vip_content);
        vipContentView.setText(getVipText());
        monthPayView = findViewById(R.id.ll_month_pay);
        monthContentView = findViewById(R.id.tv_content_month);
        monthPriceView = findViewById(R.id.tv_price_month);
        // the monthly plan starts out selected
        monthPayView.setEnabled(false);

        quarterPayView = findViewById(R.id.ll_quarter_pay);
        quarterContentView = findViewById(R.id.tv_content_quarter);
        quarterPriceView = findViewById(R.id.tv_price_quarter);
        quarterOriginPriceView = findViewById(R.id.tv_price_quarter_origin);
        // Original price, per-month price and discount views start hidden, and the original price
        // draws struck through once shown.
        quarterOriginPriceView.setVisibility(View.GONE);
        quarterOriginPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        quarterMonthPriceView = findViewById(R.id.tv_price_quarter_month);
        quarterMonthPriceView.setVisibility(View.GONE);
        quarterDiscountView = findViewById(R.id.tv_quarter_discount);
        quarterDiscountView.setVisibility(View.GONE);

        annualPayView = findViewById(R.id.ll_annual_pay);
        annualContentView = findViewById(R.id.tv_content_annual);
        annualPriceView = findViewById(R.id.tv_price_annual);
        annualOriginPriceView = findViewById(R.id.tv_price_annual_origin);
        annualOriginPriceView.setVisibility(View.GONE);
        annualOriginPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        annualMonthPriceView = findViewById(R.id.tv_price_annual_month);
        annualMonthPriceView.setVisibility(View.GONE);
        annualDiscountView = findViewById(R.id.tv_annual_discount);
        annualDiscountView.setVisibility(View.GONE);

        arrowView = findViewById(R.id.iv_arrow);
        View functionHint0 = findViewById(R.id.iv_point0);
        View functionHint1 = findViewById(R.id.iv_point1);
        View functionHint2 = findViewById(R.id.iv_point2);
        View functionHint3 = findViewById(R.id.iv_point3);
        View function0 = findViewById(R.id.rl_function0);
        View function1 = findViewById(R.id.rl_function1);
        View function2 = findViewById(R.id.rl_function2);
        View function3 = findViewById(R.id.rl_function3);
        bindFunctionItem(function0, functionHint0, 0);
        bindFunctionItem(function1, functionHint1, 1);
        bindFunctionItem(function2, functionHint2, 2);
        bindFunctionItem(function3, functionHint3, 3);
        // The discount views go to PriceDisplayUtil before any price is known; showPrices receives
        // them again later together with the skus.
        PriceDisplayUtil.initDiscountViews(context, quarterDiscountView, annualDiscountView);
        // Plan listeners are bound before refreshViews, which may already start the price query.
        bindPlanClicks();
        refreshViews();
        EventTracker.track(context, "enter_personal_center");
    }

    /**
     * Reads the stored vip type at call time, so updateCardView gets text that follows a type
     * changed by a purchase.
     */
    public String getVipText() {
        int vipType = UserRepository.getVipType(context);
        String vipText;
        vipText = formatVipText(vipType);
        return vipText;
    }

    public String formatVipText(int vipType) {
        // Type 2 gives quarterly text, 3 annual, and any other value, including 0, monthly;
        // appName fills the placeholder, which is why initViews sets appName before its first
        // call.
        switch (vipType) {
            case 2: {
                return String.format(context.getString(R.string.pay_card_content_quarterly_vip), appName);
            }
            case 3: {
                return String.format(context.getString(R.string.pay_card_content_annual_vip), appName);
            }
            default: {
                return String.format(context.getString(R.string.pay_card_content_monthly_vip), appName);
            }
        }
    }

    /**
     * Header first, then cards; called after sign-in, account switch, logout and a finished
     * purchase so the screen follows the new user state.
     */
    private void refreshViews() {
        Log.d("N2PayActivity", "updateCardViewAndVip: ");
        updateVipState();
        updateCardView();
    }

    private void updateVipState() {
        Log.d("N2PayActivity", "updateVip: ");
        UserInfo userInfo = UserRepository.getUserInfo(context);
        boolean isVip = VipChecker.isVip(context);
        // The signed-in branch shows name, login avatar and expiry or no-VIP status; the
        // signed-out branch shows the sign-in prompt and the arrow.
        if (userInfo.getGpLoginStatus()) {
            String name = userInfo.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                nicknameView.setVisibility(View.GONE);
            } else {
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText(name);
            }
            headImage.setImageResource(R.drawable.head_login);
            if (isVip) {
                long expireTime = userInfo.getExpireTime();
                // An expire time of 0 shows the dashed placeholder; otherwise the value is
                // multiplied by 1000 and CommonUtil.formatDate renders it as year.month.day.
                if (expireTime != 0) {
                    String date = CommonUtil.formatDate("yyyy.MM.dd", expireTime * 1000);
                    statusView.setText(String.format(
                            context.getString(R.string.expire_on_time), date
                    ));
                } else {
                    statusView.setText(String.format(
                            context.getString(R.string.expire_on_time), "----.--.--"
                    ));
                }
            } else {
                statusView.setText(R.string.status_no_vip);
            }
            arrowView.setVisibility(View.GONE);
        } else {
            nicknameView.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.head_not_login);
            statusView.setText(R.string.title_google_login);
            arrowView.setVisibility(View.VISIBLE);
        }
        // VIP is judged apart from sign-in, so a signed-out VIP still gets the gold crown and no
        // pay button.
        if (isVip) {
            vipSignView.setVisibility(View.VISIBLE);
            vipSignView.setImageResource(R.drawable.crown_gold);
            payButton.setVisibility(View.GONE);
        } else {
            // Non-VIP users flagged isSignOnceVip get a silver crown; the pay button stays visible
            // for every non-VIP.
            if (userInfo.isSignOnceVip()) {
                vipSignView.setVisibility(View.VISIBLE);
                vipSignView.setImageResource(R.drawable.crown_silver);
            } else {
                vipSignView.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.VISIBLE);
        }
        // Status text grows when it is alone in the header. Example: signed out, not VIP and
        // without the once-VIP flag hides both nickname and crown, giving size 18; a signed-in
        // user with a name gets 14.
        if (nicknameView.getVisibility() == View.GONE && vipSignView.getVisibility() == View.GONE) {
            statusView.setTextSize(18);
        } else {
            statusView.setTextSize(14);
        }
    }

    private void updateCardView() {
        Log.d("N2PayActivity", "updateCardView: ");
        boolean isVip = VipChecker.isVip(context);
        if (isVip) {
            vipView.setVisibility(View.VISIBLE);
            vipContentView.setText(getVipText());
            payCardView.setVisibility(View.GONE);
        } else {
            vipView.setVisibility(View.GONE);
            payCardView.setVisibility(View.VISIBLE);
        }
        AppLogger.log("N2PayActivity","updateCardView: mQuerySkuSuccess = " + querySkuSuccess);
        // Queries with a visible loading dialog when not VIP and querySkuSuccess is null or false;
        // once it is true, later refreshes keep the prices already on screen, and VIP users never
        // query from here.
        if (!isVip && (querySkuSuccess == null || !querySkuSuccess)) {
            querySkuList(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any tag is read.
        if (CommonUtil.isFastClick()) {
            return;
        }
        Object tag = v.getTag();
        // Views without an Integer tag are ignored.
        if (!(tag instanceof Integer)) {
            return;
        }
        switch ((int) tag) {
            case tagBack: {
                finish();
                break;
            }
            case tagPay: {
                // The function id is set before startPay so reports made during the purchase carry
                // it.
                ReportHelper.setFunctionId(5);
                startPay();
                break;
            }

            case tagQuestion: {
                showHintDialog();
                break;
            }
            case tagHead: {
                // Login state is read at tap time, not taken from the header as drawn.
                boolean login = UserRepository.getUserInfo(context).getGpLoginStatus();
                Log.d("N2PayActivity", "googleLoginStatus = " + login);
                if (login) {
                    showSwitchAccountDialog();
                    BillingStats.getInstance()
                            .newEvent()
                            .setEventId(119000)
                            .setAction(2)
                            .build()
                            .report(context);
                } else {
                    // Shown before signIn starts; both callback paths dismiss it.
                    progressDialog = dialogFactory.createLoadingDialog(context, context.getString(R.string.logging_in)
                            , false);
                    CommonUtil.showDialog(progressDialog);
                    GoogleLoginHelper.getInstance(context)
                            .signIn(this, new LoginCallback() {
                                @Override
                                public void onLoginFailed() {
                                    // Each callback hops to the main thread, whatever thread
                                    // invokes it, before touching dialogs, toasts or views.
                                    MainThreadRunner.runOnMainThread(this::handleLoginFailed);
                                }

                                private void handleLoginFailed() {
                                    CommonUtil.dismissDialog(progressDialog);
                                    ToastUtil.show(context, R.string.google_login_failed);
                                }

                                @Override
                                public void onLoginSuccess() {
                                    MainThreadRunner.runOnMainThread(this::handleLoginSuccess);
                                }

                                private void handleLoginSuccess() {
                                    CommonUtil.dismissDialog(progressDialog);
                                    ToastUtil.show(context, R.string.google_login_success);
                                    // Redraws for the new account, which for a non-VIP can also
                                    // start the price query.
                                    refreshViews();
                                }
                            });
                    // Action 1 is reported as soon as sign-in starts, before any result.
                    BillingStats.getInstance()
                            .newEvent()
                            .setEventId(119000)
                            .setAction(1)
                            .build()
                            .report(context);
                }
                break;
            }
        }
    }

    /**
     * Builds a fresh dialog on each tap; its close icon dismisses it.
     */
    private void showHintDialog() {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = ViewUtil.inflate(context, R.layout.dialog_pay_hint);
        dialog.setContentView(view);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> CommonUtil.dismissDialog(dialog));
        CommonUtil.showDialog(dialog);

        BillingStats.getInstance()
                .newEvent()
                .setEventId(120000)
                .setAction(1)
                .build()
                .report(context);
    }

    /**
     * Offers account switch and logout; each handler receives this dialog so it can close it
     * first.
     */
    private void showSwitchAccountDialog() {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = ViewUtil.inflate(context, R.layout.dialog_switch_account_or_logout);
        dialog.setContentView(view);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> CommonUtil.dismissDialog(dialog));
        view.findViewById(R.id.rl_switch_account).setOnClickListener(v -> switchAccount(dialog, v));
        view.findViewById(R.id.btn_logout).setOnClickListener(v -> logout(dialog, v));
        CommonUtil.showDialog(dialog);

        BillingStats.getInstance()
                .newEvent()
                .setEventId(119000)
                .setAction(3)
                .build()
                .report(context);
    }

    /**
     * Closes the chooser before showing the login progress so only one dialog is up. Unlike first
     * sign-in, a failed switch also calls refreshViews.
     */
    private void switchAccount(Dialog dialog, View view) {
        CommonUtil.dismissDialog(dialog);
        progressDialog = dialogFactory.createLoadingDialog(
                context, context.getString(R.string.logging_in), false
        );
        CommonUtil.showDialog(progressDialog);
        GoogleLoginHelper.getInstance(context)
                .switchAccount(this, new LoginCallback() {
                    @Override
                    public void onLoginFailed() {
                        MainThreadRunner.runOnMainThread(this::handleLoginFailed);
                    }

                    private void handleLoginFailed() {
                        CommonUtil.dismissDialog(progressDialog);
                        ToastUtil.show(context, R.string.google_login_failed);
                        refreshViews();
                    }

                    @Override
                    public void onLoginSuccess() {
                        MainThreadRunner.runOnMainThread(this::handleLoginSuccess);
                    }

                    private void handleLoginSuccess() {
                        CommonUtil.dismissDialog(progressDialog);
                        ToastUtil.show(context, R.string.google_login_success);
                        refreshViews();
                    }
                });
        // Action 4 is reported as soon as switching starts.
        BillingStats.getInstance()
                .newEvent()
                .setEventId(119000)
                .setAction(4)
                .build()
                .report(context);
    }

    /**
     * Redraws right after signOut returns, then closes the chooser.
     */
    private void logout(Dialog dialog, View v) {
        GoogleLoginHelper.getInstance(context)
                .signOut();
        refreshViews();
        CommonUtil.dismissDialog(dialog);
        BillingStats.getInstance()
                .newEvent()
                .setEventId(119000)
                .setAction(5)
                .build()
                .report(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode and data are handed to ActivityResultDispatcher; resultCode is not
        // passed on.
        ActivityResultDispatcher.getInstance(context).onActivityResult(requestCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 以前查询失败,再次查询
        if (querySkuSuccess != null && !querySkuSuccess) {
            // The retry is silent, so neither the loading dialog nor the failure dialog appears; a
            // null or true state skips it.
            querySkuList(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * silently=false prepares the cancelable loading dialog, whose cancel action finishes the
     * activity; silently=true skips it and never shows the failure dialog. The outcome lands in
     * one of the two callbacks below.
     */
    private void querySkuList(boolean silently) {
        Log.d("N2PayActivity", "querySkuList: ");
        if (!silently) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                // A progress dialog already showing, such as the login one, is reused instead of
                // stacking another.
                progressDialog = dialogFactory.createLoadingDialogWithCancel(
                        context, context.getString(R.string.price_drawing), false
                        , this::dismissProgressAndFinish
                );
            }
        }
        BillingManager.getInstance()
                .querySkuDetails(billingManager.getSkuIds()
                        , new BillingCallback<Void>() {
                            @Override
                            public void onSkuDetailsResponse(e billingResult
                                    , List<k> queryResponse) {
                                int responseCode = billingResult.a();
                                Log.d("N2PayActivity", "onSkuDetailsResponse: "
                                        + PayResponseUtil.toLogString(billingResult));
                                // Results arriving after the activity began finishing are dropped
                                // before any view is touched.
                                if (isFinishing()) {
                                    return;
                                }
                                // A failed response falls back to sku details cached by
                                // PayManager; only an empty cache falls further back to saved
                                // price strings. A non-empty cache continues down the success path
                                // and sets querySkuSuccess to true.
                                if (!PayResponseUtil.isSuccess(responseCode)) {
                                    queryResponse = billingManager.getCachedSkuDetails();
                                    if (queryResponse.isEmpty()) {
                                        boolean success = loadCachedPrices();
                                        setPayEnabled(success);
                                        // Example: only a quarterly price saved gives success
                                        // true, so pay is enabled and no dialog shows, yet
                                        // querySkuSuccess becomes false and onResume retries.
                                        if (!success && !silently) {
                                            showQueryFailDialog(responseCode);
                                        }
                                        querySkuSuccess = false;
                                        CommonUtil.dismissDialog(progressDialog);
                                        return;
                                    }
                                }
                                querySkuSuccess = true;

                                setPayEnabled(true);
                                // Each plan found has the string from d() saved under its
                                // pay_config key for loadCachedPrices and shown on its card; a
                                // plan missing from the list sets its field to null but keeps its
                                // old text.
                                monthSku = billingManager.getMonthlySku(queryResponse);
                                if (monthSku != null) {
                                    String title = monthSku.d();
                                    PrefsUtil.putString(context, "pay_config", "price_month", title);
                                    monthPriceView.setText(title);
                                }
                                // 刷新ui
                                quarterSku = billingManager.getQuarterlySku(queryResponse);
                                if (quarterSku != null) {
                                    String title = quarterSku.d();
                                    PrefsUtil.putString(context, "pay_config", "price_quarter", title);
                                    quarterPriceView.setText(title);
                                }
                                // 刷新ui
                                yearSku = billingManager.getAnnualSku(queryResponse);
                                if (yearSku != null) {
                                    String title = yearSku.d();
                                    PrefsUtil.putString(context, "pay_config", "price_year", title);
                                    annualPriceView.setText(title);
                                }
                                // All three skus go to showPrices, and any of them may be null.
                                PriceDisplayUtil.showPrices(
                                        context, monthSku, quarterSku, yearSku
                                        , quarterOriginPriceView, quarterMonthPriceView
                                        , quarterDiscountView, annualOriginPriceView
                                        , annualMonthPriceView, annualDiscountView
                                );
                                // Dismisses whatever dialog progressDialog holds now, including
                                // one reused from sign-in.
                                CommonUtil.dismissDialog(progressDialog);
                            }

                            @Override
                            public void onFailure(e billingResult) {
                                boolean success = loadCachedPrices();
                                setPayEnabled(success);
                                if (!success && !silently) {
                                    showQueryFailDialog(billingResult.a());
                                }
                                CommonUtil.dismissDialog(progressDialog);
                            }
                        });
    }

    /**
     *
     *dismiss progressDialog and finish activity
     */
    private void dismissProgressAndFinish() {
        CommonUtil.dismissDialog(progressDialog);
        finish();
    }

    private void setPayEnabled(boolean enabled) {
        payButton.setEnabled(enabled);
    }

    /**
     * Replaces any earlier hint dialog. Response code 3 picks the check-payment text and every
     * other code the check-network text; both buttons only dismiss.
     */
    private void showQueryFailDialog(int responseCode) {
        if (hintDialog != null) {
            CommonUtil.dismissDialog(hintDialog);
        }
        String content;
        if (responseCode == 3) {
            content = context.getString(R.string.query_sku_fail_hint_check_payment);
        } else {
            content = context.getString(R.string.query_sku_fail_hint_check_network);
        }
        hintDialog = new AlertDialogBuilder.Builder()
                .setTitle(context.getString(R.string.hint))
                .setMessage(content)
                .setSingleButton(true)
                .setButtonText(context.getString(R.string.query_sku_fail_hint_check_btn_i_know))
                .setListener(new AlertDialogBuilder.ButtonListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        CommonUtil.dismissDialog(dialog);
                    }

                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        CommonUtil.dismissDialog(dialog);
                    }
                })
                .build(context);
        // A null from build is skipped.
        if (hintDialog != null) {
            hintDialog.setCancelable(true);
            CommonUtil.showDialog(hintDialog);
        }
    }

    /**
     * Restores price texts saved by a successful query and returns true when at least one of the
     * three is non-empty. A monthly price containing a line break returns false at once and leaves
     * every card untouched. Example: month empty, quarter and year saved shows those two with
     * their discount badges hidden and returns true.
     */
    private boolean loadCachedPrices() {
        String price = PrefsUtil.getString(context, "pay_config", "price_month", "");
        if (price.contains("\n")) {
            return false;
        }
        boolean success = false;
        if (!TextUtils.isEmpty(price)) {
            monthPriceView.setText(price);
            success = true;
        }
        price = PrefsUtil.getString(context, "pay_config", "price_quarter", "");
        if (!TextUtils.isEmpty(price)) {
            quarterPriceView.setText(price);
            quarterDiscountView.setVisibility(View.GONE);
            success = true;
        }
        price = PrefsUtil.getString(context, "pay_config", "price_year", "");
        if (!TextUtils.isEmpty(price)) {
            annualPriceView.setText(price);
            annualDiscountView.setVisibility(View.GONE);
            success = true;
        }
        return success;
    }

    /**
     * Maps selectedPlan to a sku field and an analytics label; the event is sent after
     * launchBilling returns, whether or not a sku was available.
     */
    private void startPay() {
        Log.d("N2PayActivity", "toPay: ");
        k sku;
        String eventPayType;
        switch (selectedPlan) {
            case annualPlan: {
                sku = yearSku;
                eventPayType = "annual";
                break;
            }
            case quarterlyPlan: {
                sku = quarterSku;
                eventPayType = "quarterly";
                break;
            }
            default: {
                sku = monthSku;
                eventPayType = "monthly";
                break;
            }
        }
        launchBilling(sku);
        Map<String, Object> params = new HashMap<>(1);
        params.put("pay_type", eventPayType);
        AnalyticsTracker.trackEvent(context, "click_get_vip_now", params);

    }

    private void launchBilling(k sku) {
        Log.d("N2PayActivity", "launchBilling: ");
        AppLogger.log("N2PayActivity", "launchBilling: skuDetails = " + sku);
        // A plan whose sku was never loaded only shows the failure toast.
        if (sku == null) {
            ToastUtil.show(context, R.string.launch_billing_fail_hint);
        } else {
            BillingManager.getInstance()
                    .launchBillingFlow(this, sku, new BillingCallback<e>() {
                        @Override
                        public void onPayFinish(e billingResult, Purchase purchase) {
                            Log.d("N2PayActivity", "onPayFinish:");
                            AppLogger.log("N2PayActivity", "onPayFinish: purchase = "
                                    + (purchase == null ? null : purchase.b()));
                            // Written on every finish, with or without a purchase, before either
                            // branch.
                            PrefsUtil.putInt(context, "free_vip_sp", "user_no_use", 100);
                            if (purchase == null) {
                                // Response code 4 triggers a visible re-query of prices; every
                                // null purchase is recorded as failed and nothing else changes.
                                if (billingResult.a() == 4) {
                                    querySkuList(false);
                                }
                                PurchaseRecorder.recordPayFailed(context, sku);
                                return;
                            }
                            String productId = purchase.b();
                            // The vip type follows the purchased productId through PayManager,
                            // even when it differs from the chosen sku.
                            UserRepository.setVipType(context, PayManager.getInstance()
                                    .getVipType(productId));
                            // Success and purchase records are written only when productId equals
                            // sku.a(); the finished record is written for every non-null purchase.
                            if (TextUtils.equals(productId, sku.a())) {
                                PurchaseRecorder.recordPaySuccess(context, sku);
                                PurchaseRecorder.recordPurchase(context, purchase, sku);
                            }
                            PurchaseRecorder.recordPayFinished(context, sku);
                            refreshViews();
                            // The activity closes only if handlePurchase calls onLoginSuccess;
                            // refreshViews has already drawn the new state.
                            PurchaseHelper.handlePurchase(NewPayActivityAT1.this, purchase, 2, new LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFailure(e billingResult) {
                            ToastUtil.show(context, R.string.launch_billing_fail_hint);
                        }
                    });
        }
    }

    private void bindPlanClicks() {
        // Each card is bound together with its content view so selectPlan can switch both.
        bindPlanClick(monthlyPlan, monthPayView, monthContentView);
        bindPlanClick(quarterlyPlan, quarterPayView, quarterContentView);
        bindPlanClick(annualPlan, annualPayView, annualContentView);
    }

    private void bindPlanClick(int planType, View target, View content) {
        target.setOnClickListener(v -> selectPlan(planType, target, content, v));
    }

    /**
     * Disabled means selected here: the tapped card and its content view are disabled and the
     * other two enabled. Example: tapping the quarterly card sets selectedPlan to 2, disables
     * quarterPayView and quarterContentView and re-enables the monthly and annual ones, so
     * startPay then picks quarterSku.
     */
    private void selectPlan(int planType, View target, View content, View v) {
        selectedPlan = planType;
        monthPayView.setEnabled(monthPayView != target);
        quarterPayView.setEnabled(quarterPayView != target);
        annualPayView.setEnabled(annualPayView != target);
        monthContentView.setEnabled(monthContentView != content);
        quarterContentView.setEnabled(quarterContentView != content);
        annualContentView.setEnabled(annualContentView != content);
    }

    /**
     * The per-position flag lives in pay_config, so the point stays hidden each time this screen
     * is created after the first tap.
     */
    private void bindFunctionItem(View function, View hint, int postion) {
        // 如果点击过则不显示
        hint.setVisibility(hasClickedFunction(postion) ? View.GONE : View.VISIBLE);
        function.setOnClickListener(v -> handleFunctionClick(postion, hint, v));
    }

    /**
     * The dialog opens on every tap; the point is hidden only on the tap that first sets the flag.
     */
    private void handleFunctionClick(int postion, View hint, View v) {
        showFunctionDialog(postion);
        if (firstClickFunction(postion)) {
            hint.setVisibility(View.GONE);
        }
    }

    private void showFunctionDialog(int position) {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = ViewUtil.inflate(context, R.layout.dialog_function_hint);
        dialog.setContentView(view);
        int iconResId;
        int titleResId;
        int detailsResId;
        int contentResId;
        // Positions map as 0 to feature0, 1 to feature1, 2 to feature3 and 3 to feature2; any
        // other position shows feature0.
        switch (position) {
            case 1: {
                iconResId = R.drawable.icon_no_ad;
                titleResId = R.string.pay_nav_feature1_title;
                detailsResId = R.string.pay_nav_feature1_details;
                contentResId = R.string.pay_nav_feature1_content;
                break;
            }
            case 2: {
                iconResId = R.drawable.icon_private;
                titleResId = R.string.pay_nav_feature3_title;
                detailsResId = R.string.pay_nav_feature3_details;
                contentResId = R.string.pay_nav_feature3_content;
                break;
            }
            case 3: {
                iconResId = R.drawable.icon_vip_lock;
                titleResId = R.string.pay_nav_feature2_title;
                detailsResId = R.string.pay_nav_feature2_details;
                contentResId = R.string.pay_nav_feature2_content;
                break;
            }
            case 0:
            default: {
                iconResId = R.drawable.icon_more_multi;
                titleResId = R.string.pay_nav_feature0_title;
                detailsResId = R.string.pay_nav_feature0_details;
                contentResId = R.string.pay_nav_feature0_content;
            }
        }
        ImageView iconIv = view.findViewById(R.id.iv_icon);
        iconIv.setImageResource(iconResId);
        TextView titleTv = view.findViewById(R.id.tv_title);
        titleTv.setText(titleResId);
        TextView contentTv = view.findViewById(R.id.tv_content);
        // Content text gets a leading asterisk.
        contentTv.setText(String.format("*%s", ViewUtil.getString(context, contentResId)));
        TextView detailTv = view.findViewById(R.id.tv_detail);
        detailTv.setText(detailsResId);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> CommonUtil.dismissDialog(dialog));
        CommonUtil.showDialog(dialog);
    }

    private boolean hasClickedFunction(int position) {
        return PrefsUtil.getBoolean(context, "pay_config", "last_click_function_time_" + position, false);
    }

    /**
     * Sets the flag and returns true only when it was unset; later calls return false without
     * writing.
     */
    private boolean firstClickFunction(int position) {
        if (!hasClickedFunction(position)) {
            PrefsUtil.putBoolean(context, "pay_config", "last_click_function_time_" + position, true);
            return true;
        }
        return false;
    }

}
