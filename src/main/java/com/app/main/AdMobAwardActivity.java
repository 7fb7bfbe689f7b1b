/*
 * Runs a screen where the user watches rewarded video ads to earn VIP days, keeping a server-side
 * tally in step with local preferences. On create it lays out the views, posts a type "1" request
 * for the current state, fills adList with reward ads from a factory picked by a stored platform
 * number, and starts loading them. Each server reply that decodes to non-empty text is stored as
 * "server_info" under "admob_award" and then drawn by refreshUi through VipUtil. A paid-out ad
 * posts type "2", the VIP button posts type "3", and once a stored next-midnight time has passed,
 * type "4" clears the day's state.
 */
package com.app.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ads.device.AppInfoUtil;
import com.app.main.res.R;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.base.BaseRewardAd;
import com.galtenor.kxqp.ads.listener.RewardListener;
import com.galtenor.kxqp.ads.util.InitFactory;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RequestParamUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.UserIdUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from the icon, rules row, watch row and VIP label all arrive in onClick, which overrides
 * the click-listener contract that BaseActivity supplies, so views can register this activity
 * directly.
 */
public class AdMobAwardActivity extends BaseActivity {

    private static final String TAG = "AdMobAwardActivity";

    // view tags used to dispatch clicks
    private static final int TAG_GET_VIP = 1;
    private static final int TAG_BUTTON_BACK = 101;
    private static final int TAG_SHOW_RULES = 102;
    private static final int TAG_BUTTON_GET_VIP = 103;
    private static final int TAG_WATCH = 104;

    /**
     * Same object as the activity, assigned first in onCreate so helpers and the asynchronous HTTP
     * and ad callbacks can use it.
     */
    private Context context;
    private View rulesLayout;
    private TextView pendingVipText;
    private TextView receivedVipText;
    private TextView buttonVipText;
    private View watchVideosLayout;
    private View getVipLabel;
    private View getVipIcon;

    /**
     * Mirrors the background chosen by updateButtonState; it is true only after refreshUi saw
     * pending days above zero, and onClick refuses a VIP request while it is false.
     */
    private boolean buttonEnabled;
    /**
     * Time of the last accepted click, used for the 500 ms debounce in onClick.
     */
    private long lastClickTime;

    /**
     * Created lazily by showLoading and then reused; dismissLoading reports true whenever this is
     * non-null, and several callers use that result to decide whether to show an error toast.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set once a fetch reply decodes to non-empty text; onStop schedules the next-midnight
     * timestamp only after this is true.
     */
    private boolean serverInfoLoaded;

