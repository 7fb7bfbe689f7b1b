/*
 * Decides whether a splash ad may be shown for a numbered position, chooses the ad network factory
 * for it and starts loading it. All state lives in AdPrefs: configuration such as con,
 * minInterTime, time, hottime, codetime and splashStartMinute sits under keys prefixed by
 * InitFactory.getPref("sl", position), while last-show times and failure counts sit in the
 * timestamp file. The entry checks run in a fixed order: A/B-test position blocking, VIP or
 * new-user blocking, a global gap, then the per-position timing in isSplashTime. isSplashTime can
 * reset failure counts and stamp lasttime as a side effect.
 */
package com.galtenor.kxqp.ads.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.app.main.AbTestHelper;
import com.app.core.main.vip.VipManager;
import com.galtenor.kxqp.ads.InitFactory;
import com.galtenor.kxqp.ads.base.BaseFactory;
import com.galtenor.kxqp.ads.base.BaseInterstitialAd;
import com.galtenor.kxqp.ads.model.AdConfig;
import com.galtenor.kxqp.ads.splash.AdCallback;
import com.galtenor.kxqp.ads.splash.SplashAdCallback;
import com.galtenor.kxqp.util.BaseGameUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * @Description 开屏广告管理类
 */
public class SplashAdManager {

    /**
     * 根据广告位判断是否可以显示开屏广告，包含限制逻辑和配置
     *
     * @param context  上下文
     * @param placeId  广告位
     * @param hotStart 是否热启动
     * @return 是否可以显示
     */
    public static boolean canShowSplash(Context context, int placeId, boolean hotStart) {
        if (isSplashPositionBlocked(context, placeId)) {
            return false;
        }

        if (isAdBlocked(context)) {
            return false;
        }

        String pref = InitFactory.getPref("sl", placeId);
        // This measures against the app-wide main_splash_last_time, while isSplashTime checks the
        // same minInterTime again against the position's own lasttime.
        long diffMainTime = Math.abs(System.currentTimeMillis() - AdPrefs.adSwitcherTimePrefs.getLong("main_splash_last_time", 0));
        int minInterTime = AdPrefs.adSwitcherPrefs.getInt(pref + "minInterTime", 0);
        long currentInterval = TimeUnit.MINUTES.toMillis(minInterTime);
        boolean isAppTime = diffMainTime >= currentInterval;
        if (!isAppTime) {
            LogUtil.logDebug("AdManagerOfSplash", "isAppTime: diffMainTime limit");
            return false;
        } else {
            return isSplashTime(placeId, hotStart);
        }
    }

    /**
     * 加载开屏广告
     *
     * @param context  context
     * @param position sl1 sl2 ...
     * @param callback 广告加载回调
     */
    public static void fetchSplashAd(Context context, int position, @NonNull AdCallback callback) {
        LogUtil.logDebug("AdManagerOfSplash", "fetchSplashAd: ");
        if (!BaseGameUtil.isNetworkConnected(context)) {
            callback.onFailure();
            return;
        }
        if (DialogUtils.isDialogBlocked(context)) {
            callback.onFailure();
            return;
        }

        BaseFactory splashFactory = getSplashFactory(context, position);
        LogUtil.logDebug("AdManagerOfSplash", "fetchSplashAd: splashFactory = " + splashFactory);
        if (splashFactory == null) {
            callback.onFailure();
            return;
        }

        BaseInterstitialAd adsFactory = splashFactory.getSplashAd();
        if (adsFactory == null) {
            LogUtil.logInfo("AdManagerOfSplash", "fetchSplashAd: adsFactory have not splash ad !");
            callback.onFailure();
            return;
        }
        // 加载广告 显示开屏广告
        callback.onSuccess();
        ThreadPoolManager.postMain(() -> loadSplashAd(adsFactory, context, position, callback));
    }

