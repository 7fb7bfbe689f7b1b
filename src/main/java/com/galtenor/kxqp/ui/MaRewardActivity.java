/*
 * Screen where a user watches rewarded video ads to earn counts that can be exchanged for VIP. On
 * creation it picks an ad factory from a config value, requests an ad and starts a login; after
 * login, a non-VIP user triggers pullData, which fetches reward info from RewardManager and binds
 * counts and rules into three text views. Clicks are routed by view tag: 1 closes, 2 shows an ad,
 * and 3 either exchanges or offers an ad. Showing an ad that is not ready uses a main-looper
 * handler: message 1000 polls once a second until the ad loads, and message 1001 gives up after
 * ten seconds.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.app.res.R;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.base.RewardAd;
import com.galtenor.kxqp.ads.callback.AdListener;
import com.galtenor.kxqp.ads.util.DateUtil;
import com.galtenor.kxqp.ads.util.InitFactory;
import com.galtenor.kxqp.model.MaRewardResponseInfo;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.app.lib.common.GoogleLoginHelper;
import com.app.lib.common.LoginResultDispatcher;
import com.app.lib.common.RewardManager;
import com.app.lib.common.TextFormatter;
import com.app.lib.common.vip.VipManager;
import com.app.main.ToastUtil;
import com.app.lib.common.LoadingDialogFactory;
import com.app.lib.common.DialogUtil;
import com.app.lib.common.ConfigUtil;
import com.app.lib.common.user.UserManager;
import com.app.lib.login.LoginCallback;

import java.util.concurrent.TimeUnit;

/**
 * @Description 活动页
 */
public class MaRewardActivity extends BaseActivity implements AdListener {
    private TextView watchTimesView;
    private TextView leftTimesView;
    private TextView regulationsView;
    /**
     * Time of the last fetch started by pullData. It starts at 0, so the first call is always more
     * than an hour away and always fetches.
     */
    private long lastPullTime;

    /**
     * Stays null when InitFactory returns no factory for the configured platform; showRewardAd and
     * requestAd check for this.
     */
    private RewardAd rewardAd;
    private Context context;
    private final Handler handler;
    private Dialog loadingDialog;

    private RewardManager rewardManager;
    private LoadingDialogFactory loadingHelper;
    private final int platform = 1;
    /**
     * Holds the same RewardManager singleton as rewardManager; it is used only to read the cached
     * info.
     */
    private RewardManager rewardInfoSource;