    private final int maxAdCount = 3;
    /**
     * Filled with three reward ads in onCreate; if no factory matches the stored platform the list
     * stays empty and onResume closes the screen.
     */
    private final List<BaseRewardAd> adList = new ArrayList<>(maxAdCount);

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * the activity. Message 1000 polls for a ready ad once a second and reschedules itself until
     * showReadyAd succeeds; message 1001 is the 10-second timeout posted by watchVideoAd that ends
     * the polling.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    boolean showed = showReadyAd();
                    if (!showed) {
                        // Removing before re-sending keeps a single pending poll even if several
                        // were queued.
                        handler.removeMessages(1000);
                        handler.sendEmptyMessageDelayed(1000, 1000);
                    }
                }
                break;
                case 1001: {
                    // Polling stops before the timeout is reported, otherwise an ad that became
                    // ready later would still be shown.
                    handler.removeMessages(1000);
                    boolean dismissed = dismissLoading();
                    // The timeout toast appears only when a loading dialog existed to dismiss.
                    if (dismissed) {
                        ToastUtil.showToast(context, "Request Timeout");
                    }
                }
                break;
            }
        }
    };

    /**
     * Picks the first ad in list order whose isReady is true and shows it; cancelling message 1001
     * first keeps the timeout from firing while the ad is on screen. Returns false when no slot is
     * ready, leaving the caller to keep polling.
     */
    private boolean showReadyAd() {
        BaseRewardAd readyAd = null;
        for (BaseRewardAd rewardAd : adList) {
            if (rewardAd.isReady()) {
                readyAd = rewardAd;
                break;
            }
        }
        boolean showed = readyAd != null;
        if (showed) {
            handler.removeMessages(1001);
            BaseRewardAd rewardAdTemp = readyAd;
            rewardAdTemp.show();
        }
        return showed;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_admob_award);
        initViews();
        fetchServerInfo();

        // Reads the ad platform number, falling back to 9 when unset, and asks InitFactory for the
        // matching factory; a null factory leaves adList empty.
        int con = SharedPrefs.getInt(context, "admob_award", "reward_platform", 9);
        Log.d(TAG, "onCreate: con = " + con);
        BaseFactory baseFactory = InitFactory.getFactoryByType(context, con);
        if (baseFactory != null) {
            // getRewardAd is called once per slot, three times in all.
            for (int i = 0; i < maxAdCount; i++) {
                adList.add(baseFactory.getRewardAd());
            }
        }
        // Starts loading each slot that is neither ready nor already started.
        preloadAds();

        Log.d(TAG, "onCreate: TimeZone = " + getTimeZoneName());

    }


    /**
     * Posts a type "1" request and, on a usable reply, checks clock skew, may trigger the daily
     * clear, stores the reply and redraws. An empty raw reply, a network failure or a parse error
     * shows a toast and closes the screen through showNetworkError; a reply that decodes to empty
     * text is dropped without a message.
     */
    private void fetchServerInfo() {
        String params = buildParams(context, "1");
        Log.d(TAG, "pullInfo: params = " + params);
        // All four request types are encoded by RequestEncoder and posted to the same activityUrl.
        String post = RequestEncoder.encode(params);
        showLoading();
        HttpUtil.post(RequestParamUtil.buildUrl(ApiConfig.activityUrl), post, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(final String info) {
                dismissLoading();
                Log.d(TAG, "pullInfo onSuccess: " + info);
                if (TextUtils.isEmpty(info)) {
                    Log.d(TAG, "pullInfo onSuccess response is empty");
                    showNetworkError();
                    return;
                }

                // A decoding failure leaves decode empty, which the check below treats as nothing
                // to do.
                String decode = "";
                try {
                    decode = URLDecoder.decode(info, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.log(TAG, "pullInfo onSuccess: decode = " + decode);
                if (TextUtils.isEmpty(decode)) {
                    return;
                }
                // Set before parsing, so a reply that fails the checks below still counts as
                // loaded when onStop runs after the screen closes.
                serverInfoLoaded = true;

                try {
                    JSONObject jsonObject = new JSONObject(decode);
                    String serverTime = jsonObject.optString("serverTime");
                    // Server time is in seconds; an empty or non-numeric serverTime makes
                    // parseLong throw and lands in the catch below. Example: device at 1,000,000 s
                    // and server at 998,500 s give diff 1,500, over the 1,200 s limit, so the
                    // screen closes.
                    long diff = System.currentTimeMillis() / 1000 - Long.parseLong(serverTime);
                    if (Math.abs(diff) > 20 * 60) {
                        Log.d(TAG, "pullInfo onSuccess: time is exception");
                        ToastUtil.showToast(context, R.string.system_time_exception);
                        finishSafely();
                        return;
                    }

                    long currentTimeMillis = System.currentTimeMillis();
                    // lastTime is the next local midnight saved by onStop, or 0 when none is
                    // pending.
                    long lastTime = SharedPrefs.getLong(context, "free_vip_sp", "admob_award_last_time", 0L);
                    Log.d(TAG, "pullInfo onSuccess: currentTimeMillis = " + currentTimeMillis + ", ZeroTime = " + lastTime);
                    // Once now is past that midnight a new day has begun and the server state is
                    // cleared; this fetch's reply is still stored and drawn below, then replaced
                    // when the clear's reply arrives.
                    if (currentTimeMillis != 0 && lastTime != 0 && currentTimeMillis > lastTime) {
                        clearServerInfo();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "pullInfo onSuccess: Exception");
                    showNetworkError();
                    return;
                }
                // Written before refreshUi so its VipUtil calls run against the newest reply.
                SharedPrefs.putString3(context, "admob_award",
                        "server_info", decode);

                refreshUi();
            }

            @Override
            public void onFailure(final String error) {
                Log.d(TAG, "pullInfo onFailed info = " + error);
                dismissLoading();
                showNetworkError();
            }
        });
    }

    /**
     * 清除server info
     */
    private void clearServerInfo() {
        // Posts type "4"; on success it resets the saved midnight to 0, stores the reply and
        // redraws. An empty raw reply or a failure closes the screen the same way as in
        // fetchServerInfo.
        String params = buildParams(context, "4");
        Log.d(TAG, "clearInfo: params = " + params);
        String post = RequestEncoder.encode(params);
        showLoading();
        HttpUtil.post(RequestParamUtil.buildUrl(ApiConfig.activityUrl), post, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(final String info) {
                dismissLoading();
                Log.d(TAG, "clearInfo onSuccess: " + info);
                if (TextUtils.isEmpty(info)) {
                    Log.d(TAG, "clearInfo onSuccess response is empty");
                    showNetworkError();
                    return;
                }

                String decode = "";
                try {
                    decode = URLDecoder.decode(info, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.log(TAG, "clearInfo onSuccess: decode = " + decode);
                if (TextUtils.isEmpty(decode)) {
                    return;
                }
                // Zero means no reset is pending; onStop writes a fresh midnight only when it
                // finds 0 here.
                SharedPrefs.putLong2(context, "free_vip_sp", "admob_award_last_time", 0L);
                SharedPrefs.putString3(context, "admob_award",
                        "server_info", decode);
                refreshUi();
            }

            @Override
            public void onFailure(final String error) {
                Log.d(TAG, "clearInfo onFailed info = " + error);
                dismissLoading();
                showNetworkError();
            }
        });
    }

    /***
     * 通知服务器已播放一次广告，并刷新界面
     */
    private void pushWatchRecord() {
        // Called from onRewarded after an ad pays out; posts type "2" and redraws from the reply.
        // Unlike the fetch, an empty reply is ignored and a failure only toasts, so the screen
        // stays open.
        showLoading();
        String params = buildParams(context, "2");
        String post = RequestEncoder.encode(params);
        HttpUtil.post(RequestParamUtil.buildUrl(ApiConfig.activityUrl), post, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(final String info) {
                dismissLoading();
                Log.d(TAG, "pushWatch onSuccess: " + info);
                if (TextUtils.isEmpty(info)) {
                    return;
                }

                String decode = "";
                try {
                    decode = URLDecoder.decode(info, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.log(TAG, "pushWatch onSuccess: decode = " + decode);
                if (TextUtils.isEmpty(decode)){
                    return;
                }

                SharedPrefs.putString3(context, "admob_award",
                        "server_info", decode);

                refreshUi();
            }

            @Override
            public void onFailure(final String error) {
                Log.d(TAG, "pushWatch onFailed: " + error);
                // The toast depends on a dialog having been there to dismiss.
                boolean cancelled = dismissLoading();
                if (cancelled) {
                    ToastUtil.showToast(context, R.string.network_error);
                }
            }
        });
    }

    /***
     * 获取vip
     */
    private void requestVip() {
        // Posts type "3" to claim pending days. The received-day count is read before the request
        // so it can be compared with the reply's count: 5 days before and 8 after give diff 3,
        // which the toast reports.
        showLoading();
        String params = buildParams(context, "3");
        String post = RequestEncoder.encode(params);
        int receivedVipDays = VipUtil.getReceivedVipDays(context);
        HttpUtil.post(RequestParamUtil.buildUrl(ApiConfig.activityUrl), post, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(final String info) {
                dismissLoading();
                Log.d(TAG, "getVip onSuccess: " + info);
                if (TextUtils.isEmpty(info)) {
                    return;
                }

                String decode = "";
                try {
                    decode = URLDecoder.decode(info, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LogUtil.log(TAG, "getVip onSuccess: decode = " + decode);
                if (TextUtils.isEmpty(decode)) {
                    return;
                }
                SharedPrefs.putString3(context, "admob_award",
                        "server_info", decode);

                // Imported here, ahead of refreshUi, so the received count read next reflects the
                // new reply.
                VipUtil.importServerInfo(context);
                int receivedVipDays1 = VipUtil.getReceivedVipDays(context);
                Log.d(TAG, "getVip onSuccess: " + receivedVipDays + ", " + receivedVipDays1);
                int diff = receivedVipDays1 - receivedVipDays;
                Log.d(TAG, "getVip onSuccess: diffDays = " + diff);
                if (diff > 0) {
                    if (context != null && !isFinishing()) {
                        ToastUtil.showToast(context, String.format(context.getString(R.string.get_vip_count), diff + ""));
                    }
                }

                refreshUi();
                // The package-scoped action lets other components refresh their VIP status.
                Intent intent = new Intent(getPackageName() + ".action.update.vip");
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(final String error) {
                Log.d(TAG, "getVip onFailed: " + error);
                if (context != null && !isFinishing()) {
                    dismissLoading();
                    ToastUtil.showToast(context, R.string.network_error_later);
                }
            }
        });
    }

    /**
     * Toasts and closes the screen; nothing happens once the activity is finishing, so late
     * callbacks have no effect.
     */
    private void showNetworkError() {
        if (context != null && !isFinishing()) {
            ToastUtil.showToast(context, R.string.network_error_later);
            finishWithAnimation();
        }
    }

    private void finishSafely() {
        if (context != null && !isFinishing()) {
            finishWithAnimation();
        }
    }

    /**
     * Returns true whenever a dialog object exists and the activity is alive, whether or not the
     * dialog was showing; callers use that to decide on toasts.
     */
    private boolean dismissLoading() {
        boolean cancelled = false;
        if (context != null && !isFinishing()) {
            if (loadingDialog != null) {
                cancelled = true;
                loadingDialog.dismiss();
            }
        }
        return cancelled;
    }

    /**
     * Keeps the instance from LoadingDialog.getInstance in the field and reuses it for later
     * calls.
     */
    private void showLoading() {
        if (context != null && !isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.getInstance();
            }
            loadingDialog.showProgress(context, context.getString(R.string.loading));
        }
    }

    /**
     * Builds the JSON body shared by all four request types: channel ids, user id, zone name,
     * local clock time and the request type. Returns null if a put throws JSONException.
     */
    public static String buildParams(Context context, String type) {
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("chid", AppInfoUtil.getChannelId(context));
            jsonObject1.put("subchid", AppInfoUtil.getSubChannelId(context));
            jsonObject1.put("uid", UserIdUtil.getUidAsync(context));
            // Short display name of the default zone without daylight saving. clientTime is
            // formatted in the default zone itself.
            String timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

            jsonObject1.put("gmt", timezone);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());


            String format = sdf.format(new Date());

            Log.d(TAG, "getParams: date = " + format);
            jsonObject1.put("clientTime", format);
            // The callers here use "1" to fetch, "2" to record a watch, "3" to claim VIP and "4"
            // to clear.
            jsonObject1.put("type", type);
            Log.d(TAG, "getParams: " + jsonObject1.toString());
            return jsonObject1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each stop after a successful fetch writes the next local midnight, unless one is already
     * pending; fetchServerInfo later compares the current time with it to decide on the daily
     * clear. The broadcast then tells other components to refresh.
     */
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        //记录时间
        long lastTime = SharedPrefs.getLong(context, "free_vip_sp", "admob_award_last_time", 0L);
        // Skipping when the value is non-zero keeps the first scheduled midnight instead of moving
        // it on every stop.
        if (lastTime == 0L && serverInfoLoaded) {
            NextDayInfo nextDayInfo = new NextDayInfo().computeNextDay();
            Date date = nextDayInfo.getDate();
            long timestamp = nextDayInfo.getTimestamp();
            Log.d(TAG, "onSuccess: " + date + ", time = " + timestamp);
            if (timestamp != 0) {
                SharedPrefs.putLong2(context, "free_vip_sp",
                        "admob_award_last_time", timestamp);
            }
        }

        Intent intent = new Intent(getPackageName() + ".action.refresh.admob");
        sendBroadcast(intent);
    }

    /**
     * Redraws from the stored reply: the rules row is hidden when the rules text is empty, the day
     * counts get the unit string, progress shows as count/max (for example 2/5), and the VIP
     * button is enabled only when pending days exceed 0.
     */
    private void refreshUi() {
        if (context == null) {
            return;
        }
        VipUtil.importServerInfo(context);
        String rules = VipUtil.getRules(context);
        if (rulesLayout != null) {
            if (TextUtils.isEmpty(rules)) {
                rulesLayout.setVisibility(View.GONE);
            } else {
                rulesLayout.setVisibility(View.VISIBLE);
            }
        }
        int pendingDays = VipUtil.getPendingDays(context);
        if (pendingVipText != null) {
            pendingVipText.setText(pendingDays + context.getString(R.string.days_unit));
        }
        if (receivedVipText != null) {
            int receivedVipDays = VipUtil.getReceivedVipDays(context);
            receivedVipText.setText(receivedVipDays + context.getString(R.string.days_unit));
        }

        if (buttonVipText != null) {
            int maxVideos = VipUtil.getMaxVideos(context);
            int videoCounts = VipUtil.getVideoCounts(context);
            buttonVipText.setText(videoCounts + "/" + maxVideos);
        }

        if (getVipLabel != null) {
            updateButtonState(pendingDays > 0);
        }
    }

    /**
     * Gives the same short, non-daylight-saving zone name that buildParams sends as gmt; onCreate
     * calls it only to log.
     */
    public static String getTimeZoneName() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    // computes the start of the next local day
    private class NextDayInfo {
        /**
         * These stay null and 0 until computeNextDay runs.
         */
        private Date nextDay;
        private long timestamp;

        public Date getDate() {
            return nextDay;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public NextDayInfo computeNextDay() {
            long currentTimeMillis = System.currentTimeMillis();
            TimeZone timeZone = TimeZone.getDefault();
            // Adding the raw offset to UTC millis gives local millis, and their remainder by one
            // day is the time since local midnight; subtracting that and adding a day lands on the
            // next local midnight. Example with offset 3,600,000 (UTC+1) at 22:30 UTC: local time
            // is 23:30, the remainder is 84,600,000, and the result is 00:00 local, 30 minutes
            // ahead. The raw offset leaves out daylight saving.
            long time = currentTimeMillis - (timeZone.getRawOffset() + currentTimeMillis) % (1000 * 60 * 60 * 24) + 24 * 60 * 60 * 1000;
            nextDay = new Date(time);
            timestamp = nextDay.getTime();
            Log.d(TAG, "invoke: " + nextDay + "\n " + timestamp);
            return this;
        }
    }

    /**
     * The tags set here are the integers onClick switches on, while the back arrow uses its own
     * method reference. The VIP button starts disabled until refreshUi sees pending days.
     */
    private void initViews() {
        getVipIcon = findViewById(R.id.iv_get_vip);
        getVipIcon.setTag(TAG_GET_VIP);
        getVipIcon.setOnClickListener(this);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.free_for_vip);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);

        rulesLayout = findViewById(R.id.ll_rules);
        rulesLayout.setTag(TAG_SHOW_RULES);
        rulesLayout.setOnClickListener(this);

        pendingVipText = findViewById(R.id.tv_pending_vip);

        receivedVipText = findViewById(R.id.tv_received_vip);

        buttonVipText = findViewById(R.id.tv_button_get_vip);


        watchVideosLayout = findViewById(R.id.rl_watch_videos);
        watchVideosLayout.setTag(TAG_WATCH);
        watchVideosLayout.setOnClickListener(this);

        getVipLabel = findViewById(R.id.tv_get_vip);
        getVipLabel.setTag(TAG_BUTTON_GET_VIP);
        getVipLabel.setOnClickListener(this);

        updateButtonState(false);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Only the background and the flag change; the label stays clickable so onClick can still
     * explain why nothing happened.
     */
    private void updateButtonState(boolean enable) {
        buttonEnabled = enable;
        if (enable) {
            getVipLabel.setBackgroundResource(R.drawable.user_button_bg_selector);
        } else {
            getVipLabel.setBackgroundResource(R.drawable.user_button_bg_disable);
        }
    }

    /**
     * Skips null slots, slots that are ready and slots whose load has started, so loadAd runs only
     * on slots that are idle.
     */
    private void preloadAds() {
        for (BaseRewardAd rewardAd : adList) {
            if (rewardAd != null &&
                    !rewardAd.isReady() &&
                    !rewardAd.getStarted()) {
                loadAd(rewardAd);
            }
        }
    }

    /**
     * Each slot loads again after it closes or pays out, so the list is refilled for the next
     * watch. A load failure toasts only when a loading dialog was there to dismiss.
     */
    private void loadAd(@NonNull BaseRewardAd rewardAd) {
        rewardAd.load(context, new RewardListener() {

            @Override
            public void onLoaded() {

            }

            @Override
            public void onClosed() {
                dismissLoading();
                loadAd(rewardAd);
            }

            @Override
            public void onShown() {

            }

            @Override
            public void onRewarded() {
                dismissLoading();
                loadAd(rewardAd);
                // The watch is recorded with the server after the next load has been queued.
                pushWatchRecord();
            }

            @Override
            public void onShowFailed(BaseRewardAd.LoadState state) {

            }

            @Override
            public void onLoadFailed(BaseRewardAd.LoadState state) {
                boolean cancelled = dismissLoading();
                if (cancelled) {
                    ToastUtil.showToast(context, "Please try again later");
                }
            }

            @Override
            public void onRewardFailed(BaseRewardAd.LoadState state) {

            }
        });
    }

    /**
     * An empty adList means no factory matched the stored platform, so the screen closes;
     * otherwise each ad is resumed along with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adList.isEmpty()) {
            ToastUtil.showToast(context, "Ad config error");
            finishSafely();
            return;
        }
        for (BaseRewardAd rewardAd : adList) {
            rewardAd.resume();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        for (BaseRewardAd rewardAd : adList) {
            rewardAd.pause();
        }
    }

    /**
     * Clearing all messages stops the poll and the timeout from acting on a destroyed activity
     * before the ads themselves are destroyed.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        for (BaseRewardAd rewardAd : adList) {
            rewardAd.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Reads the integer tag set in initViews. A click within 500 ms of the last accepted one is
     * dropped: taps at 0 ms and 300 ms let only the first through, while one at 600 ms is
     * accepted. The absolute value also lets clicks through after the clock moves backward.
     */
    @Override
    public void onClick(View v) {
        int tag = Integer.valueOf(v.getTag().toString());
        long current = System.currentTimeMillis();
        long diff = Math.abs(current - lastClickTime);
        if (diff > 500) {
            lastClickTime = current;
        } else {
            return;
        }
        switch (tag) {
            case TAG_BUTTON_BACK: {
                finishWithAnimation();
            }
            break;
            case TAG_GET_VIP: {
                watchVideoAd();
                EventTracker.create().reset().description("点击banner看广告").priKey1(101000).priKey2(3).intKey0().build(context);
            }
            break;
            case TAG_SHOW_RULES: {
                showRulesDialog();
                EventTracker.create().reset().description("点击活动规则").priKey1(101000).priKey2(2).intKey0().build(context);
            }
            break;
            case TAG_WATCH: {
                watchVideoAd();
                EventTracker.create().reset().description("点击看视频广告").priKey1(101000).priKey2(4).intKey0().build(context);
            }
            break;
            case TAG_BUTTON_GET_VIP: {
                int pendingDays = VipUtil.getPendingDays(context);
                int videoCounts = VipUtil.getVideoCounts(context);
                int maxVideos = VipUtil.getMaxVideos(context);
                Log.d(TAG, "onClick: TAG_BUTTON_GET_VIP " + buttonEnabled + ", " + pendingDays + ", " + videoCounts + ", " + maxVideos);
                if (!buttonEnabled) {
                    // While the button is disabled, the come-back-tomorrow toast appears only when
                    // nothing is pending and today's videos are used up, for example 0 pending
                    // with 5 of 5 watched.
                    if (pendingDays == 0 && videoCounts == maxVideos) {
                        ToastUtil.showToast(context, R.string.please_tomorrow);
                    }
                    return;
                }
                requestVip();
                EventTracker.create().reset().description("点击看视频,领会员").priKey1(101000).priKey2(5).intKey0().build(context);
            }
            break;
        }
    }

    /**
     * Refuses once the daily count reaches the maximum. Otherwise it shows the loading dialog,
     * restarts loading if any slot has not started, and then either shows a ready ad at once or
     * polls every second through the handler for up to 10 seconds.
     */
    private void watchVideoAd() {
        int videoCounts = VipUtil.getVideoCounts(context);
        int maxVideos = VipUtil.getMaxVideos(context);
        if (videoCounts >= maxVideos) {
            ToastUtil.showToast(context, R.string.watch_video_max_count);
            return;
        }

        showLoading();
        boolean needPreload = false;
        for (BaseRewardAd rewardAd : adList) {
            if (!rewardAd.getStarted()) {
                needPreload = true;
                break;
            }
        }
        if (needPreload) {
            preloadAds();
        }

        boolean showed = showReadyAd();
        if (!showed) {
            handler.removeMessages(1001);
            handler.sendEmptyMessageDelayed(1001, TimeUnit.SECONDS.toMillis(10));
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 1000);
        }
    }
    /**
     * Inflates the rules layout into a full-width, centred dialog filled with the text from
     * VipUtil.getRules. Returns null when inflation fails or the activity is finishing, and
     * otherwise returns the dialog after showing it.
     */
    private Dialog showRulesDialog() {
        Dialog dialog = null;
        View rootView = ResourceUtil.inflateLayout(context, R.layout.dialog_custom_admob_award_ly);
        if (rootView == null) {
            return null;
        }
        dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
        View closeDialog = dialog.findViewById(R.id.fl_close);
        if (closeDialog !=null) {
            Dialog finalDialog = dialog;
            // finalDialog is an effectively final copy, so the lambda can capture it.
            closeDialog.setOnClickListener(view ->dismissDialog(finalDialog,view));
        }
        TextView textView = dialog.findViewById(R.id.tv_content);
        textView.setText(VipUtil.getRules(context));

        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Dismisses the dialog only while it is showing.
     */
    private static void dismissDialog(Dialog dialog,View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
