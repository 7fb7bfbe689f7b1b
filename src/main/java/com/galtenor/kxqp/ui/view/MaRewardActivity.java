/*
 * Shows a reward screen where the user watches rewarded video ads and exchanges what they earn for
 * VIP time. onCreate picks an ad source from a saved setting, preloads an ad and checks login. For
 * a logged-in user who is not VIP, pullData fetches quota info from RewardManager and fills three
 * text views. Button taps are routed by view tag. Ad callbacks and server callbacks close the
 * loading dialog, refresh the counts and preload the next ad. A Handler polls ad loading once a
 * second and gives up after ten seconds.
 */
package com.galtenor.kxqp.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.app.core.callback.LoginCallback;
import com.app.core.util.ActivityResultHelper;
import com.app.core.util.DateUtil;
import com.app.core.util.DialogFactory;
import com.app.core.util.LoginChecker;
import com.app.core.util.RewardManager;
import com.app.core.util.SharedPrefsWriter;
import com.app.core.util.StringUtil;
import com.app.main.ToastUtil;
import com.app.core.util.UiUtils;
import com.app.core.util.account.AccountHelper;
import com.app.core.util.vip.VipManager;
import com.galtenor.common.res.R;
import com.galtenor.kxqp.ads.BaseFactory;
import com.galtenor.kxqp.ads.BaseRewardAd;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.RewardAdCallback;
import com.galtenor.kxqp.model.MaRewardResponseInfo;

import java.util.concurrent.TimeUnit;

public class MaRewardActivity extends Activity implements View.OnClickListener, RewardAdCallback {
    private Context context;
    private TextView watchTimesView;
    private TextView leftTimesView;//剩余额度
    private TextView regulationsView;
    private BaseRewardAd rewardAd;//广告
    private RewardManager rewardManager;
    /**
     * Filled from the same getInstance call as rewardManager. This reference is used only to read
     * cached reward info in the check methods.
     */
    private RewardManager rewardInfoManager;
    private DialogFactory dialogFactory;
    private Dialog loadingDialog;
    private final int defaultType = 1;
    /**
     * Time of the last quota request that went ahead. It starts at 0, so the first pullData always
     * runs.
     */
    private long lastPullTime;

