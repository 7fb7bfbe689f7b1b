/*
 * Shows the VIP purchase screen: a header with the Google account and VIP state, and either the
 * current VIP card or three selectable plans (month, quarter, year) with prices. Prices come from
 * an asynchronous SKU query through BillingManager. Each successful query caches the price strings
 * in SharedPrefs under pay_config. A failed query falls back first to the details SkuManager
 * already holds, then to those cached strings. Tapping pay launches the billing flow for the
 * selected plan's SkuDetails, and the header image runs Google login, account switch or logout,
 * each followed by refreshCardAndVip. The Boolean querySkuSuccess links onCreate, onResume and the
 * query callbacks by recording whether the last query reported success, failure or nothing yet.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ads.callback.BillingCallbackChain;
import com.app.main.AbTestHelper;
import com.app.main.Analytics;
import com.app.main.common.EventTracker;
import com.app.main.LoadingDialog;
import com.app.main.NoticeDialogUtil;
import com.app.main.common.SharedPrefs;
import com.app.main.ToastUtil;
import com.app.main.user.UserInfoStore;
import com.app.main.common.vip.VipManager;
import com.app.main.res.R;
import com.galtenor.kxqp.model.UserInfo;
import com.galtenor.kxqp.pay.BillingConnector;
import com.galtenor.kxqp.pay.BillingManager;
import com.galtenor.kxqp.pay.ResultCallback;
import com.galtenor.kxqp.pay.SkuManager;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.galtenor.kxqp.util.AccountLoginManager;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.FirebaseAnalyticsUtil;
import com.galtenor.kxqp.util.GoogleLoginUtil;
import com.galtenor.kxqp.util.LoginDialogUtil;
import com.galtenor.kxqp.util.PayState;
import com.galtenor.kxqp.util.PayStatistics;
import com.galtenor.kxqp.util.PayUiUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the back, pay, question and head views, told apart by the
 * Integer tags set in initViews; the plan rows use their own lambdas instead.
 */
public class NewPayActivity extends BaseFragmentActivity {

    /**
     * Holds the same object as this and is assigned first in onCreate; every helper reads it, so
     * nothing that uses it may run before that assignment.
     */
    private Context activityContext;
    private SkuManager payManager;
    private LoadingDialog loadingDialogFactory;
    /**
     * Shared by the login, switch-account and price-query flows; each showProgress call replaces
     * the reference, and querySkuList reuses one that is already showing rather than stacking
     * another.
     */
    private Dialog loadingDialog;
    /**
     * Only the query-failure notice is stored here, so a new failure dismisses the previous notice
     * first; showHintDialog uses a local of the same name and leaves this field untouched.
     */
    private Dialog hintDialog;

    private View payButton;
    private TextView statusText;
    private ImageView headImage;
    private TextView nicknameText;
    private ImageView vipSignImage;
    private View payCardLayout;
    private TextView vipContentText;
    private View vipLayout;
    /**
     * Set in initViews before the first getVipContent call, because buildVipContent formats it
     * into every card text.
     */
    private String appName;
    private TextView monthContentText;
    private TextView quarterContentText;
    private TextView annualContentText;
    private TextView quarterDiscountText;
    private TextView annualDiscountText;
    private TextView monthPriceText;
    private TextView quarterPriceText;
    private TextView annualPriceText;
    private TextView quarterOriginPriceText;
    private TextView annualOriginPriceText;
    private TextView quarterMonthPriceText;
    private TextView annualMonthPriceText;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    private View monthLayout;
    private View quarterLayout;
    private View annualLayout;
    /**
     * Plan tags equal plan types 1 to 3, so selectPlan can store the clicked tag straight into
     * selectedPlan and toPay can switch on it.
     */
    private final int monthPlanTag = 1;
    private final int quarterPlanTag = 2;
    private final int annualPlanTag = 3;