    private static void loadSplashAd(BaseInterstitialAd adsFactory, Context context, int position, AdCallback callback) {
        adsFactory.setup(
                context,
                new AdConfig.Builder().setPlaceId(position).build(),
                new SplashAdCallback(
                        context,
                        position,
                        callback::onFailure));
    }

    /**
     * 检查开屏请求是否达到失败次数限制，达到时重置失败次数并记录时间
     *
     * @param adType id 1,2,3,4
     * @return true 达到限制，不能请求  false 未达到限制
     */
    public static boolean checkFailedLimit(int adType) {
        LogUtil.logDebug("AdManagerOfSplash", "checkFailedCount: position = " + adType);
        int failedCount;
        String prefSl = InitFactory.getPref("sl", adType);
        failedCount = AdPrefs.adSwitcherTimePrefs.getInt(prefSl + "failedcount", 0);

        LogUtil.logDebug("AdManagerOfSplash", "checkFailedCount: failed to:" + failedCount);
        int failedTimes = AdPrefs.adSwitcherPrefs.getInt("splashRequestCount", 0);
        // A splashRequestCount of 0 or less turns the limit off. For example, with a limit of 3
        // and a stored failedcount of 3, the count resets to 0 and lasttime becomes now, so the
        // minInterTime and interval checks in isSplashTime start again from this moment.
        if (failedTimes > 0 && failedCount >= failedTimes) {
            AdPrefs.adSwitcherTimePrefs.edit()
                    .putInt(prefSl + "failedcount", 0)
                    .putLong(prefSl + "lasttime", System.currentTimeMillis())
                    .apply();
            return true;
        }
        return false;
    }

    /**
     * 获取开屏广告工厂
     *
     * @param context  context
     * @param position 开屏广告位
     * @return BaseFactory
     */
    public static BaseFactory getSplashFactory(Context context, int position) {
        BaseFactory baseFactory = null;
        int failedCount;
        String prefSl = InitFactory.getPref("sl", position);
        failedCount = AdPrefs.adSwitcherTimePrefs.getInt(prefSl + "failedcount", 0);
        LogUtil.logDebug("AdManagerOfSplash", "getSplashFactoryWithFailedCount: failed_count:" + failedCount);
        // The failure count rotates through three config keys: 0, 3, 6 use "con"; 1, 4 use "con2";
        // 2, 5 use "con3". A missing key gives -1 and a null factory.
        int con = failedCount % 3 + 1;
        int ss = AdPrefs.adSwitcherPrefs.getInt(prefSl + "con" + (con == 1 ? "" : con), -1);
        if (ss != -1) {
            baseFactory = InitFactory.getFactoryByType(context, ss);
        }
        return baseFactory;
    }

    /**
     * 检查记录时间是否落在当前时间所在的时间段之外，算法如下：
     * 1.以配置的开始时间点为基准，按间隔将时间划分成若干时间段
     * 2.计算当前时间所在时间段的开始时间和结束时间
     * 3.判断记录时间是否在该时间段内
     *
     * @param startMinute    开始时间点
     * @param durationMinute 间隔时间
     * @param timeNow        当前实际时间
     * @param lastSaveTime   记录时间
     * @return 是否超过某个范围
     */
    public static boolean isOutsideSplashWindow(int startMinute, int durationMinute, long timeNow, long lastSaveTime) {
        // This is the configured time of day on the same calendar date as timeNow, so it can fall
        // before or after now.
        long start = getSplashStartTime(startMinute, timeNow);
        boolean before = start > timeNow; //配置的时间点在当前时间之后
        // durationMinute must be positive, because a zero duration makes the long divisions below
        // throw ArithmeticException.
        long dur = TimeUnit.MINUTES.toMillis(durationMinute);
        long end;
        long restart;
        if (before) {
            //向前推算出当前时间所在时间段的开始时间和结束时间
            end = start - ((start - timeNow) / dur) * dur;
            restart = end - dur;
        } else {
            //向后推算出当前时间所在时间段的开始时间和结束时间
            restart = (((timeNow - start) / dur) * dur) + start;
            end = restart + dur;
        }

        //检测记录时间是否在该时间段的开始时间和结束时间范围内
        return (lastSaveTime < restart || lastSaveTime > end);
    }