    {
        // Bound to the main looper, so the poll and timeout run on the UI thread. It is assigned
        // in an initializer because the field is final.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Poll: once the ad has loaded, both pending messages are cancelled and the ad
                    // is shown. Otherwise the message re-posts itself one second later, and
                    // removing it first keeps a single poll pending.
                    case 1000: {
                        if (rewardAd.isLoaded()) {
                            handler.removeMessages(1001);
                            handler.removeMessages(1000);
                            rewardAd.show();
                        } else {
                            handler.removeMessages(1000);
                            handler.sendEmptyMessageDelayed(1000, 1000);
                        }
                    }
                    break;
                    // Timeout, posted ten seconds after showRewardAd. If the ad is still not
                    // loaded, polling stops, the dialog closes and a no-fill toast appears. If it
                    // has loaded, nothing is done here and the pending poll shows it.
                    case 1001: {
                        if (!rewardAd.isLoaded()) {
                            handler.removeMessages(1000);
                            cancelLoading();
                            showToast(R.string.reward_failed_hint_no_fill);
                        }
                    }
                    break;
                }
            }
        };
    }

    private void showLoading(int content_res) {
        Log.d("MaRewardActivity", "showLoading:    ");
        // Skips the dialog before onCreate has set context, or while the activity is finishing.
        if (context == null || isFinishing()) {
            return;
        }
        // Any earlier loading dialog is dismissed first, so at most one is shown.
        DialogUtil.dismiss(loadingDialog);
        loadingDialog = loadingHelper.create(context, context.getString(content_res), false, null);
        DialogUtil.show(loadingDialog);
    }


    private void bindRewardInfo(MaRewardResponseInfo response) {
        // A null response leaves the views as they were.
        if (response != null) {
            //剩余兑换次数
            watchTimesView.setText(TextFormatter.format(context, R.string.reward_times, new Object[]{response.user.leftExchangeNum}));
            //剩余看广告次数
            leftTimesView.setText(TextFormatter.format(context, R.string.reward_times, new Object[]{response.user.leftWatchNum}));
            // Four config values fill the rules text in this order: video max count, VIP time,
            // videos per reward and max VIP time.
            regulationsView.setText(TextFormatter.format(context, R.string.reward_regulations_content, new Object[]{response.config.videoMaxCount, response.config.vipTimeStr, response.config.videoCountPreReward, response.config.vipMaxTimeStr}));
        }
    }

    private void showToast(int resId) {
        ToastUtil.show(context, resId);
    }

    private void initViews() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.reward_activity_title);
        View backView = findViewById(R.id.iv_back);
        // The tags set here are read back in onClick to choose the action.
        backView.setTag(1);
        backView.setOnClickListener(this);
        View videoView = findViewById(R.id.iv_watch_reward_video);
        videoView.setOnClickListener(this);
        videoView.setTag(2);
        View btnReceive = findViewById(R.id.btn_receive);
        btnReceive.setOnClickListener(this);
        btnReceive.setTag(3);

        watchTimesView = findViewById(R.id.tv_watch_times);
        leftTimesView = findViewById(R.id.tv_left_times);
        regulationsView = findViewById(R.id.tv_reward_regutions_content);
    }

    private void pullData() {
        Log.d("MaRewardActivity", "pullData: ");
        long current = System.currentTimeMillis();
        // Skips the fetch when the last one was less than an hour ago and DateUtil.getDate gives
        // the same value for both times. Math.abs also treats a clock moved back by under an hour
        // as recent.
        if (Math.abs(current - lastPullTime) < TimeUnit.HOURS.toMillis(1)) {
            if (DateUtil.getDate(current, 0).getTime() == DateUtil.getDate(lastPullTime, 0).getTime()) {
                return;
            }
        }
        // Set before the request, so a failed fetch also blocks another fetch within the window.
        lastPullTime = current;
        showLoadingDialog();
        rewardManager.fetchRewardInfo(context, new RewardManager.RewardInfoCallback() {
            @Override
            public void onLoaded(MaRewardResponseInfo response) {
                cancelLoading();
                bindRewardInfo(response);
            }

            @Override
            public void onFailed(MaRewardResponseInfo response, int errorCode) {
                cancelLoading();
                // Error code 3 shows the event-offline toast; every other code shows the
                // network-error toast.
                if (errorCode == 3) {
                    showToast(R.string.reward_event_offline);
                } else {
                    showNetworkError();
                }
            }
        });
    }

    /**
     * 是否达到兑换会员上限
     */
    private boolean isExchangeLimitReached() {
        MaRewardResponseInfo info = rewardInfoSource.getInfo();
        // Reads RewardManager's cached info; the limit counts as reached once exchangeTime equals
        // or passes limitTime.
        return info.user.exchangeTime >= info.config.limitTime;
    }

    /**
     * 是否达到广告观看上限
     */
    private boolean isWatchLimitReached() {
        return rewardInfoSource.getInfo().user.leftWatchNum <= 0;
    }

    /**
     * 是否能够兑换会员
     */
    private boolean canExchangeVip() {
        MaRewardResponseInfo info = rewardInfoSource.getInfo();
        if (info.isLegal) {
            // Example: leftExchangeNum 3 with videoCountPreReward 3 gives true, and 2 against 3
            // gives false. Info that is not legal always gives false.
            return info.user.leftExchangeNum >= info.config.videoCountPreReward;
        }
        return false;
    }

    private void exchangeForVip() {
        showLoadingDialog();
        rewardManager.exchange(context, new RewardManager.RewardInfoCallback() {
            @Override
            public void onLoaded(MaRewardResponseInfo response) {
                // On success it refreshes the user, updates the views, then registers a close
                // callback that ends this screen.
                UserManager.refreshUserInfo(context);
                cancelLoading();
                bindRewardInfo(response);
                rewardManager.setCloseCallback(context, new RewardManager.RewardCloseCallback() {
                    @Override
                    public void onClosed() {
                        super.onClosed();
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(MaRewardResponseInfo response, int errorCode) {
                cancelLoading();
                // Error code 2 shows its own message and still binds the returned info; other
                // codes show the network error.
                if (errorCode == 2) {
                    showToast(R.string.reward_get_vip_error2);
                    bindRewardInfo(response);
                } else {
                    showNetworkError();
                }
            }
        });
    }

    /**
     * 显示激励视频
     */
    private void showRewardAd() {
        // A null ad, meaning no factory was found, is reported as no fill.
        if (rewardAd == null) {
            showToast(R.string.reward_failed_hint_no_fill);
            return;
        }
        Log.d("MaRewardActivity", "showAd: loaded = " + rewardAd.isLoaded() + " request = " + rewardAd.isRequesting());
        showLoadingDialog();
        // Clears any timeout left from an earlier attempt before deciding how to show.
        handler.removeMessages(1001);
        if (rewardAd.isLoaded()) {
            rewardAd.show();
        } else {
            // If the ad is not ready, the ten-second timeout and the one-second poll are both
            // posted. A load starts only when no request is in flight, so a request begun in
            // onCreate is not repeated.
            handler.sendEmptyMessageDelayed(1001, TimeUnit.SECONDS.toMillis(10));
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 1000);
            if (!rewardAd.isRequesting()) {
                loadRewardAd();
            }
        }
    }

    private void loadRewardAd() {
        rewardAd.load(context, this);
    }

    private void requestAd() {
        if (rewardAd != null) {
            rewardAd.request(context, this);
        }
    }

    private void cancelLoading() {
        Log.d("MaRewardActivity", "cancelLoading: ");
        if (context != null && !isFinishing()) {
            DialogUtil.dismiss(loadingDialog);
        }
    }

    private void showLoadingDialog() {
        showLoading(R.string.loading);
    }

    private void showNetworkError() {
        showToast(R.string.network_error_later);
    }

    /**
     * Reloads counts after a reward, with the same error handling as pullData.
     */
    private void refreshRewardInfo() {
        rewardManager.refresh(context, new RewardManager.RewardInfoCallback() {
            @Override
            public void onLoaded(MaRewardResponseInfo response) {
                cancelLoading();
                bindRewardInfo(response);
            }

            @Override
            public void onFailed(MaRewardResponseInfo response, int errorCode) {
                cancelLoading();
                if (errorCode == 3) {
                    showToast(R.string.reward_event_offline);
                } else {
                    showNetworkError();
                }
            }
        });
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {
        // Closes the dialog and starts a new request for the next attempt.
        cancelLoading();
        requestAd();
    }

    @Override
    public void onAdShowed() {
        cancelLoading();
    }

    @Override
    public void onRewarded() {
        // After a reward, the counts are reloaded from the server and another ad is requested.
        refreshRewardInfo();
        requestAd();
    }

    @Override
    public void onStateChanged(RewardAd.AdStateListener listener) {

    }

    @Override
    public void onStateAdded(RewardAd.AdStateListener listener) {

    }

    @Override
    public void onStateRemoved(RewardAd.AdStateListener listener) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, with its request code and data, to the login dispatcher.
        LoginResultDispatcher.getInstance(context)
                .dispatch(requestCode, data);
    }

    @Override
    public void onClick(View v) {
        // Tags come from initViews: 1 is back, 2 is the watch-video view and 3 is the receive
        // button.
        Integer tag = Integer.valueOf(v.getTag().toString());
        // Rapid repeat clicks are ignored.
        if (DialogUtil.isFastClick()) {
            return;
        }
        switch (tag) {
            case 1: {
                finish();
            }
            break;
            case 2: {
                MaRewardResponseInfo info = RewardManager.getInstance().getInfo();
                // When showIcon is false, the event is treated as offline and no ad is shown.
                if (info.showIcon()) {
                    if (isWatchLimitReached()) {
                        rewardManager.showLimitReached(context);
                    } else {
                        showRewardAd();
                    }
                } else {
                    showToast(R.string.reward_event_offline);
                }
            }
            break;
            case 3: {
                // An exchange runs directly when enough counts exist. Otherwise a limit dialog
                // appears, or RewardManager.playRewardAd is offered, and its onReady shows the ad.
                if (canExchangeVip()) {
                    exchangeForVip();
                } else {
                    MaRewardResponseInfo info = RewardManager.getInstance().getInfo();
                    if (info.showIcon()) {
                        if (isExchangeLimitReached()) {
                            rewardManager.showLimitReached(context);
                        } else {
                            rewardManager.playRewardAd(context, new RewardManager.RewardCloseCallback() {
                                @Override
                                public void onReady() {
                                    showRewardAd();
                                }
                            });
                        }
                    } else {
                        showToast(R.string.reward_event_offline);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_ma_reward);
        initViews();
        // Config value that selects the ad factory, with 9 passed as the default.
        int con = ConfigUtil.getInt(context, "admob_award", "reward_platform", 9);
        Log.d("MaRewardActivity", "onCreate: con = " + con);
        BaseFactory factory = InitFactory.getFactoryByType(context, con);
        // A null factory leaves rewardAd null.
        if (factory != null) {
            rewardAd = factory.getRewardAd();
        }
        rewardManager = RewardManager.getInstance();
        loadingHelper = LoadingDialogFactory.getInstance();
        rewardInfoSource = RewardManager.getInstance();
        // Starts an ad request at once, before login finishes.
        requestAd();
        //登录
        GoogleLoginHelper.login(this,
                new LoginCallback() {
                    @Override
                    public void onGoogleLoginFailed() {
                        super.onGoogleLoginFailed();
                        // The login callbacks switch to the UI thread with runOnUiThread before
                        // touching toasts or finishing.
                        runOnUiThread(() -> showGoogleLoginFailed());
                    }

                    @Override
                    public void onLoginSuccess() {
                        super.onLoginSuccess();
                        runOnUiThread(() -> checkVipAndPull());
                    }

                    @Override
                    public void onLoginError() {
                        super.onLoginError();
                        runOnUiThread(() -> showLoginFailed());
                    }

                    private void showLoginFailed() {
                        showToast(R.string.reward_failed_hint_login);
                        finish();
                    }

                    private void showGoogleLoginFailed() {
                        showToast(R.string.google_login_failed);
                        finish();
                    }

                    private void checkVipAndPull() {
                        // VIP users are told so and the screen closes; other users fetch reward
                        // info.
                        if (VipManager.getInstance().isVip(context)) {
                            showToast(R.string.reward_failed_hint_vip);
                            finish();
                        } else {
                            pullData();
                        }
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume once logged in. When onResume and the login callback both call
        // pullData, the throttle makes the second call return early.
        if (UserManager.getInstance().getGoogleLoginStatus()) {
            pullData();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending 1000 and 1001 messages so they cannot touch the ad or dialog after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        DialogUtil.dismiss(loadingDialog);
        super.onDestroy();
    }
}
