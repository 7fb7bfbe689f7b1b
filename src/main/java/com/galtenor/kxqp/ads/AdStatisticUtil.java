/*
 * Reports ad lifecycle events (request, response, impression start and end, click) to
 * StatisticManager as JSON. A RequestParam is created per ad request. Its constructor loads the
 * shared static IDs through initGlobalParam, picks a cold or hot launch mode and a request index,
 * and prepares a ParamBuilder with the fields common to every event of that request. trackEvent
 * queues a task on TaskRunner. The task stamps the event time on the RequestParam, derives
 * response or impression durations from earlier stamps, sets the error code and sends the JSON
 * under type 107000. The singleton instance holds only the init flags and the launch-mode flags.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.common.lib.util.TaskRunner;
import com.common.lib.util.device.LocaleUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.common.lib.util.AbTestUtil;
import com.common.lib.util.StatisticManager;
import com.common.lib.util.SharedPrefsWriter;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: AdStatisticUtil</p>
 * <p>Description: 广告加载上报</p>
 */
public class AdStatisticUtil {

    private static final String TAG = "AdStatisticUtil";
    /**
     * Only these two formats pick a launch mode: interstitial uses the splash flag and
     * native_advanced uses the banner flag. Any other format leaves launch_mode null.
     */
    public static final String AD_FORMAT_INTERSTITIAL = "interstitial";
    public static final String AD_FORMAT_NATIVE_ADVANCED = "native_advanced";

    /**
     * Of these ids, only PLATFORM_ADMOB changes behaviour: it adds sdk_version and ad_unit_id to
     * the builder and shifts error codes by RESPONSE_ERROR_CODE_OFFSET.
     */
    public static final int PLATFORM_APPLOVIN = 2;
    public static final int PLATFORM_ADMOB = 1;
    public static final int PLATFORM_SMAATO = 3;

    /**
     * Static values shared by every RequestParam and filled by initGlobalParam. Each builder
     * stores the String it saw when it was created, so reassigning these later does not change
     * builders that already exist.
     */
    private static String sdkVersion;
    private static String googleAdId;
    private static String androidId;
    /**
     * 当前App是否是冷启动的首次广告条
     */
    private boolean isBannerColdLaunch = true;
    /**
     * 是否是首个闪屏广告
     */
    private boolean isSplashCold = true;

    /**
     * 是否是冷启动的应用置前台
     */
    private boolean launchModeChangeFlag = false;

    /**
     * The first initGlobalParam call does the full load. Later calls only retry the Google ad id.
     */
    private boolean mInitFlag = false;
    private boolean mAdMobAdInitFlag = false;

    /**
     * With the offset, AdMob reports are shifted: timeout -1 becomes 2, load -2 becomes 1, default
     * -3 becomes 0, and an SDK error code n becomes n+3. Other platforms send the raw value.
     */
    public static final int RESPONSE_TIMEOUT = -1;
    public static final int RESPONSE_LOAD = -2;
    public static final int RESPONSE_DEFAULT = -3;
    public static final int RESPONSE_ERROR_CODE_OFFSET = 3;

    private static final String EVENT_TYPE_NAME = "广告相关统计";

    //上报的key的名称
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_AD_UNIT_ID = "ad_unit_id";
    private static final String KEY_GOOGLE_AD_ID = "google_ad_id";
    private static final String KEY_AD_REQUEST_INDEX = "ad_request_index";
    private static final String KEY_AD_UNIT_FORMAT = "ad_unit_format";
    private static final String KEY_LAUNCH_MODE = "launch_mode";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PLACE_ID = "place_id";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_TIME_STAMP = "timestamp";
    private static final String KEY_EVENT = "event";
    private static final String KEY_DELTA_TIME = "delta_time";

    private static final String LAUNCHER_MODE_COLD = "cold";
    private static final String LAUNCHER_MODE_HOT = "hot";

    private static AdStatisticUtil mUtils;

    private AdStatisticUtil() {
    }

    /**
     * Only the lazy creation is synchronized; the instance flags themselves are read and written
     * without a lock.
     */
    public static synchronized AdStatisticUtil getInstance() {
        if (mUtils == null) {
            mUtils = new AdStatisticUtil();
        }
        return mUtils;
    }