    /**
     * 获取配置的时间点时间
     *
     * @param startMinute 从某天零点开始算起，分钟数
     * @param timeNow     真实时间
     * @return timePref
     */
    public static long getSplashStartTime(int startMinute, long timeNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeNow));
        // The local time zone of the default Calendar applies. For example, 485 gives 08:05.
        // Because the calendar is lenient, a value such as 1500 sets hour 25 and rolls over to
        // 01:00 on the next day.
        calendar.set(Calendar.HOUR_OF_DAY, startMinute / 60);
        calendar.set(Calendar.MINUTE, startMinute % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * 判断广告位1的开屏是否可以显示
     *
     * @param context 上下文
     * @return 是否可以显示
     */
    public static boolean canShowAppOpenSplash(Context context) {
        // Position 1 is fixed here. AppOpenManager is instantiated before the blocked result is
        // returned.
        if (isSplashPositionBlocked(context, 1)) {
            AppOpenManager.getInstance();
            return false;
        }

        if (isAdBlocked(context)) {
            return false;
        }

        String prefSl = InitFactory.getPref("sl", 1);
        long diffMainTime =
                Math.abs(System.currentTimeMillis() - AdPrefs.adSwitcherTimePrefs.getLong("shortcut_splash_lasttime", 0));
        int minInterTime = AdPrefs.adSwitcherPrefs.getInt(prefSl + "minInterTime", 0);
        boolean isAppTime = diffMainTime >= TimeUnit.MINUTES.toMillis(minInterTime);
        if (!isAppTime) {
            LogUtil.logDebug("AdManagerOfSplash", "isAppOpenSplashTime: diffMainTime limit");
            return false;
        } else {
            if (isSplashTimeAt(1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断被拦截的广告位是否到了请求时间
     *
     * @param position 广告位position
     * @return true 在请求的时间点
     */
    public static boolean isSplashAllowed(Context context, int position) {
        // This is the inverse of canShowSplash: only a position that the A/B test blocks can pass
        // this check.
        if (!isSplashPositionBlocked(context, position)) {
            return false;
        }

        if (isAdBlocked(context)) {
            return false;
        }
        return isSplashTimeAt(position);
    }

    public static boolean isSplashTimeAt(int position) {
        // hotStart is false here, so positions 2 and 3 read codetime rather than hottime.
        return isSplashTime(position, false);
    }

    /**
     * 检查要请求的广告时间，是否在时间范围内
     *
     * @param position position
     * @return true 可以显示广告 false 不能显示广告
     */
    public static boolean isSplashTime(int position, boolean hotStart) {
        LogUtil.logDebug("AdManagerOfSplash", "isSplashTime: ");
        // This is called first because reaching the limit resets the count and stamps lasttime,
        // which the minInterTime check below then reads.
        if (checkFailedLimit(position)) {  //检查是否超过失败次数
            LogUtil.logDebug("AdManagerOfSplash", "isSplashTime: failedCount limit");
            return false;
        }

        String prefSl = InitFactory.getPref("sl", position);
        boolean timeIsOk = true;
        long currentTime = System.currentTimeMillis();
        int minInterTime = AdPrefs.adSwitcherPrefs.getInt(prefSl + "minInterTime", 0);
        long lastTime = AdPrefs.adSwitcherTimePrefs.getLong(prefSl + "lasttime", 0);
        long diffTime = Math.abs(currentTime - lastTime);
        long minLimit = TimeUnit.MINUTES.toMillis(minInterTime);
        //检查minInterTime
        if (diffTime < minLimit) {
            LogUtil.logDebug("AdManagerOfSplash", "isSplashTime: minInterTime limit");
            return false;
        }

        int ti;
        // Only positions 2 and 3 tell hot starts from cold starts; every other position reads the
        // single time key.
        if (position == 2 || position == 3) {
            if (hotStart) {
                ti = AdPrefs.adSwitcherPrefs.getInt(prefSl + "hottime", 0);
            } else {
                ti = AdPrefs.adSwitcherPrefs.getInt(prefSl + "codetime", 0);
            }
        } else {
            //请求间隔，如time=60即间隔为60分钟请求一次广告
            ti = AdPrefs.adSwitcherPrefs.getInt(prefSl + "time", 0);
        }

        // An interval of 0 allows the splash after the minInterTime check, whatever the stored
        // lastTime is.
        if (ti == 0) {
            LogUtil.logDebug("AdManagerOfSplash", "isSplashTime: ti==0");
            return true;
        }

        int splashStartMinuteTime = AdPrefs.adSwitcherPrefs.getInt(prefSl + "splashStartMinute", -1);
        LogUtil.logDebug("AdManagerOfSplash", "isSplashTime: ti:" + ti + "  lastTime:" + lastTime + " minInterTime : " + minInterTime
                + " splashStartMinute:" + splashStartMinuteTime);
        // A lastTime of 0 means no request was ever stamped for this position, so timeIsOk stays
        // true.
        if (lastTime == 0) { //第一次尝试请求广告
        } else {
            if (splashStartMinuteTime == -1) {
                // Without a start minute, this is a plain rolling gap. For example, with ti at 60
                // and the last show 45 minutes ago, the result is false; a negative ti also gives
                // false.
                if (ti > 0 && (diffTime > TimeUnit.MINUTES.toMillis(ti))) {
                } else {
                    timeIsOk = false;
                }
            } else {
                // With a start minute, the day is cut into ti-minute windows anchored at that time
                // of day, and the splash may show only once the last show lies outside the current
                // window.
                timeIsOk = isOutsideSplashWindow(splashStartMinuteTime, ti, currentTime, lastTime);
            }
        }
        LogUtil.logDebug("AdManagerOfSplash", "isSplashTime: pref:" + prefSl + " timeIsOk:" + timeIsOk);
        return timeIsOk;
    }

    /**
     * 是否是会员或者新用户，需要拦截所有广告
     *
     * @param context 上下文
     * @return true 拦截广告
     */
    public static boolean isAdBlocked(Context context) {
        // VIP users are blocked before the new-user check runs, so AdInterceptor is not consulted
        // for them.
        if (VipManager.getInstance().isVip(context)) {
            return true;
        }

        return AdInterceptor.shouldIntercept(context);
    }

    /**
     * 广告位1到3中是否有开屏被拦截
     * @param context 上下文
     * @return true 有开屏被拦截
     */
    public static boolean isAnySplashBlocked(Context context) {
        // Only positions 1 to 3 are checked; position 4 is not part of this test.
        for (int i = 1; i <= 3; i++) {
            if (isSplashPositionBlocked(context, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 这个和AB测试有关，如果不开启AB测试则不存在拦截问题
     * @param context 上下文
     * @return true 当前开屏被拦截
     */
    public static boolean isSplashPositionBlocked(Context context, int position) {
        if (!AbTestHelper.isAbTestOn(context)) {
            return false;
        }

        String prefSl = InitFactory.getPref("sl", position);
        // Only the primary "con" key is read, whatever the position's failure count; a position
        // counts as blocked only when that value equals 65.
        int ss = AdPrefs.adSwitcherPrefs.getInt(prefSl + "con", -1);
        return ss == 65;
    }

    public static boolean canShowSplashForType4(Context context) {
        // Position 4 is gated by its own A/B flag instead of isSplashPositionBlocked.
        if (!AbTestHelper.isType4Enabled(context)) {
            return false;
        }

        if (isAdBlocked(context)) {
            return false;
        }
        return isSplashTimeAt(4);
    }
}