    /**
     * 绑定view
     */
    private void bindViews() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.reward_activity_title);
        //返回按钮
        View back = findViewById(R.id.iv_back);
        // Tags 1, 2 and 3 select the back, watch and receive cases in onClick, which parses the
        // tag as an integer.
        back.setTag(1);
        back.setOnClickListener(this);
        //观看按钮
        View watch = findViewById(R.id.iv_watch_reward_video);
        watch.setOnClickListener(this);
        watch.setTag(2);
        //领取按钮
        View receive = findViewById(R.id.btn_receive);
        receive.setOnClickListener(this);
        receive.setTag(3);

        watchTimesView = findViewById(R.id.tv_watch_times);
        leftTimesView = findViewById(R.id.tv_left_times);
        regulationsView = findViewById(R.id.tv_reward_regutions_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MaRewardActivity.this;
        setContentView(R.layout.activity_ma_reward);
        bindViews();
        // The ad source type comes from preferences, with 9 when unset. If getFactoryByType
        // returns null, rewardAd stays null; showAd and preloadAd check for that.
        int rewardCon = SharedPrefsWriter.getInt(this, "admob_award", "reward_platform", 9);
        Log.d("MaRewardActivity", "onCreate: con = " + rewardCon);
        BaseFactory factory = InitFactory.getFactoryByType(this, rewardCon);
        if (factory != null) {
            rewardAd = (BaseRewardAd) factory.getAD(7);
        }

        rewardManager = RewardManager.getInstance();
        dialogFactory = DialogFactory.getInstance();
        rewardInfoManager = RewardManager.getInstance();
        // Starts loading an ad alongside the login check.
        preloadAd();
        LoginChecker.check(this, new LoginCallback() {
            @Override
            public void onLoginFailed() {
                super.onLoginFailed();
                // Each login result is handled through runOnUiThread before it shows toasts or
                // calls finish.
                MaRewardActivity.this.runOnUiThread(() -> {
                    MaRewardActivity.this.showMessage(R.string.google_login_failed);
                    MaRewardActivity.this.finish();
                });
            }

            @Override
            public void onLoginSuccess() {
                super.onLoginSuccess();
                MaRewardActivity.this.runOnUiThread(() -> {
                    if (VipManager.getInstance().isVip(MaRewardActivity.this.context)) {
                        //已是VIP用户
                        MaRewardActivity.this.showMessage(R.string.reward_failed_hint_vip);
                        MaRewardActivity.this.finish();
                    } else {
                        MaRewardActivity.this.pullData();
                    }
                });
            }

            @Override
            public void onNotLoggedIn() {
                super.onNotLoggedIn();
                MaRewardActivity.this.runOnUiThread(() -> {
                    MaRewardActivity.this.showMessage(R.string.reward_failed_hint_login);
                    MaRewardActivity.this.finish();
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a logged-in user may reach pullData both
        // here and from onLoginSuccess. The one-hour throttle in pullData drops the second call.
        if (AccountHelper.getInstance().getGoogleLoginStatus()) {
            pullData();
        }
    }

    /**
     * Two message codes, both posted by showAd. 1000 checks isLoaded every second and shows the ad
     * once it is ready. 1001 fires once after ten seconds and gives up if the ad is still not
     * loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000://1秒钟查询一次是否拉取成功，展示广告
                    if (rewardAd.isLoaded()) {
                        // Also cancels the timeout, so a late 1001 cannot close the dialog or show
                        // a no-fill toast after the ad has opened.
                        handler.removeMessages(1001);
                        handler.removeMessages(1000);
                        rewardAd.show();
                    } else {
                        // Removing before resending keeps at most one poll pending.
                        handler.removeMessages(1000);
                        handler.sendEmptyMessageDelayed(1000, 1000);
                    }
                    break;
                case 1001:
                    if (!rewardAd.isLoaded()) {//10秒钟后还未拉取成功
                        //拉取失败
                        handler.removeMessages(1000);
                        hideLoading();
                        showMessage(R.string.reward_failed_hint_no_fill);
                    }
                    break;
            }
        }
    };

    /**
     * 拉取额度信息
     */
    private void pullData() {
        Log.d("MaRewardActivity", "pullData: ");
        long currentTime = System.currentTimeMillis();
        // Skips the request when the last pull was under an hour ago and DateUtil maps both times
        // to the same day. For example, pulls at 10:00 and 10:30 on the same day skip the second.
        if (Math.abs(currentTime - lastPullTime) < TimeUnit.HOURS.toMillis(1) //一小时限制请求
                && DateUtil.getDayDate(currentTime, 0).getTime()
                == DateUtil.getDayDate(lastPullTime, 0).getTime()) {//同一天限制请求
            return;
        }
        // Set before the request is sent, so a failed request also blocks retries under the same
        // rule.
        lastPullTime = currentTime;
        showLoadingDialog();
        rewardManager.pullRewardInfo(context, new RewardManager.RequestCallback() {
            @Override
            public void onSuccess(MaRewardResponseInfo info) {
                hideLoading();
                showRewardInfo(info);
            }

            @Override
            public void onFailure(MaRewardResponseInfo info, int code) {
                hideLoading();
                if (code == 3) {//活动未开
                    showMessage(R.string.reward_event_offline);
                } else {
                    showNetworkError();
                }
            }
        });
    }

    /**
     * 显示相关信息
     */
    private void showRewardInfo(MaRewardResponseInfo info) {
        // With null info, the views keep their previous text.
        if (info == null) {
            return;
        }

        watchTimesView.setText(StringUtil.format(context, R.string.reward_times,
                new Object[]{info.user.leftExchangeNum}));//剩余兑换次数
        leftTimesView.setText(StringUtil.format(context, R.string.reward_times,
                new Object[]{info.user.leftWatchNum}));//剩余观看次数
        // The four config values fill the rule text's placeholders in this order, so the string
        // resource must expect them in the same order.
        regulationsView.setText(StringUtil.format(context, R.string.reward_regutions_content,
                new Object[]{
                        info.config.videoMaxCount,
                        info.config.vipTimeStr,
                        info.config.videoCountPreReward,
                        info.config.vipMaxTimeStr
                }));
    }

    private void showMessage(int msgId) {
        ToastUtil.showToast(context, msgId);
    }

    /**
     * 兑换已达上限
     */
    private boolean isExchangeLimitReached() {
        MaRewardResponseInfo info = rewardInfoManager.getRewardInfo();
        // Equal values already count as reached.
        if (info.user.exchangeTime >= info.config.limitTime) {//当前时间 > 兑换超时的时间，不能再兑换
            return true;
        }
        return false;
    }

    /**
     * 看视频次数用完
     */
    private boolean isWatchTimesExhausted() {
        MaRewardResponseInfo info = rewardInfoManager.getRewardInfo();
        // Both zero and negative counts count as exhausted.
        if (info.user.leftWatchNum <= 0) {//剩余观看次数为零
            return true;
        }
        return false;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        int tag = Integer.valueOf(view.getTag().toString());
        // A tap that comes too soon after the previous one is ignored. The tag set in bindViews
        // picks the case.
        if (UiUtils.isFastDoubleClick()) return;
        switch (tag) {
            case 1: {
                finish();
                break;
            }
            case 2: {//观看视频
                // showIcon on the cached info decides whether the event is open.
                if (RewardManager.getInstance().getRewardInfo().showIcon()) {
                    if (isWatchTimesExhausted()) {
                        //看视频次数用完，显示活动规则窗口
                        rewardManager.showRuleDialog(context);
                    } else {
                        showAd();
                    }
                } else {//活动未开
                    showMessage(R.string.reward_event_offline);
                }
                break;
            }
            case 3: {
                // If an exchange is allowed, it runs. Otherwise, with the event open, the rule
                // dialog shows if the exchange time has run out, or else an offer to watch another
                // video. With the event closed, a toast shows.
                if (canExchangeReward()) {
                    exchangeReward();
                } else if (RewardManager.getInstance().getRewardInfo().showIcon()) {//活动已开
                    if (isExchangeLimitReached()) {//超过兑换时间
                        //显示活动规则窗口
                        rewardManager.showRuleDialog(context);
                    } else {
                        rewardManager.showWatchVideoDialog(context, new RewardManager.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                //显示看视频
                                showAd();
                            }
                        });
                    }
                } else {//活动未开
                    showMessage(R.string.reward_event_offline);
                }
            }
        }
    }

    /**
     * 是否可以兑换奖励
     */
    private boolean canExchangeReward() {
        MaRewardResponseInfo info = rewardInfoManager.getRewardInfo();
        // Both conditions must hold. For example, leftExchangeNum 3 with videoCountPreReward 3
        // allows an exchange, and 2 does not.
        return info.isLegal && //当前时间 < 兑换超时的时间,可以兑换
                info.user.leftExchangeNum >= info.config.videoCountPreReward;//剩余兑换次数大于等于每次兑换次数。即满足兑换的条件。
    }

    /**
     * 兑换奖励
     */
    private void exchangeReward() {
        showLoadingDialog();
        rewardManager.exchangeVip(context, new RewardManager.RequestCallback() {
            @Override
            public void onSuccess(MaRewardResponseInfo info) {
                //兑换成功
                AccountHelper.onVipExchanged(context);
                hideLoading();
                showRewardInfo(info);
                //显示兑换成功对话框
                rewardManager.showExchangeSuccessDialog(context, new RewardManager.DialogCallback() {
                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(MaRewardResponseInfo info, int code) {
                //兑换失败
                hideLoading();
                // Code 2 comes with info that is shown beside the error toast. Any other code is
                // treated as a network error.
                if (code == 2) {
                    showMessage(R.string.reward_get_vip_error2);
                    showRewardInfo(info);
                } else {//网络错误
                    showNetworkError();
                }
            }
        });
    }

    /**
     * 显示广告
     */
    private void showAd() {
        // Without an ad source from onCreate's factory, no ad can load, so no fill is reported at
        // once.
        if (rewardAd == null) {
            showMessage(R.string.reward_failed_hint_no_fill);
            return;
        }
        Log.d("MaRewardActivity", "showAd: loaded = " + rewardAd.isLoaded() + " request = " + rewardAd.isRequesting());
        showLoadingDialog();
        // Clears an earlier timeout, so a previous tap's ten-second timer cannot end this attempt
        // early.
        handler.removeMessages(1001);
        if (rewardAd.isLoaded()) {
            rewardAd.show();
        } else {
            // Starts the ten-second give-up timer and the one-second poll. A new load starts only
            // when no request is already in flight, which avoids duplicate requests.
            handler.sendEmptyMessageDelayed(1001, TimeUnit.SECONDS.toMillis(10));
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 1000);
            if (!rewardAd.isRequesting()) {
                loadAd();
            }
        }

    }

    /**
     * 广告加载成功
     */
    @Override
    public void onAdLoaded() {

    }

    /**
     * 关闭广告
     */
    @Override
    public void onAdDismiss() {
        // When the ad closes, the loading dialog is dropped and the next ad starts loading for a
        // later tap.
        hideLoading();
        preloadAd();
    }

    /**
     * 开始请求
     */
    @Override
    public void onRequest() {

    }

    /**
     * 用户奖励
     */
    @Override
    public void onRewarded() {
        // Reports the reward to the server and redraws the counts from its answer, then starts
        // loading another ad.
        refreshRewardInfo();
        preloadAd();
    }

    private void refreshRewardInfo() {
        rewardManager.reportRewarded(context, new RewardManager.RequestCallback() {
            @Override
            public void onSuccess(MaRewardResponseInfo info) {
                hideLoading();
                showRewardInfo(info);
            }

            @Override
            public void onFailure(MaRewardResponseInfo info, int code) {
                hideLoading();
                if (code == 3) {//活动未开
                    showMessage(R.string.reward_event_offline);
                } else {
                    showNetworkError();
                }
            }
        });
    }

    /**
     * 请求广告发生错误
     */
    @Override
    public void onError(BaseRewardAd.RewardError error) {

    }

    /**
     * 广告加载成功，但显示亦发生错误
     */
    @Override
    public void onRewardError(BaseRewardAd.RewardError error) {

    }

    /**
     * 警告
     */
    @Override
    public void onWarn(BaseRewardAd.RewardError error) {

    }

    /**
     * Called only from showAd, after its null check on rewardAd.
     */
    private void loadAd() {
        rewardAd.load(context, this);
    }


    private void preloadAd() {
        if (rewardAd != null) {
            rewardAd.preload(context, this);
        }
    }

    private void hideLoading() {
        Log.d("MaRewardActivity", "cancelLoading: ");
        // Does nothing once the activity is finishing. onDestroy dismisses the dialog itself.
        if (context == null || isFinishing()) {
            return;
        }
        UiUtils.dismissDialog(loadingDialog);
    }

    /**
     * 加载进度框
     */
    private void showLoadingDialog() {
        showLoading(R.string.loading);
    }

    private void showLoading(int msg) {
        Log.d("MaRewardActivity", "showLoading:    ");
        if (context != null && !isFinishing()) {
            // Dismisses any dialog still open before creating a new one, so repeated calls leave a
            // single loading dialog.
            UiUtils.dismissDialog(loadingDialog);
            loadingDialog = dialogFactory.createLoadingDialog(context, context.getString(msg), false, null);
            UiUtils.showDialog(loadingDialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the request code and data to ActivityResultHelper. resultCode is not forwarded.
        ActivityResultHelper.getInstance(context).onActivityResult(requestCode, data);
    }

    private void showNetworkError() {
        showMessage(R.string.network_error_later);
    }

    @Override
    protected void onDestroy() {
        // Clearing every handler message stops pending polls and the timeout from acting on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        UiUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }
}