    /**
     * 初始化公用参数
     *
     * @param context
     */
    public void initGlobalParam(Context context) {
        if (!mInitFlag) {
            mInitFlag = true;
            // Read from the "statistic" preferences file. "unknown" is the marker that a later
            // call will retry.
            googleAdId = SharedPrefsWriter.getString(context, "statistic", KEY_GOOGLE_AD_ID, "unknown");
            androidId = LocaleUtil.getAndroidId(context);
            // An empty Android id is replaced by "unknown", so request indexes never start with an
            // empty prefix.
            if (TextUtils.isEmpty(androidId)) {
                androidId = "unknown";
            }
        } else {
            //google_ad_id 尚未获取到时再次读取
            if ("unknown".equals(googleAdId)) {
                googleAdId = SharedPrefsWriter.getString(context, "statistic", KEY_GOOGLE_AD_ID, "unknown");
            }
        }
        // sdk_version is read only after setAdMobAdInitFlag(true), and only while it is still
        // empty. If the read throws, the value stays empty and the next call retries.
        if (mAdMobAdInitFlag && TextUtils.isEmpty(sdkVersion)) {
            try {
                sdkVersion = MobileAds.getVersionString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public boolean isAdMobAdInitFlag() {
        return mAdMobAdInitFlag;
    }

    /**
     * admob 是否初始化
     *
     * @param adMobAdInitFlag
     */
    public void setAdMobAdInitFlag(boolean adMobAdInitFlag) {
        // Set this to true before RequestParams are built if their AdMob builders should carry an
        // sdk_version. Builders created earlier keep a null value.
        mAdMobAdInitFlag = adMobAdInitFlag;
    }

    /**
     * 是否是横幅广告的冷启动
     *
     * @return
     */
    public boolean isBannerColdLaunch() {
        return isBannerColdLaunch;
    }

    /**
     * 是否是闪屏广告的冷启动
     *
     * @return
     */
    public boolean isSplashColdLaunch() {
        // Returns true on the first call to the singleton and false on every call after that. The
        // RequestParam constructor calls it for each interstitial, so only the first interstitial
        // request is reported as "cold".
        if (isSplashCold) {
            isSplashCold = false;
            return true;
        }
        return false;
    }

    /**
     * 横幅广告调制热启动
     */
    public void setBannerHotLaunch() {
        // Takes two calls to switch. The first call only arms launchModeChangeFlag, and the second
        // sets banner to hot. Example: after one call isBannerColdLaunch() is still true; after
        // two calls it is false.
        if (launchModeChangeFlag) {
            isBannerColdLaunch = false;
            return;
        }
        launchModeChangeFlag = true;
    }

    /**
     * 上报请求情况
     *
     * @param param
     * @param event
     */
    public static void trackEvent(final RequestParam param, final int event) {
        // RESPONSE_DEFAULT (-3) is sent as 0 for AdMob and as -3 for other platforms.
        trackEvent(param, event, RESPONSE_DEFAULT);
    }

    /**
     * 上报请求情况
     *
     * @param param
     * @param event
     * @param errorCode
     */
    public static void trackEvent(final RequestParam param, final int event, final int errorCode) {
        Log.d(TAG, "trackEvent: ");
        // Checked here so nothing is queued for a missing param, and checked again inside the
        // task.
        if (param == null || param.context == null) {
            return;
        }
        // ParamBuilder.build runs inside the task, so the event timestamp and the durations are
        // taken when the task runs, not when trackEvent is called.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (param != null && param.context != null) {
                    LogUtil.log(TAG, "trackEvent: "
                            + "event = " + event + " errorCode = " + errorCode);
                    StatisticManager.getInstance().newBuilder().setName(EVENT_TYPE_NAME).setType(107000)
                            .setPlaceId(param.placeId).setEvent(event).setParams(ParamBuilder.build(param, event
                            , errorCode)).send(param.context);
                }
            }
        });
    }

    /**
     * 上报结果情况
     *
     * @param param
     * @param errorCode
     */
    public static void trackResponseEvent(final RequestParam param, int errorCode) {
        // Sends event code 2 (EVENT_ON_RESPONSE), which also computes the request-to-response
        // duration.
        trackEvent(param, AdStatisticUtil.ParamBuilder.EVENT_ON_RESPONSE, errorCode);
    }

    private static boolean isPlatformAdMob(int platform) {
        return platform == PLATFORM_ADMOB;
    }

    private static boolean isPlatformAdMob(RequestParam param) {
        if (param != null) {
            return isPlatformAdMob(param.platform);
        }
        return false;
    }

    /**
     * Collects key/value pairs and turns them into a JSON string. Putting a key that already
     * exists replaces its value, which lets one builder be reused for every event of a request.
     */
    public static class ParamBuilder {
        /**
         * 事件类型
         */
        private static final int EVENT_REQUEST = 1;
        private static final int EVENT_ON_RESPONSE = 2;
        private static final int EVENT_ON_IMPRESSION_START = 3;
        private static final int EVENT_ON_IMPRESSION_END = 4;
        private static final int EVENT_ON_CLICK = 5;

        private LinkedHashMap<String, Object> params;

        ParamBuilder() {
            params = new LinkedHashMap<>();
        }

        /**
         * Mutates param: it stamps the time field for the event, stores any derived delta and
         * writes error, timestamp and delta into the param's shared builder. Example: a request
         * stamped at 1000 and a response at 1250 give delta_time 250.
         */
        private static String build(RequestParam param, int event, int errorCode) {
            long timeStamp = 0;
            long deltaTime = 0;

            if (param != null) {
                switch (event) {
                    case EVENT_REQUEST:
                        param.requestStartTime = System.currentTimeMillis();
                        timeStamp = param.requestStartTime;
                        break;
                    case EVENT_ON_RESPONSE:
                        param.responseTime = System.currentTimeMillis();
                        timeStamp = param.responseTime;
                        // A requestStartTime of 0 means no request event was tracked for this
                        // param, so delta_time stays 0 instead of being a full epoch time.
                        if (param.requestStartTime != 0) {
                            param.responseDeltaTime = param.responseTime - param.requestStartTime;
                            deltaTime = param.responseDeltaTime;
                        }
                        break;
                    case EVENT_ON_IMPRESSION_START:
                        param.impressionStartTime = System.currentTimeMillis();
                        timeStamp = param.impressionStartTime;
                        break;
                    case EVENT_ON_IMPRESSION_END:
                        param.impressionTime = System.currentTimeMillis();
                        timeStamp = param.impressionTime;
                        // Impression delta is measured from the response stamp. It stays 0 if no
                        // response event was tracked first.
                        if (param.responseTime != 0) {
                            param.impressionDeltaTime = param.impressionTime - param.responseTime;
                            deltaTime = param.impressionDeltaTime;
                        }
                        break;
                    case EVENT_ON_CLICK:
                        param.clickTime = System.currentTimeMillis();
                        timeStamp = param.clickTime;
                        break;
                    default:
                        timeStamp = 0;
                        break;
                }
                // The four-argument RequestParam constructor never creates a builder, so it is
                // created here on first use.
                if (param.baseBuilder == null) {
                    param.baseBuilder = param.getBaseBuilder();
                }
                if (isPlatformAdMob(param)) {
                    // Example for AdMob: a timeout (-1) is sent as 2.
                    param.baseBuilder.setErrorCode(errorCode + RESPONSE_ERROR_CODE_OFFSET);
                } else {
                    param.baseBuilder.setErrorCode(errorCode);
                }
                // The same builder serves every event of this param, so each event overwrites
                // error_code, timestamp and delta_time. Events without a computed delta, such as a
                // click, send 0.
                return param.baseBuilder.setTimeStamp(timeStamp)
                        .setDeltaTime(deltaTime)
                        .build();
            } else {
                // A null param yields "{}" from an empty builder.
                return new ParamBuilder().build();
            }
        }

        private ParamBuilder setAdUnitId(String id) {
            params.put(KEY_AD_UNIT_ID, id);
            return this;
        }

        private ParamBuilder setPlatform(int platform) {
            params.put(KEY_PLATFORM, platform);
            return this;
        }

        private ParamBuilder setSdkVersion(String sdkVersion) {
            params.put(KEY_SDK_VERSION, sdkVersion);
            return this;
        }

        private ParamBuilder setGoogleAdId(String optString) {
            params.put(KEY_GOOGLE_AD_ID, optString);
            return this;
        }

        private ParamBuilder setAdRequestIndex(String adRequestIndex) {
            params.put(KEY_AD_REQUEST_INDEX, adRequestIndex);
            return this;
        }

        private ParamBuilder setAdUnitFormat(String adUnitFormat) {
            params.put(KEY_AD_UNIT_FORMAT, adUnitFormat);
            return this;
        }

        private ParamBuilder setLaunchMode(String launchMode) {
            params.put(KEY_LAUNCH_MODE, launchMode);
            return this;
        }

        private ParamBuilder setPlaceId(int placeId) {
            params.put(KEY_PLACE_ID, placeId);
            return this;
        }

        private ParamBuilder setErrorCode(int errorCode) {
            params.put(KEY_ERROR_CODE, errorCode);
            return this;
        }

        private ParamBuilder setTimeStamp(long timeStamp) {
            params.put(KEY_TIME_STAMP, timeStamp);
            return this;
        }

        private ParamBuilder setDeltaTime(long timeStamp) {
            params.put(KEY_DELTA_TIME, timeStamp);
            return this;
        }


        private ParamBuilder setEvent(int event) {
            params.put(KEY_EVENT, event);
            return this;
        }

        /**
         * Keys that are null or empty are skipped. org.json's put removes the mapping for a null
         * value, so a null sdk_version, ad_unit_id or launch_mode is left out of the output.
         */
        public String build() {
            JSONObject object = new JSONObject();
            Set<String> entries = params.keySet();
            for (String key : entries) {
                if (!TextUtils.isEmpty(key)) {
                    try {
                        object.put(key, params.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return object.toString();
        }

    }

    /**
     * Per-request state: its identity fields feed the builder, and its time stamps are written by
     * ParamBuilder.build as events are tracked.
     */
    public static class RequestParam {
        private Context context;
        private int platform;
        private String adUnitId;
        private String adUnitFormat;
        private int placeId;
        private String launchMode;
        private String adRequestIndex;
        /**
         * 请求的开始时间
         */
        private long requestStartTime;
        /**
         * 请求结果返回的时间
         */
        private long responseTime;
        /**
         * 广告图形构造开始时间
         */
        private long impressionStartTime;
        /**
         * 广告图形构造结束事件
         */
        private long impressionTime;
        /**
         * 用户点击事件
         */
        private long clickTime;

        private ParamBuilder baseBuilder;

        private long responseDeltaTime;
        private long impressionDeltaTime;

        /**
         * The platform is assigned after delegation, and the builder is built afterwards, because
         * setBaseBuilder reads platform to decide whether to add the AdMob-only fields. adUnitId
         * is passed as null.
         */
        public RequestParam(Context context, String adUnitFormat, int placeId, int platform) {
            this(context, null, adUnitFormat, placeId);
            this.platform = platform;
            setBaseBuilder();
            LogUtil.log(TAG, "param = " + toString());
        }

        /**
         * This constructor leaves platform at 0 and does not build a builder; build creates one
         * lazily. initGlobalParam must run before googleAdId is read below.
         */
        public RequestParam(Context context, String adUnitId, String adUnitFormat, int placeId) {
            if (context != null) {
                // Keeps the application context, so a short-lived context passed in is not held by
                // the queued task.
                this.context = context.getApplicationContext();
            } else {
                this.context = AbTestUtil.getContext();
            }

            AdStatisticUtil.getInstance().initGlobalParam(this.context);
            this.adUnitId = adUnitId;
            this.adUnitFormat = adUnitFormat;
            this.placeId = placeId;
            if (AD_FORMAT_INTERSTITIAL.equals(adUnitFormat)) {
                this.launchMode = AdStatisticUtil.getInstance().isSplashColdLaunch()
                        ? LAUNCHER_MODE_COLD : LAUNCHER_MODE_HOT;
            } else if (AD_FORMAT_NATIVE_ADVANCED.equals(adUnitFormat)) {
                this.launchMode = AdStatisticUtil.getInstance().isBannerColdLaunch()
                        ? LAUNCHER_MODE_COLD : LAUNCHER_MODE_HOT;
            }
            // Example: if googleAdId is "unknown" or "empty", the index becomes the Android id
            // followed by '_' and the current milliseconds.
            if (!"unknown".equals(googleAdId) && !"empty".equals(googleAdId)) {
                this.adRequestIndex = googleAdId + '_' + System.currentTimeMillis();
            } else {
                this.adRequestIndex = androidId + '_' + System.currentTimeMillis();
            }
        }

        public RequestParam(Context context, String adUnitId, String adUnitFormat, int placeId
                , int platform) {
            this(context, adUnitId, adUnitFormat, placeId);
            this.platform = platform;
            setBaseBuilder();
            LogUtil.log(TAG, "param = " + toString());
        }

        /**
         * Creates the builder on first access. Later calls return the same instance.
         */
        public ParamBuilder getBaseBuilder() {
            if (baseBuilder == null) {
                setBaseBuilder();
            }
            return baseBuilder;
        }

        /**
         * Replaces any existing builder, which discards error_code, timestamp and delta_time
         * already written. The statics and fields are read as they are at the time of the call.
         */
        public void setBaseBuilder() {
            if (isPlatformAdMob(this)) {
                baseBuilder = new ParamBuilder()
                        .setSdkVersion(sdkVersion)
                        .setAdUnitId(adUnitId);
            } else {
                baseBuilder = new ParamBuilder();
            }
            baseBuilder.setPlatform(platform)
                    .setGoogleAdId(googleAdId)
                    .setAdRequestIndex(adRequestIndex)
                    .setAdUnitFormat(adUnitFormat)
                    .setLaunchMode(launchMode);
        }

        @Override
        public String toString() {
            return "RequestParam{" +
                    "context=" + context +
                    ", adUnitId='" + adUnitId + '\'' +
                    ", adUnitFormat='" + adUnitFormat + '\'' +
                    ", placeId=" + placeId +
                    ", launchMode='" + launchMode + '\'' +
                    ", adRequestIndex='" + adRequestIndex + '\'' +
                    ", requestStartTime=" + requestStartTime +
                    ", responseTime=" + responseTime +
                    ", impressionStartTime=" + impressionStartTime +
                    ", impressionTime=" + impressionTime +
                    ", clickTime=" + clickTime +
                    ", responseDeltaTime=" + responseDeltaTime +
                    ", impressionDeltaTime=" + impressionDeltaTime +
                    ", platform='" + platform + '\'' +
                    ", baseBuilder=" + baseBuilder +
                    '}';
        }
    }

}
