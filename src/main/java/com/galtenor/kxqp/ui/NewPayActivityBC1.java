/*
 * Shows the subscription page: the signed-in account and VIP status at the top and, for non-VIP
 * users, a card of monthly, quarterly and annual plans. Plan prices come from an asynchronous
 * billing query, with prices cached in the pay_config preferences as the fallback. onCreate builds
 * the views, and updateCardViewAndVip redraws the account area and starts a price query while none
 * has succeeded; it is also the refresh point after login, logout and purchase. Tapping a plan
 * sets selectedPlan, and the pay button turns that into a billing launch whose result records the
 * purchase and may run a login step before the page closes. Feature items open a hint dialog and
 * show a red point until first tapped.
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

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e;
import com.android.billingclient.api.j;
import com.ads.callback.BillingCallbackChain;
import com.app.main.Analytics;
import com.app.core.main.EventTracker;
import com.app.main.LoadingDialog;
import com.app.main.NoticeDialogUtil;
import com.app.core.main.SharedPrefs;
import com.app.main.ToastUtil;
import com.app.main.user.UserInfoStore;
import com.app.core.main.vip.VipManager;
import com.app.core.res.AppResources;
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
import com.galtenor.kxqp.util.LogHelper;
import com.galtenor.kxqp.util.LoginDialogUtil;
import com.galtenor.kxqp.util.PayState;
import com.galtenor.kxqp.util.PayStatistics;
import com.galtenor.kxqp.util.PayUiUtil;
import com.galtenor.kxqp.util.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPayActivityBC1 extends BaseFragmentActivity {
    /**
     * Set to this activity in onCreate before any view setup; it is package-private so the login
     * callback classes can read it for their toasts.
     */
    Context context;
    /**
     * 计划月付
     */
    private final int PLAN_MONTH = 1;
    /**
     * 计划季付
     */
    private final int PLAN_QUARTER = 2;
    /**
     * 计划年付
     */
    private final int PLAN_ANNUAL = 3;
    /**
     * 计划4
     */
    private final int PLAN_CUSTOM_4 = 4;

    /**
     * 功能一
     */
    private final int FUNCTION_FIRST = 1;
    /**
     * 功能二
     */
    private final int FUNCTION_SECOND = 2;
    /**
     * 功能三
     */
    private final int FUNCTION_THIRD = 3;
    /**
     * 提示弹窗
     */
    private Dialog payHintDialog;
    /**
     * 应用名
     */
    private String appName;
    /**
     * 用户头像
     */
    private ImageView headView;
    /**
     * 昵称
     */
    private TextView nicknameView;
    /**
     * 普通用户显示未开通会员，vip用户显示到期时间
     */
    private TextView statusView;
    /**
     * 皇冠
     */
    private ImageView vipSignView;
    /**
     * vip已开通的布局
     */
    private View vipRootView;
    /**
     * vip已开通的文字
     */
    private TextView vipContentView;
    /**
     * 支付卡片
     */
    private View payCardView;
    /**
     * 计划一：月付
     */
    private View monthPayView;
    /**
     * 计划一：月付文字
     */
    private TextView monthContentView;
    /**
     * 计划一：月付金额
     */
    private TextView monthPriceView;
    /**
     * 计划二：季付
     */
    private View quarterPayView;
    /**
     * 计划二：季付文字
     */
    private TextView quarterContentView;
    /**
     * 计划二：季付金额
     */
    private TextView quarterPriceView;
    /**
     * 计划二：季付原价
     */
    private TextView quarterOriginPriceView;
    /**
     * 计划二：季付折合月费
     */
    private TextView quarterMonthPriceView;
    /**
     * 计划二：季付折扣
     */
    private TextView quarterDiscountView;
    /**
     * 计划三：年付
     */
    private View annualPayView;
    /**
     * 计划三：年付文字
     */
    private TextView annualContentView;
    /**
     * 计划三：年付金额
     */
    private TextView annualPriceView;
    /**
     * 计划三：年付原价
     */
    private TextView annualOriginPriceView;
    /**
     * 计划三：年付折合月费
     */
    private TextView annualMonthPriceView;
    /**
     * 计划三：年付折扣
     */
    private TextView annualDiscountView;

    /**
     * 订阅按钮
     */
    private View payButton;
    /**
     * 月订阅SkuDetails
     */
    private j monthSkuDetails;
    /**
     * 季订阅SkuDetails
     */
    private j quarterSkuDetails;
    /**
     * 年订阅SkuDetails
     */
    private j annualSkuDetails;
    /**
     * Assigned from SkuManager.getInstance() in onCreate; it supplies the SKU ids to query, the
     * fallback detail list and the per-plan lookups, while the query and the launch themselves go
     * through BillingManager.
     */
    private SkuManager billingManager;
    private LoadingDialog loadingDialogFactory;
    /**
     * One slot shared by the price-loading dialog and the login dialogs. The login callbacks
     * dismiss whatever it holds, and querySkuList creates no new dialog while the current one is
     * showing, so a price query started during login ends by dismissing the login dialog.
     */
    Dialog loadingDialog;
    /**
     * Three states: null before any price result, true after a usable result, false after a failed
     * one with no fallback list. updateCardView re-queries on null or false with a loading dialog,
     * while onResume re-queries silently only on false, so a query still pending from onCreate is
     * not started a second time on resume.
     */
    private Boolean querySkuSuccess;
    /**
     * 当前选中的方案
     */
    private int selectedPlan = PLAN_MONTH;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come first, because initViews and every helper read context, and the callbacks
        // read it through the activity.
        context = this;
        setContentView(AppResources.LayoutIds.activity_new_pay_bc1);

        // Both singletons are fetched before initViews because initViews ends in
        // updateCardViewAndVip, which can call querySkuList straight away, and querySkuList uses
        // both.
        billingManager = SkuManager.getInstance();
        loadingDialogFactory = LoadingDialog.getInstance();

        initViews();

        EventTracker.create().reset().priKey1(128000).priKey2(PayState.getPayScene()).priKey3(1).intKey0().build(context);
    }

    private void initViews() {
        TextView titleView = findViewById(AppResources.ViewIds.tv_title);
        titleView.setText(AppResources.StringIds.pay_nav_top_tv);
        View titleRootView = findViewById(AppResources.ViewIds.rl_title_root);
        int titleRootColor = Color.parseColor("#292C44");
        titleRootView.setBackgroundColor(titleRootColor);
        setTitleBarColor(titleRootColor);
        View titleBackView = findViewById(AppResources.ViewIds.iv_back);
        // onClick switches on these integer tags: 1 back, 2 pay, 3 question hint, 4 avatar.
        titleBackView.setTag(1);
        titleBackView.setOnClickListener(this);
        payButton = findViewById(AppResources.ViewIds.btn_pay);
        payButton.setTag(2);
        payButton.setOnClickListener(this);
        // The button stays disabled until a price query succeeds or cached prices are shown
        // through setPayButtonEnabled.
        payButton.setEnabled(false);
        View rightBtnView = findViewById(AppResources.ViewIds.iv_question);
        rightBtnView.setTag(3);
        rightBtnView.setOnClickListener(this);

        headView = findViewById(AppResources.ViewIds.iv_head);
        headView.setTag(4);
        headView.setOnClickListener(this);
        nicknameView = findViewById(AppResources.ViewIds.tv_nickname);
        statusView = findViewById(AppResources.ViewIds.tv_status);
        vipSignView = findViewById(AppResources.ViewIds.iv_vip_sign);

        payCardView = findViewById(AppResources.ViewIds.ll_pay_card);
        // appName is read before getVipContent runs three lines down, because getVipContentByPlan
        // formats it into the text; if this line moved below, the format would receive null.
        appName = context.getString(AppResources.StringIds.app_name);
        vipRootView = findViewById(AppResources.ViewIds.rl_vip);
        vipContentView = findViewById(AppResources.ViewIds.tv_vip_content);
        vipContentView.setText(getVipContent());

        monthPayView = findViewById(AppResources.ViewIds.ll_month_pay);
        monthContentView = findViewById(AppResources.ViewIds.tv_content_month);
        monthPriceView = findViewById(AppResources.ViewIds.tv_price_month);
        // Month starts disabled to match the default selectedPlan, because selectPlan marks the
        // chosen row by disabling it and enabling the others.
        monthPayView.setEnabled(false);

        quarterPayView = findViewById(AppResources.ViewIds.ll_quarter_pay);
        quarterContentView = findViewById(AppResources.ViewIds.tv_content_quarter);
        quarterPriceView = findViewById(AppResources.ViewIds.tv_price_quarter);
        quarterOriginPriceView = findViewById(AppResources.ViewIds.tv_price_quarter_origin);
        // The origin, per-month and discount views start hidden; PayUiUtil.fillPriceViews receives
        // them once price details arrive, and loadCachedPrices hides the discount views again on
        // the cache path.
        quarterOriginPriceView.setVisibility(View.GONE);
        // setFlags replaces all of the paint's flags with the strike-through flag rather than
        // adding it.
        quarterOriginPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        quarterMonthPriceView = findViewById(AppResources.ViewIds.tv_price_quarter_month);
        quarterMonthPriceView.setVisibility(View.GONE);
        quarterDiscountView = findViewById(AppResources.ViewIds.tv_quarter_discount);
        quarterDiscountView.setVisibility(View.GONE);

        annualPayView = findViewById(AppResources.ViewIds.ll_annual_pay);
        annualContentView = findViewById(AppResources.ViewIds.tv_content_annual);
        annualPriceView = findViewById(AppResources.ViewIds.tv_price_annual);
        annualOriginPriceView = findViewById(AppResources.ViewIds.tv_price_annual_origin);
        annualOriginPriceView.setVisibility(View.GONE);
        annualOriginPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        annualMonthPriceView = findViewById(AppResources.ViewIds.tv_price_annual_month);
        annualMonthPriceView.setVisibility(View.GONE);
        annualDiscountView = findViewById(AppResources.ViewIds.tv_annual_discount);
        annualDiscountView.setVisibility(View.GONE);

        View function0PointView = findViewById(AppResources.ViewIds.iv_point0);
        View function1PointView = findViewById(AppResources.ViewIds.iv_point1);
        View function2PointView = findViewById(AppResources.ViewIds.iv_point2);
        View function3PointView = findViewById(AppResources.ViewIds.iv_point3);
        View function0View = findViewById(AppResources.ViewIds.rl_function0);
        View function1View = findViewById(AppResources.ViewIds.rl_function1);
        View function2View = findViewById(AppResources.ViewIds.rl_function2);
        View function3View = findViewById(AppResources.ViewIds.rl_function3);
        // Each call hides the item's red point if its pay_config flag is already set, and wires a
        // tap to the hint dialog.
        bindFunctionItem(function0View, function0PointView, 0);
        bindFunctionItem(function1View, function1PointView, 1);
        bindFunctionItem(function2View, function2PointView, 2);
        bindFunctionItem(function3View, function3PointView, 3);
        PayUiUtil.applyPayActivityOffStyle(context, quarterDiscountView, annualDiscountView);

        setupPlanClicks();

        // This runs last so every view it touches has been found; for a non-VIP user this is also
        // where the first price query starts.
        updateCardViewAndVip();

        FirebaseAnalyticsUtil.logEvent(context, "enter_personal_center");
    }

    public String getVipContent() {
        int vipType = UserInfoStore.getVipType(context);
        // The stored VIP type is passed straight to getVipContentByPlan as a plan number, so any
        // value other than 2 or 3 yields the monthly text.
        return getVipContentByPlan(vipType);
    }

    public String getVipContentByPlan(int plan) {
        String vipContent;
        // Plans are 1 month, 2 quarter and 3 annual; anything else, such as 0 or 4, takes the
        // monthly template, and every template is formatted with appName.
        switch (plan) {
            case PLAN_QUARTER:
                vipContent = String.format(context.getString(AppResources.StringIds.pay_card_content_quarterly_vip), appName);
                break;
            case PLAN_ANNUAL:
                vipContent = String.format(context.getString(AppResources.StringIds.pay_card_content_annual_vip), appName);
                break;
            case PLAN_MONTH:
            default:
                vipContent = String.format(context.getString(AppResources.StringIds.pay_card_content_monthly_vip), appName);
                break;
        }
        return vipContent;
    }

    /**
     * 更新卡片显示和vip信息
     */
    final void updateCardViewAndVip() {
        // Called from initViews, from logout, from both login callbacks and after a purchase; it
        // reads login and VIP state fresh on each call.
        Log.d("NewPayActivity", "updateCardViewAndVip: ");
        updateVip();
        updateCardView();
    }

    /**
     * 更新VIP信息，头像、昵称、状态、皇冠、支付按钮
     */
    private void updateVip() {
        Log.d("NewPayActivity", "updateVip: ");
        // Login state comes from the stored user info and VIP state from VipManager, each read
        // separately, so a signed-out VIP user still gets the gold crown and a hidden pay button
        // below.
        UserInfo userInfo = UserInfoStore.getUserInfo(context);
        boolean vip = VipManager.getInstance().isVip(context);
        if (userInfo.getGoogleLoginStatus()) {
            String displayName = userInfo.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                nicknameView.setVisibility(View.GONE);
            } else {
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText(displayName);
            }
            int drawableId = AppResources.DrawableIds.head_login;
            headView.setImageResource(drawableId);
            if (vip) {
                long expireTime = userInfo.getExpireTime();
                // A zero expiry shows a placeholder date instead of a formatted date. Any other
                // value is multiplied by 1000 before formatDate, so 1,700,000,000 is passed as
                // 1,700,000,000,000; expireTime is a long, so the product is computed in long
                // arithmetic.
                if (expireTime != 0) {
                    String date = DialogUtils.formatDate("yyyy.MM.dd", expireTime * 1000);
                    statusView.setText(String.format(context.getString(AppResources.StringIds.expire_on_time),
                            date));
                } else {
                    // 时间戳为0时不显示日期
                    statusView.setText(String.format(context.getString(AppResources.StringIds.expire_on_time),
                            "----.--.--"));
                }
            } else {
                statusView.setText(AppResources.StringIds.status_no_vip);
            }
        } else {
            nicknameView.setVisibility(View.GONE);
            headView.setImageResource(AppResources.DrawableIds.head_not_login);
            statusView.setText(AppResources.StringIds.title_google_login);
        }
        // This block runs for signed-in and signed-out users alike. A VIP gets the gold crown and
        // no pay button. A non-VIP gets the silver crown if isSignOnceVip, otherwise no crown, and
        // always sees the pay button.
        if (vip) {
            vipSignView.setVisibility(View.VISIBLE);
            vipSignView.setImageResource(AppResources.DrawableIds.crown_gold);
            payButton.setVisibility(View.GONE);
        } else {
            if (userInfo.isSignOnceVip()) {
                vipSignView.setVisibility(View.VISIBLE);
                vipSignView.setImageResource(AppResources.DrawableIds.crown_silver);
            } else {
                vipSignView.setVisibility(View.GONE);
            }
            payButton.setVisibility(View.VISIBLE);
        }
        // The status text grows to 18 only when it stands alone with both nickname and crown
        // hidden. For example, a signed-out non-VIP without isSignOnceVip gets 18, and a signed-in
        // user with a display name gets 14.
        if (nicknameView.getVisibility() == View.GONE && vipSignView.getVisibility() == View.GONE) {
            statusView.setTextSize(18);
        } else {
            statusView.setTextSize(14);
        }
    }

    /**
     * 更新卡片布局，显示卡片或vip布局
     */
    private void updateCardView() {
        Log.d("NewPayActivity", "updateCardView: ");
        boolean vip = VipManager.getInstance().isVip(context);
        // VIP users see the VIP block with its text rebuilt from the stored VIP type, and everyone
        // else sees the plan card.
        if (vip) {
            vipRootView.setVisibility(View.VISIBLE);
            vipContentView.setText(getVipContent());
            payCardView.setVisibility(View.GONE);
        } else {
            vipRootView.setVisibility(View.GONE);
            payCardView.setVisibility(View.VISIBLE);
        }
        LogHelper.Logger.debug("NewPayActivity", "updateCardView: mQuerySkuSuccess = " + querySkuSuccess);
        if (!vip) {
            // Only non-VIP users need prices. A result of null or false starts a non-silent query,
            // so the loading dialog and, when nothing is cached, the failure dialog can appear;
            // once a query has succeeded, none is started from here.
            if (querySkuSuccess == null || !querySkuSuccess) {
                querySkuList(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before the tag is even read.
        if (DialogUtils.isFastClick()) {
            return;
        }
        Object tag = v.getTag();
        // Only views given an integer tag in initViews are handled here; the plan rows and feature
        // items have their own listeners.
        if (!(tag instanceof Integer)) {
            return;
        }
        int callPosition = (Integer) tag;

        switch (callPosition) {
            case 1:
                finish();
                break;
            case 2:
                PayState.setPayPosition(5);
                toPay();
                break;
            case 3:
                showPayHintDialog();
                break;
            case 4:

                // When signed out, a loading dialog is stored in loadingDialog and a Google login
                // starts, and LoginFromPayCallback later dismisses that dialog. When signed in,
                // the switch-account-or-logout dialog opens instead.
                boolean googleLoginStatus = UserInfoStore.getUserInfo(context).getGoogleLoginStatus();
                Log.d("NewPayActivity", "googleLoginStatus = " + googleLoginStatus);
                if (!googleLoginStatus) {
                    loadingDialog = loadingDialogFactory.showProgress(context, context.getString(AppResources.StringIds.logging_in), false, null);
                    DialogUtils.showDialog(loadingDialog);
                    AccountLoginManager.getInstance(context).loginGoogleAccount(this, new LoginFromPayCallback(this));
                    EventTracker.create().reset().priKey1(119000).priKey2(1).intKey0().build(context);
                } else {
                    showSwitchAccountDialog();
                    EventTracker.create().reset().priKey1(119000).priKey2(2).intKey0().build(context);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示支付提示弹框
     */
    private void showPayHintDialog() {
        // A fresh dialog is built on every tap, and only its close button is wired.
        Dialog dialog = new Dialog(context, AppResources.StyleIds.pop_custom_dialog_theme);
        View viewCreate = ResourceUtil.inflateLayout(context, AppResources.LayoutIds.dialog_pay_hint);
        dialog.setContentView(viewCreate);
        viewCreate.findViewById(AppResources.ViewIds.iv_close).setOnClickListener((v) -> {
            DialogUtils.dismissDialog(dialog);
        });
        DialogUtils.showDialog(dialog);
        EventTracker.create().reset().priKey1(120000).priKey2(1).intKey0().build(context);
    }

    /**
     * 显示切换账号弹框
     */
    private void showSwitchAccountDialog() {
        Dialog dialog = new Dialog(context, AppResources.StyleIds.pop_custom_dialog_theme);
        View viewCreate = ResourceUtil.inflateLayout(context, AppResources.LayoutIds.dialog_switch_account_or_logout);
        dialog.setContentView(viewCreate);
        viewCreate.findViewById(AppResources.ViewIds.iv_close).setOnClickListener((v) -> {
            DialogUtils.dismissDialog(dialog);
        });
        // Switching first closes this dialog and then shows the loading dialog in the shared
        // loadingDialog field, where SwitchAccountLoginCallback dismisses it whichever way the
        // login ends.
        viewCreate.findViewById(AppResources.ViewIds.rl_switch_account).setOnClickListener((v) -> {
            DialogUtils.dismissDialog(dialog);
            loadingDialog = loadingDialogFactory.showProgress(context, context.getString(AppResources.StringIds.logging_in), false, null);
            DialogUtils.showDialog(loadingDialog);
            AccountLoginManager.getInstance(context).logoutAndLogin(this, new SwitchAccountLoginCallback(this));
            EventTracker.create().reset().priKey1(119000).priKey2(4).intKey0().build(context);
        });
        viewCreate.findViewById(AppResources.ViewIds.btn_logout).setOnClickListener((v) -> {
            // Logout refreshes the account and VIP views before the dialog closes; for a non-VIP
            // user whose prices never loaded, that refresh also starts a new price query.
            AccountLoginManager.getInstance(context).logout();
            updateCardViewAndVip();
            DialogUtils.dismissDialog(dialog);
            EventTracker.create().reset().priKey1(119000).priKey2(5).intKey0().build(context);
        });
        DialogUtils.showDialog(dialog);
        EventTracker.create().reset().priKey1(119000).priKey2(3).intKey0().build(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and data are forwarded to GoogleLoginUtil; the result code is not
        // passed on.
        GoogleLoginUtil.getInstance(context).onActivityResult(requestCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This retries only after an explicit failure and runs silently, so neither a loading nor
        // a failure dialog appears, for example when the user comes back to the page after a
        // failed query.
        if (querySkuSuccess != null && !querySkuSuccess) {
            querySkuList(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 查询订阅列表
     */
    private void querySkuList(boolean silent) {
        Log.d("NewPayActivity", "querySkuList: ");
        // A silent query shows nothing. A visible one shows the loading dialog unless one is
        // already showing, and that dialog's callback closes the page through
        // dismissLoadingAndFinish.
        if (!silent) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = loadingDialogFactory.showProgress(context, context.getString(AppResources.StringIds.price_drawing), false, () -> dismissLoadingAndFinish());
            }
        }

        // The SKU ids come from SkuManager, and the result arrives in one of the two callbacks
        // below; each path past the isFinishing check dismisses loadingDialog.
        BillingManager.getInstance().querySkuListAsync(billingManager.getCurrentSkus(), new ResultCallback<Void>() {
            @Override
            public void onSkuResult(@NonNull e result, List<j> skuDetailsList) {
                int code = result.a();
                Log.d("NewPayActivity", "onSkuDetailsResponse: " + BillingConnector.describeResponse(result));
                // Results that arrive after the page has started finishing are dropped, so no view
                // or preference is touched.
                if (isFinishing()) {
                    return;
                }
                // On a failing code, the detail list SkuManager already holds is used instead; if
                // that list has entries, processing continues below as a success using it.
                if (!BillingConnector.isOkCode(code)) {
                    skuDetailsList = billingManager.getSkuDetails();
                    // With no details at all, any cached price strings are shown. The pay button
                    // is enabled only if some cache exists, and the failure dialog appears only
                    // for a non-silent query with nothing cached.
                    if (skuDetailsList.isEmpty()) {
                        // 设置默认的，如果有的话
                        boolean hasCache = loadCachedPrices();
                        //若没有查询价格成功，禁止点击
                        setPayButtonEnabled(hasCache);
                        if (!hasCache && !silent) {
                            showQuerySkuFailDialog(code);
                        }
                        // Recording the failure lets onResume retry silently later.
                        querySkuSuccess = false;
                        DialogUtils.dismissDialog(loadingDialog);
                        return;
                    }
                }
                // Reached with an OK code or a non-empty fallback list; setting true stops
                // updateCardView from querying again.
                querySkuSuccess = true;

                setPayButtonEnabled(true);
                // For each plan found in the list, the string from d() is saved under pay_config
                // (price_month, price_quarter, price_year) and shown; loadCachedPrices reads these
                // same keys back. A plan that is not found leaves its field null and its price
                // view unchanged.
                monthSkuDetails = billingManager.findMonthDetails(skuDetailsList);
                if (monthSkuDetails != null) {
                    String price = monthSkuDetails.d();
                    SharedPrefs.putString3(context, "pay_config", "price_month", price);
                    monthPriceView.setText(price);
                }

                quarterSkuDetails = billingManager.findQuarterDetails(skuDetailsList);
                if (quarterSkuDetails != null) {
                    String price = quarterSkuDetails.d();
                    SharedPrefs.putString3(context, "pay_config", "price_quarter", price);
                    quarterPriceView.setText(price);
                }

                annualSkuDetails = billingManager.findYearDetails(skuDetailsList);
                if (annualSkuDetails != null) {
                    String price = annualSkuDetails.d();
                    SharedPrefs.putString3(context, "pay_config", "price_year", price);
                    annualPriceView.setText(price);
                }

                // The origin, per-month and discount views are filled from all three skuDetails
                // fields, any of which may be null at this point.
                PayUiUtil.fillPriceViews(
                        context,
                        monthSkuDetails,
                        quarterSkuDetails,
                        annualSkuDetails,
                        quarterOriginPriceView,
                        quarterMonthPriceView,
                        quarterDiscountView,
                        annualOriginPriceView,
                        annualMonthPriceView,
                        annualDiscountView
                );
                DialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onError(@NonNull e result) {
                // onError falls back to the cache in the same way as an empty failure result but
                // leaves querySkuSuccess unchanged; after an error on the first query the field is
                // still null, so onResume does not retry.
                boolean hasCache = loadCachedPrices();
                setPayButtonEnabled(hasCache);//若没有查询价格成功，禁止点击
                if (!hasCache && !silent) {
                    showQuerySkuFailDialog(result.a());
                }
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }

    //价格加载弹窗的回调：关闭loading弹窗并且结束充值页面。
    private void dismissLoadingAndFinish() {
        DialogUtils.dismissDialog(loadingDialog);
        finish();
    }

    private void setPayButtonEnabled(boolean enabled) {
        payButton.setEnabled(enabled);
    }

    /**
     * 显示查询订阅失败提示
     */
    private void showQuerySkuFailDialog(int responseCode) {
        // Any earlier failure dialog is dismissed first, so repeated failures leave at most one
        // open.
        if (payHintDialog != null) {
            DialogUtils.dismissDialog(payHintDialog);
        }
        String content;
        // Code 3 selects the check-payment message, and every other code selects the check-network
        // message.
        if (responseCode == 3) {
            content = context.getString(AppResources.StringIds.query_sku_fail_hint_check_payment);
        } else {
            content = context.getString(AppResources.StringIds.query_sku_fail_hint_check_network);
        }
        payHintDialog = new NoticeDialogUtil.DialogBuilder()
                .setTitle(context.getString(AppResources.StringIds.hint))
                .setContent(content)
                .setHideLeftButton(true)
                .setRightText(context.getString(AppResources.StringIds.query_sku_fail_hint_check_btn_i_know))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        DialogUtils.dismissDialog(dialog);
                    }
                })
                .create(context);
        // create may return null, in which case nothing is shown; otherwise the dialog is made
        // cancelable before it is shown.
        if (payHintDialog != null) {
            payHintDialog.setCancelable(true);
            DialogUtils.showDialog(payHintDialog);
        }
    }

    /**
     * 加载缓存的订阅价格
     */
    private boolean loadCachedPrices() {
        boolean hasCache = false;
        String monthCache = SharedPrefs.getString(context, "pay_config", "price_month", "");
        // A cached month price containing a newline makes the method report no cache at once,
        // without reading or showing the quarter and annual entries.
        if (monthCache.contains("\n")) {
            return false;
        }
        // Each non-empty entry is shown on its own, and any one of them makes the result true. For
        // example, with only a quarter price cached the result is true and the pay button is
        // enabled, yet monthSkuDetails may still be null, so buying the month plan then ends in
        // launchBilling's failure toast.
        if (!TextUtils.isEmpty(monthCache)) {
            hasCache = true;
            monthPriceView.setText(monthCache);
        }

        String quarterCache = SharedPrefs.getString(context, "pay_config", "price_quarter", "");
        if (!TextUtils.isEmpty(quarterCache)) {
            hasCache = true;
            quarterPriceView.setText(quarterCache);
            // Whenever a cached price is shown, its discount view is hidden, because the cache
            // holds only the price strings.
            quarterDiscountView.setVisibility(View.GONE);
        }

        String annualCache = SharedPrefs.getString(context, "pay_config", "price_year", "");
        if (!TextUtils.isEmpty(annualCache)) {
            hasCache = true;
            annualPriceView.setText(annualCache);
            annualDiscountView.setVisibility(View.GONE);
        }
        return hasCache;
    }

    /**
     * 订阅
     */
    private void toPay() {
        Log.d("NewPayActivity", "toPay: ");
        j skuDetails;
        String payType;
        // selectedPlan is mapped to a pay_type label and its stored skuDetails; any value other
        // than 2 or 3 falls back to monthly.
        switch (selectedPlan) {
            case PLAN_QUARTER:
                payType = "quarterly";
                skuDetails = quarterSkuDetails;
                break;
            case PLAN_ANNUAL:
                payType = "annual";
                skuDetails = annualSkuDetails;
                break;
            case PLAN_MONTH:
            default:
                payType = "monthly";
                skuDetails = monthSkuDetails;
                break;
        }
        // launchBilling deals with a null skuDetails itself, and the analytics event below is sent
        // either way, even when billing did not start.
        launchBilling(skuDetails);
        Map<String, Object> extra = new HashMap<>(1);
        extra.put("pay_type", payType);
        Analytics.trackEvent(context, "click_get_vip_now", extra);
    }

    /**
     * 订阅
     */
    private void launchBilling(j skuDetails) {
        Log.d("NewPayActivity", "launchBilling: ");
        LogHelper.Logger.debug("NewPayActivity", "launchBilling: skuDetails = " + skuDetails);
        // A null skuDetails, for example for a plan whose price never loaded, produces a toast
        // instead of a billing launch.
        if (skuDetails == null) {
            ToastUtil.showToast(context, AppResources.StringIds.launch_billing_fail_hint);
            return;
        }
        BillingManager.getInstance().launchBillingAsync(this, skuDetails, new ResultCallback<e>() {
            @Override
            public void onPurchaseResult(@NonNull e result, Purchase purchase) {
                Log.d("NewPayActivity", "onPayFinish:");
                LogHelper.Logger.debug("NewPayActivity", "onPayFinish: purchase = " + purchase);
                // This preference is written on every purchase result, failed or not, before
                // anything else happens.
                SharedPrefs.putInt2(context, "free_vip_sp", "user_no_use", 100);
                // A null purchase counts as a failure. When result.a() is 4, a visible price query
                // also runs again, and every failure is recorded against the launched skuDetails.
                if (purchase == null) {
                    if (result.a() == 4) {
                        querySkuList(false);
                    }
                    PayStatistics.recordPayFailure(context, skuDetails);
                    return;
                }
                String purchasedSku = purchase.b();
                // The token is saved for the purchased SKU's type before the match check below, so
                // it is stored even when the purchased SKU differs from the launched one.
                UserInfoStore.savePurchaseToken(context, SkuManager.getInstance().getSkuType(purchasedSku));
                // Success statistics and the purchase event require the purchased SKU to equal
                // skuDetails.a(), while recordFirstPay runs in both cases.
                if (TextUtils.equals(purchasedSku, skuDetails.a())) {
                    PayStatistics.recordPaySuccess(context, skuDetails);
                    PayStatistics.reportPurchaseEvent(context, purchase, skuDetails);
                }
                PayStatistics.recordFirstPay(context, skuDetails);

                // The views are refreshed before the login step so they reflect any VIP change,
                // and the page finishes only when that step reports onQueryComplete.
                updateCardViewAndVip();
                LoginDialogUtil.loginIfNeeded(NewPayActivityBC1.this, purchase, 2, new BillingCallbackChain() {
                    @Override
                    public void onQueryComplete() {
                        finish();
                    }
                });
            }

            @Override
            public void onError(@NonNull e result) {
                ToastUtil.showToast(context, AppResources.StringIds.launch_billing_fail_hint);
            }
        });
    }

    private void setupPlanClicks() {
        bindPlanClick(PLAN_MONTH, monthPayView, monthContentView);
        bindPlanClick(PLAN_QUARTER, quarterPayView, quarterContentView);
        bindPlanClick(PLAN_ANNUAL, annualPayView, annualContentView);
    }

    private void bindPlanClick(int plan, View payView, View contentView) {
        // Each listener captures its own plan number and views, so no shared index is needed.
        payView.setOnClickListener((v) -> {
            selectPlan(plan, payView, contentView, v);
        });
    }

    private void selectPlan(int plan, View payView, View contentView, View clickView) {
        // The selection is shown through enabled state: the chosen row and its text are disabled
        // and the other two are enabled, with views compared by reference. For example, tapping
        // quarterly disables quarterPayView and quarterContentView and enables the month and
        // annual views.
        selectedPlan = plan;

        monthPayView.setEnabled(monthPayView != payView);
        quarterPayView.setEnabled(quarterPayView != payView);
        annualPayView.setEnabled(annualPayView != payView);

        monthContentView.setEnabled(monthContentView != contentView);
        quarterContentView.setEnabled(quarterContentView != contentView);
        annualContentView.setEnabled(annualContentView != contentView);
    }

    private void bindFunctionItem(View itemView, View pointView, @IntRange(from = 0, to = 3) int type) {
        // The red point stays visible until the item's flag is set; the flag persists in
        // pay_config, so a tapped item has no point on later visits either.
        pointView.setVisibility(isFunctionClicked(type) ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener((v) -> showFunctionOnce(type, pointView, v));
    }

    private void showFunctionOnce(int type, View pointView, View clickView) {
        // The dialog opens on every tap, but the point is hidden only on the tap that first sets
        // the flag, since markFunctionClicked returns false after that.
        showFunctionDialog(type);
        // 首次点击后隐藏红点
        if (markFunctionClicked(type)) {
            pointView.setVisibility(View.GONE);
        }
    }

    private void showFunctionDialog(@IntRange(from = 0, to = 3) int type) {
        Dialog dialog = new Dialog(context, AppResources.StyleIds.pop_custom_dialog_theme);
        View viewCreate = ResourceUtil.inflateLayout(context, AppResources.LayoutIds.dialog_function_hint);
        dialog.setContentView(viewCreate);
        int iconRes;
        int titleRes;
        int contentRes;
        int detailRes;
        // Type 1 shows the feature1 strings, type 2 the feature3 strings and type 3 the feature2
        // strings; 0 and any other value get the feature0 set.
        switch (type) {
            case FUNCTION_FIRST:
                titleRes = AppResources.StringIds.pay_nav_feature1_title;
                contentRes = AppResources.StringIds.pay_nav_feature1_content;
                detailRes = AppResources.StringIds.pay_nav_feature1_details;
                iconRes = AppResources.DrawableIds.icon_no_ad;
                break;
            case FUNCTION_SECOND:
                titleRes = AppResources.StringIds.pay_nav_feature3_title;
                contentRes = AppResources.StringIds.pay_nav_feature3_content;
                detailRes = AppResources.StringIds.pay_nav_feature3_details;
                iconRes = AppResources.DrawableIds.icon_private;
                break;
            case FUNCTION_THIRD:
                titleRes = AppResources.StringIds.pay_nav_feature2_title;
                contentRes = AppResources.StringIds.pay_nav_feature2_content;
                detailRes = AppResources.StringIds.pay_nav_feature2_details;
                iconRes = AppResources.DrawableIds.icon_vip_lock;
                break;
            default:
                titleRes = AppResources.StringIds.pay_nav_feature0_title;
                contentRes = AppResources.StringIds.pay_nav_feature0_content;
                detailRes = AppResources.StringIds.pay_nav_feature0_details;
                iconRes = AppResources.DrawableIds.icon_more_multi;
                break;
        }
        ImageView iconView = viewCreate.findViewById(AppResources.ViewIds.iv_icon);
        iconView.setImageResource(iconRes);
        TextView titleView = viewCreate.findViewById(AppResources.ViewIds.tv_title);
        titleView.setText(titleRes);
        TextView contentView = viewCreate.findViewById(AppResources.ViewIds.tv_content);
        // The content string is looked up through ResourceUtil and prefixed with an asterisk.
        contentView.setText(String.format("*%s", ResourceUtil.getString(context, contentRes)));
        TextView detailView = viewCreate.findViewById(AppResources.ViewIds.tv_detail);
        detailView.setText(detailRes);

        viewCreate.findViewById(AppResources.ViewIds.iv_close).setOnClickListener((v) -> {
            DialogUtils.dismissDialog(dialog);
        });
        DialogUtils.showDialog(dialog);
    }

    private boolean isFunctionClicked(@IntRange(from = 0, to = 3) int type) {
        // Flags are stored per type, so type 2, for example, reads the boolean at
        // last_click_function_time_2.
        String key = "last_click_function_time_" + type;
        return SharedPrefs.getBoolean(context, "pay_config", key, false);
    }

    private boolean markFunctionClicked(@IntRange(from = 0, to = 3) int type) {
        // Returns true only when this call is the one that sets the flag, which lets callers tell
        // a first click from a repeat.
        if (!isFunctionClicked(type)) {
            String key = "last_click_function_time_" + type;
            SharedPrefs.putBoolean2(context, "pay_config", key, true);
            return true;
        }
        return false;
    }
}