    /**
     * This is a constant variable, so it can serve as a case label in onClick; the other click
     * tags 1 to 3 are plain literals there.
     */
    private final int headTag = 4;
    private final int monthPlanType = 1;
    private final int quarterPlanType = 2;
    private final int annualPlanType = 3;
    /**
     * Starts on month, which matches initViews disabling only the month row so it looks selected.
     */
    private int selectedPlan = monthPlanType;
    /**
     * Stays null until some onSkuResult runs, then holds true or false. refreshCardView queries on
     * null or false, onResume only on false, and onError leaves the value unchanged.
     */
    private Boolean querySkuSuccess;
    /**
     * Filled by onSkuResult and null when the query has no match for that plan; toPay then passes
     * null to launchBilling, which only shows a toast.
     */
    private SkuDetails monthSkuDetails;
    private SkuDetails quarterSkuDetails;
    private SkuDetails annualSkuDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // activityContext, payManager and loadingDialogFactory must all be assigned before
        // initViews, which reaches refreshCardView and possibly querySkuList, and those use all
        // three.
        setContentView(R.layout.activity_new_pay);
        payManager = SkuManager.getInstance();
        loadingDialogFactory = LoadingDialog.getInstance();
        initViews();
        // Records the screen entry together with the current pay scene read from PayState.
        EventTracker tracker = EventTracker.create();
        tracker.reset().longKey1(128000).priKey2(PayState.getPayScene()).priKey3(1)
                .intKey0().build(activityContext);
    }

    private void initViews() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.pay_nav_top_tv);

        View rootTitle = findViewById(R.id.rl_title_root);
        // One color is used for both the title background and the window title bar through
        // setTitleBarColor.
        int color = Color.parseColor("#292C44");
        rootTitle.setBackgroundColor(color);
        setTitleBarColor(color);

        View back = findViewById(R.id.iv_back);
        // The Integer tags 1 to 4 drive the switch in onClick; a view without an Integer tag is
        // ignored there.
        back.setTag(1);
        back.setOnClickListener(this);

        payButton = findViewById(R.id.btn_pay);
        payButton.setTag(2);
        payButton.setOnClickListener(this);
        // Stays disabled until a price query succeeds or cached prices are shown, both through
        // setPayEnabled.
        payButton.setEnabled(false);

        View question = findViewById(R.id.iv_question);
        question.setTag(3);
        question.setOnClickListener(this);

        headImage = findViewById(R.id.iv_head);
        headImage.setTag(headTag);
        headImage.setOnClickListener(this);
        nicknameText = findViewById(R.id.tv_nickname);
        statusText = findViewById(R.id.tv_status);
        vipSignImage = findViewById(R.id.iv_vip_sign);

        payCardLayout = findViewById(R.id.ll_pay_card);
        appName = activityContext.getString(R.string.app_name);
        vipLayout = findViewById(R.id.rl_vip);
        vipContentText = findViewById(R.id.tv_vip_content);
        vipContentText.setText(getVipContent());

        monthLayout = findViewById(R.id.ll_month_pay);
        monthContentText = findViewById(R.id.tv_content_month);
        monthPriceText = findViewById(R.id.tv_price_month);
        // The month row starts disabled, the same look selectPlan gives the chosen plan, which
        // matches selectedPlan's default.
        monthLayout.setEnabled(false);

        quarterLayout = findViewById(R.id.ll_quarter_pay);
        quarterContentText = findViewById(R.id.tv_content_quarter);
        quarterPriceText = findViewById(R.id.tv_price_quarter);
        quarterOriginPriceText = findViewById(R.id.tv_price_quarter_origin);
        // The struck-through original prices, per-month prices and discount labels stay hidden
        // until PayUiUtil.fillPriceViews receives the queried details.
        quarterOriginPriceText.setVisibility(View.GONE);
        quarterOriginPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        quarterMonthPriceText = findViewById(R.id.tv_price_quarter_month);
        quarterMonthPriceText.setVisibility(View.GONE);
        quarterDiscountText = findViewById(R.id.tv_quarter_discount);
        quarterDiscountText.setVisibility(View.GONE);

        annualLayout = findViewById(R.id.ll_annual_pay);
        annualContentText = findViewById(R.id.tv_content_annual);
        annualPriceText = findViewById(R.id.tv_price_annual);
        annualOriginPriceText = findViewById(R.id.tv_price_annual_origin);
        annualOriginPriceText.setVisibility(View.GONE);
        annualOriginPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        annualMonthPriceText = findViewById(R.id.tv_price_annual_month);
        annualMonthPriceText.setVisibility(View.GONE);
        annualDiscountText = findViewById(R.id.tv_annual_discount);
        annualDiscountText.setVisibility(View.GONE);

        PayUiUtil.applyPayActivityOffStyle(activityContext, quarterDiscountText, annualDiscountText);

        setupPlanSelectors();
        // Runs last because it reads and writes the header, card and price views found above, and
        // it may start the price query.
        refreshCardAndVip();

        FirebaseAnalyticsUtil.logEvent(activityContext, "enter_personal_center");
    }

    /**
     * Reads the stored VIP type each time and turns it into card text through buildVipContent.
     */
    public String getVipContent() {
        int vipType = UserInfoStore.getVipType(activityContext);
        return buildVipContent(vipType);
    }

    /**
     * Type 2 picks the quarterly text and 3 the annual text; any other value, including 0, gets
     * the monthly text. Each format string receives appName, so appName must be set before this is
     * called.
     */
    public String buildVipContent(int vipType) {
        String content;
        switch (vipType) {
            case 2:
                content = activityContext.getString(R.string.pay_card_content_quarterly_vip);
                content = String.format(content, appName);
                break;
            case 3:
                content = activityContext.getString(R.string.pay_card_content_annual_vip);
                content = String.format(content, appName);
                break;
            default:
                content = activityContext.getString(R.string.pay_card_content_monthly_vip);
                content = String.format(content, appName);
                break;
        }
        return content;
    }

    /**
     * Refreshes the header first, then the card; only refreshCardView can start a price query.
     */
    private void refreshCardAndVip() {
        Log.d("NewPayActivity", "updateCardViewAndVip: ");
        refreshVipInfo();
        refreshCardView();
    }

    private void refreshVipInfo() {
        Log.d("NewPayActivity", "updateVip: ");
        // The login state and the VIP flag are reread on every call, so a refresh after login,
        // logout or purchase reflects the stored values.
        UserInfo userInfo = UserInfoStore.getUserInfo(activityContext);
        boolean isVip = VipManager.getInstance().isVip(activityContext);
        boolean googleLoginState = userInfo.getGoogleLoginStatus();
        if (googleLoginState) {
            String userName = userInfo.getDisplayName();
            if (TextUtils.isEmpty(userName)) {
                nicknameText.setVisibility(View.GONE);
            } else {
                nicknameText.setVisibility(View.VISIBLE);
                nicknameText.setText(userName);
            }
            headImage.setImageResource(R.drawable.head_login);
            if (isVip) {
                long expireTime = userInfo.getExpireTime();
                // A nonzero expire time is treated as seconds and multiplied by 1000 for
                // formatTime, so 1700000000 becomes 1700000000000 ms. Zero shows a dash
                // placeholder instead of a date.
                if (expireTime != 0) {
                    String status = activityContext.getString(R.string.expire_on_time);
                    String time = DialogUtils.formatTime("yyyy.MM.dd", expireTime * 1000);
                    statusText.setText(String.format(status, time));
                } else {
                    String status = activityContext.getString(R.string.expire_on_time);
                    statusText.setText(String.format(status, "----.--.--"));
                }
            } else {
                statusText.setText(R.string.status_no_vip);
            }
        } else {
            // When logged out, the nickname is hidden and the status line asks for Google login,
            // whatever the VIP state.
            nicknameText.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.head_not_login);
            statusText.setText(R.string.title_google_login);
        }

        // The VIP flag alone decides the gold crown and hides the pay button, regardless of login.
        // A non-VIP user with isSignOnceVip gets the silver crown instead.
        if (isVip) {
            vipSignImage.setVisibility(View.VISIBLE);
            vipSignImage.setImageResource(R.drawable.crown_gold);
            payButton.setVisibility(View.GONE);
        } else {
            boolean isSignOnceVip = userInfo.isSignOnceVip();
            if (isSignOnceVip) {
                vipSignImage.setVisibility(View.VISIBLE);
                vipSignImage.setImageResource(R.drawable.crown_silver);
            } else {
                vipSignImage.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.VISIBLE);
        }

        // The status text grows to 18 only when it stands alone. For example, a logged-out non-VIP
        // user without sign-once has both nickname and crown hidden and gets 18, while any visible
        // crown gives 14.
        if (nicknameText.getVisibility() == View.GONE && vipSignImage.getVisibility() == View.GONE) {
            statusText.setTextSize(18);
        } else {
            statusText.setTextSize(14);
        }
    }

    private void refreshCardView() {
        Log.d("NewPayActivity", "updateCardView: ");
        boolean isVip = VipManager.getInstance().isVip(activityContext);
        // VIP users see their plan card instead of the purchase plans, and no price query starts
        // from here for them.
        if (isVip) {
            vipLayout.setVisibility(View.VISIBLE);
            vipContentText.setText(getVipContent());
            payCardLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.GONE);
            payCardLayout.setVisibility(View.VISIBLE);
        }

        LogHelper.log("NewPayActivity", "updateCardView: mQuerySkuSuccess = "
                + querySkuSuccess);
        if (!isVip) {
            // Queries when no query has reported yet (null) or the last one failed. Passing false
            // shows a loading dialog and, on a failure with no cached prices, a notice.
            if (querySkuSuccess == null || !querySkuSuccess) {
                querySkuList(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that DialogUtils.isFastDoubleClick judges too close to the previous one.
        if (DialogUtils.isFastDoubleClick()) {
            return;
        }
        Object tag = v.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }
        int id = (int) tag;
        switch (id) {
            case 1:
                finish();
                break;
            case 2:
                // Records the pay entry position in PayState before toPay starts the billing flow.
                PayState.setPayPosition(5);
                toPay();
                break;
            case 3:
                showHintDialog();
                break;
            case headTag:
                // When logged in, this offers switch or logout. When logged out, it starts Google
                // login behind a loading dialog and refreshes the header and card only on success.
                boolean googleLoginStatus = UserInfoStore.getUserInfo(activityContext).getGoogleLoginStatus();
                Log.d("NewPayActivity", "googleLoginStatus = " + googleLoginStatus);
                if (googleLoginStatus) {
                    showSwitchAccountDialog();
                    EventTracker eventTracker = EventTracker.create();
                    eventTracker.reset().longKey1(119000).priKey2(2)
                            .intKey0().build(activityContext);
                } else {
                    loadingDialog = loadingDialogFactory.showProgress(activityContext,
                            activityContext.getString(R.string.logging_in),false,null);
                    DialogUtils.showDialog(loadingDialog);
                    AccountLoginManager.getInstance(activityContext)
                            .loginGoogleAccount(this, new BillingCallbackChain() {
                                @Override
                                public void onFailed() {
                                    // Login results go through ThreadPoolManager.postMain before
                                    // the dialog is dismissed or a toast is shown.
                                    ThreadPoolManager.postMain(this::handleLoginFailed);
                                }

                                private void handleLoginFailed() {
                                    DialogUtils.dismissDialog(loadingDialog);
                                    ToastUtil.showToast(activityContext,
                                            R.string.google_login_failed);
                                }

                                @Override
                                public void onSuccess() {
                                    ThreadPoolManager.postMain(this::handleLoginSuccess);
                                }

                                private void handleLoginSuccess() {
                                    DialogUtils.dismissDialog(loadingDialog);
                                    ToastUtil.showToast(activityContext,
                                            R.string.google_login_success);
                                    // The refresh may start a price query if the new account is
                                    // not VIP and prices have not loaded yet.
                                    refreshCardAndVip();
                                }
                            });
                    EventTracker eventTracker = EventTracker.create();
                    eventTracker.reset().longKey1(119000).priKey2(1)
                            .intKey0().build(activityContext);
                }
                break;
        }
    }

    private void showHintDialog() {
        // Builds a new dialog each call, held only by this local and the close lambda.
        Dialog hintDialog = new Dialog(activityContext, R.style.pop_custom_dialog_theme);
        View dialogView = ResourceUtil.inflateLayout(activityContext, R.layout.dialog_pay_hint);
        hintDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.iv_close)
                .setOnClickListener(v -> dismissHintDialog(hintDialog, v));
        DialogUtils.showDialog(hintDialog);
        EventTracker eventTracker = EventTracker.create();
        eventTracker.reset().longKey1(120000).priKey2(1)
                .intKey0().build(activityContext);
    }

    private static void dismissHintDialog(Dialog hintDialog, View v) {
        DialogUtils.dismissDialog(hintDialog);
    }

    /**
     * Offers three actions in one dialog: close only dismisses, switch account runs
     * logoutAndLogin, and logout clears the account at once. Each records its own tracker event.
     */
    private void showSwitchAccountDialog() {
        Dialog dialog = new Dialog(activityContext, R.style.pop_custom_dialog_theme);
        View view = ResourceUtil.inflateLayout(activityContext, R.layout.dialog_switch_account_or_logout);
        dialog.setContentView(view);
        view.findViewById(R.id.iv_close)
                .setOnClickListener(v -> dismissSwitchDialog(dialog, v));
        view.findViewById(R.id.rl_switch_account).setOnClickListener((v) -> onSwitchAccountClick(dialog, v));
        view.findViewById(R.id.btn_logout).setOnClickListener((v) -> onLogoutClick(dialog, v));
        DialogUtils.showDialog(dialog);
        EventTracker eventTracker = EventTracker.create();
        eventTracker.reset().longKey1(119000).priKey2(3)
                .intKey0().build(activityContext);
    }

    private static void dismissSwitchDialog(Dialog dialog, View v) {
        DialogUtils.dismissDialog(dialog);
    }

    /**
     * Dismisses the account dialog first, then shows the shared loading dialog while
     * logoutAndLogin runs.
     */
    private void onSwitchAccountClick(Dialog hintDialog, View v) {
        DialogUtils.dismissDialog(hintDialog);
        loadingDialog = loadingDialogFactory.showProgress(activityContext,
                activityContext.getString(R.string.logging_in),false,null);
        DialogUtils.showDialog(loadingDialog);
        AccountLoginManager.getInstance(activityContext).logoutAndLogin(this,
                new BillingCallbackChain() {
                    @Override
                    public void onFailed() {
                        ThreadPoolManager.postMain(this::handleLoginFailed);
                    }

                    private void handleLoginFailed() {
                        DialogUtils.dismissDialog(loadingDialog);
                        ToastUtil.showToast(activityContext,
                                R.string.google_login_failed);
                        // Unlike the first-login path, a failure here also refreshes the header
                        // and card.
                        refreshCardAndVip();
                    }

                    @Override
                    public void onSuccess() {
                        ThreadPoolManager.postMain(this::handleLoginSuccess);
                    }

                    private void handleLoginSuccess() {
                        DialogUtils.dismissDialog(loadingDialog);
                        ToastUtil.showToast(activityContext, R.string.google_login_success);
                        refreshCardAndVip();
                    }
                });
        EventTracker eventTracker = EventTracker.create();
        eventTracker.reset().longKey1(119000).priKey2(4)
                .intKey0().build(activityContext);
    }

    private void onLogoutClick(Dialog hintDialog, View v) {
        // Refreshes right after logout() returns and before the dialog closes, so the header is
        // redrawn from the stored state at that point.
        AccountLoginManager.getInstance(activityContext).logout();
        refreshCardAndVip();
        DialogUtils.dismissDialog(hintDialog);
        EventTracker eventTracker = EventTracker.create();
        eventTracker.reset().longKey1(119000).priKey2(5)
                .intKey0().build(activityContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the request code and data to GoogleLoginUtil, so it sees every result delivered
        // to this activity.
        GoogleLoginUtil.getInstance(activityContext)
                .onActivityResult(requestCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries quietly (true) only after a failed query, with no loading dialog or failure
        // notice; a success still enables pay and fills the prices.
        if (querySkuSuccess != null && !querySkuSuccess) {
            querySkuList(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Passing false shows a loading dialog unless one is already showing, and on a failure without
     * cached prices it shows a notice. Passing true retries without either.
     */
    private void querySkuList(boolean registerListener) {
        Log.d("NewPayActivity", "querySkuList: ");
        if (!registerListener && (loadingDialog == null || !loadingDialog.isShowing())) {
            // The callback handed to showProgress dismisses the dialog and finishes the activity.
            loadingDialog = loadingDialogFactory.showProgress(this,
                    activityContext.getString(R.string.price_drawing), false, () -> dismissLoadingAndFinish());
        }
        BillingManager billingManager = BillingManager.getInstance();
        // Asks for the SKU ids currently listed by SkuManager; onSkuResult and onError both end by
        // dismissing the loading dialog.
        billingManager.querySkuListAsync(payManager.getCurrentSkus(), new ResultCallback<Void>() {
            @Override
            public void onSkuResult(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                Log.d("NewPayActivity", "onSkuDetailsResponse: " + BillingConnector.describeResponse(billingResult));
                // A result that arrives after the activity has started finishing is dropped,
                // leaving querySkuSuccess and the views unchanged.
                if (isFinishing()) {
                    return;
                }
                // On a failed query, fall back to the sku details already held by the manager
                if (BillingConnector.isOkCode(responseCode)
                        || !(skuDetailsList = payManager.getSkuDetails()).isEmpty()) {
                    // The condition short-circuits. With an OK code the callback's list is used;
                    // otherwise skuDetailsList is replaced by the manager's list, and only a
                    // non-empty one counts as success.
                    querySkuSuccess = true;
                    setPayEnabled(true);
                    // Each plan that is found gets its price string cached under pay_config, so
                    // loadCachedPrices can show it after a later failure. A plan that is not found
                    // leaves its details null and its price text unchanged.
                    monthSkuDetails = payManager.findMonthDetails(skuDetailsList);
                    if (monthSkuDetails != null) {
                        String price = monthSkuDetails.d();
                        SharedPrefs.putString3(activityContext, "pay_config", "price_month", price);
                        monthPriceText.setText(price);
                    }
                    quarterSkuDetails = payManager.findQuarterDetails(skuDetailsList);
                    if (quarterSkuDetails != null) {
                        String price = quarterSkuDetails.d();
                        SharedPrefs.putString3(activityContext, "pay_config", "price_quarter", price);
                        quarterPriceText.setText(price);
                    }

                    annualSkuDetails = payManager.findYearDetails(skuDetailsList);
                    if (annualSkuDetails != null) {
                        String price = annualSkuDetails.d();
                        SharedPrefs.putString3(activityContext, "pay_config", "price_year", price);
                        annualPriceText.setText(price);
                    }

                    // Passes all three details, null ones included, to fill the struck-through,
                    // per-month and discount views.
                    PayUiUtil.fillPriceViews(activityContext,
                            monthSkuDetails, quarterSkuDetails, annualSkuDetails,
                            quarterOriginPriceText, quarterMonthPriceText, quarterDiscountText,
                            annualOriginPriceText, annualMonthPriceText, annualDiscountText);

                    DialogUtils.dismissDialog(loadingDialog);
                } else {
                    // Falls back to the stored price strings. Pay is enabled if any of them was
                    // shown, and the notice appears only for a query that is not quiet and has no
                    // cache.
                    boolean success = loadCachedPrices();
                    setPayEnabled(success);
                    if (!success && !registerListener) {
                        showQuerySkuFailDialog(responseCode);
                    }
                    // Set to false even when cached prices enabled pay, so onResume keeps retrying
                    // the live query.
                    querySkuSuccess = false;
                    DialogUtils.dismissDialog(loadingDialog);
                }
            }

            @Override
            public void onError(@NonNull BillingResult billingResult) {
                // Uses the same cache fallback as a failed onSkuResult, except that
                // querySkuSuccess is not changed.
                boolean success = loadCachedPrices();
                setPayEnabled(success);
                if (!success && !registerListener) {
                    showQuerySkuFailDialog(billingResult.getResponseCode());
                }
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }

    private void dismissLoadingAndFinish() {
        DialogUtils.dismissDialog(loadingDialog);
        finish();
    }

    private void setPayEnabled(boolean success) {
        payButton.setEnabled(success);
    }

    /**
     * Replaces any earlier failure notice. Response code 3 gets the payment-check message and any
     * other code gets the network message; both buttons only dismiss.
     */
    private void showQuerySkuFailDialog(int responseCode) {
        if (hintDialog != null) {
            DialogUtils.dismissDialog(hintDialog);
        }
        String content;
        if (responseCode == 3) {
            content = activityContext.getString(R.string.query_sku_fail_hint_check_payment);
        } else {
            content = activityContext.getString(R.string.query_sku_fail_hint_check_network);
        }
        NoticeDialogUtil.DialogBuilder dialogBuilder = new NoticeDialogUtil.DialogBuilder()
                .setTitle(activityContext.getString(R.string.hint))
                .setContent(content)
                .setHideLeftButton(true)
                .setRightText(activityContext.getString(R.string.query_sku_fail_hint_check_btn_i_know))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                    }
                });
        hintDialog = dialogBuilder.create(activityContext);
        // create may return null, and in that case nothing is shown.
        if (hintDialog != null) {
            hintDialog.setCancelable(true);
            DialogUtils.showDialog(hintDialog);
        }
    }

    // Shows the prices cached by the last successful query; returns whether any was shown
    private boolean loadCachedPrices() {
        String cache = SharedPrefs.getString(activityContext, "pay_config", "price_month", "");
        boolean updateSuccess = false;
        // A month string containing a line break rejects the whole cache and returns false, even
        // if quarter or year strings are stored.
        if (cache.contains("\n")) {
            return false;
        }
        if (!TextUtils.isEmpty(cache)) {
            monthPriceText.setText(cache);
            updateSuccess = true;
        }

        cache = SharedPrefs.getString(activityContext, "pay_config", "price_quarter", "");
        // Showing a cached quarter or year price also hides its discount label. For example, if
        // only price_year is stored, the month and quarter texts stay as they were, the year text
        // is set, and the result is true.
        if (!TextUtils.isEmpty(cache)) {
            quarterPriceText.setText(cache);
            quarterDiscountText.setVisibility(View.GONE);
            updateSuccess = true;
        }

        cache = SharedPrefs.getString(activityContext, "pay_config", "price_year", "");
        if (!TextUtils.isEmpty(cache)) {
            annualPriceText.setText(cache);
            annualDiscountText.setVisibility(View.GONE);
            updateSuccess = true;
        }
        return updateSuccess;
    }

    /**
     * Maps selectedPlan to a pay_type label and the details from the last query: 2 is quarterly, 3
     * is annual and anything else is monthly. The analytics event is sent after launchBilling
     * returns, even when the details were null and only a toast was shown.
     */
    private void toPay() {
        Log.d("NewPayActivity", "toPay: ");
        SkuDetails skuDetails;
        String type;
        switch (selectedPlan) {
            case quarterPlanType:
                type = "quarterly";
                skuDetails = quarterSkuDetails;
                break;
            case annualPlanType:
                type = "annual";
                skuDetails = annualSkuDetails;
                break;
            default:
                type = "monthly";
                skuDetails = monthSkuDetails;
                break;
        }
        launchBilling(skuDetails);
        Map<String, Object> params = new HashMap<>(1);
        params.put("pay_type", type);
        Analytics.trackEvent(activityContext,"click_get_vip_now",params);
    }


    private void launchBilling(SkuDetails skuDetails) {
        Log.d("NewPayActivity", "launchBilling: ");
        LogHelper.log("NewPayActivity", "launchBilling: skuDetails = " + skuDetails);
        // Null details mean no query has found this plan; the method then shows a failure toast
        // and starts no flow.
        if (skuDetails == null) {
            ToastUtil.showToast(activityContext, R.string.launch_billing_fail_hint);
            return;
        }

        BillingManager billingManager = BillingManager.getInstance();
        billingManager.launchBillingFlowAsync(this, skuDetails, new ResultCallback<BillingResult>() {
            @Override
            public void onPurchaseResult(@NonNull BillingResult billingResult, Purchase purchase) {
                Log.d("NewPayActivity", "onPayFinish:");
                LogHelper.log("NewPayActivity", "onPayFinish: purchase = " + purchase);
                // Written on every purchase result, successful or not, before the null check.
                SharedPrefs.putInt2(activityContext, "free_vip_sp", "user_no_use", 100);
                // With no purchase, code 4 triggers a new price query with its dialogs. Every null
                // case records a failure against the launched details.
                if (purchase == null) {
                    if (billingResult.getResponseCode() == 4) {
                        querySkuList(false);
                    }
                    PayStatistics.recordPayFailure(activityContext, skuDetails);
                    return;
                }
                // The saved token type comes from SkuManager.getSkuType for purchase.b(). Success
                // statistics are recorded only when purchase.b() equals skuDetails.a(), while the
                // first-pay record and the refresh run for any purchase.
                String purchaseSkuId = purchase.b();
                UserInfoStore.savePurchaseToken(activityContext,
                        SkuManager.getInstance().getSkuType(purchaseSkuId));
                if (TextUtils.equals(purchaseSkuId, skuDetails.a())) {
                    PayStatistics.recordPaySuccess(activityContext, skuDetails);
                    PayStatistics.reportPurchaseEvent(activityContext, purchase, skuDetails);
                }
                PayStatistics.recordFirstPay(activityContext, skuDetails);
                // Refreshes before the login step so the header and card show the new VIP state.
                // The activity finishes only when loginIfNeeded reports success.
                refreshCardAndVip();
                LoginDialogUtil.loginIfNeeded(NewPayActivity.this, purchase, 2, new BillingCallbackChain() {
                    @Override
                    public void onSuccess() {
                        NewPayActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(@NonNull BillingResult billingResult) {
                ToastUtil.showToast(activityContext, R.string.launch_billing_fail_hint);
            }
        });
    }

    /**
     * Wires each row to selectPlan with that row's own content and price views; these rows do not
     * go through onClick.
     */
    private void setupPlanSelectors() {
        bindPlanClick(monthPlanTag, monthLayout, monthContentText, monthPriceText);
        bindPlanClick(quarterPlanTag, quarterLayout, quarterContentText, quarterPriceText);
        bindPlanClick(annualPlanTag, annualLayout, annualContentText, annualPriceText);
    }

    private void bindPlanClick(int planTag, View planRootView, View planContentView, View planPriceView) {
        planRootView.setOnClickListener(v ->
                selectPlan(planTag, planRootView, planContentView, planPriceView, v));
    }

    // The selected plan's views are disabled so they render in the highlighted state
    private void selectPlan(int clickedTag, View planRootView, View planContentView, View planPriceView, View clickedView) {
        // Each of the nine views is enabled unless it belongs to the clicked plan. For example,
        // tapping the quarter row disables the quarter row, content and price, and re-enables the
        // month and annual ones.
        selectedPlan = clickedTag;

        monthLayout.setEnabled(monthLayout != planRootView);
        quarterLayout.setEnabled(quarterLayout != planRootView);
        annualLayout.setEnabled(annualLayout != planRootView);

        monthContentText.setEnabled(monthContentText != planContentView);
        quarterContentText.setEnabled(quarterContentText != planContentView);
        annualContentText.setEnabled(annualContentText != planContentView);

        monthPriceText.setEnabled(monthPriceText != planPriceView);
        quarterPriceText.setEnabled(quarterPriceText != planPriceView);
        annualPriceText.setEnabled(annualPriceText != planPriceView);
    }

    /**
     * AbTestHelper.shouldUseBc1 decides whether the intent opens NewPayActivityBC1 or this class,
     * so callers get the variant by building their intent here.
     */
    public static Intent createIntent(Context context) {
        if (AbTestHelper.shouldUseBc1(context)) {
            return new Intent(context, com.galtenor.kxqp.ui.NewPayActivityBC1.class);
        } else {
            return new Intent(context, com.galtenor.kxqp.ui.NewPayActivity.class);
        }
    }
}
