package com.android.staticslio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.staticslio.beans.StatisticBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.hostconfig.HostConfig;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The statistics client. Basic info (new or active user) is posted to the basic-data URL; event
 * beans are queued and posted in one batch to the behaviour URL a check period after the first
 * one queued, or at once for immediate beans. Every upload carries the common info that callers
 * put. A failed batch stays queued for the next one.
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /** Bit 30 of a bean id asks for an immediate upload (see StatisticsBuilder.setId). */
    private static final int MODE_UPLOAD_IMMEDIATE = 1 << 30;

    private static boolean logEnabled;
    private static int productId;
    private static long newUserValidTime;
    private static long checkPeriod = 60_000L;
    private static boolean saveToFile;
    private static String basicDataUrl;
    private static String behaveNewUrl;
    private static String advCtrlInfoUrl;
    private static String ctrlUrl;
    private static String processName;
    private static String authority;
    private static String channel;
    private static int isNew;

    private static StatisticsManager instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final JSONObject commonInfo = new JSONObject();
    private final List<StatisticBean> pending = new ArrayList<>();
    private boolean flushScheduled;

    private StatisticsManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ensureUqid();
    }

    /** Makes the statistics user id (uqid) once, with its creation time, where the app reads them ("hello"). */
    private void ensureUqid() {
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        if (!sp.getString("statistics_uqid", "").isEmpty()) return;
        sp.edit().putString("statistics_uqid", UUID.randomUUID().toString().replace("-", ""))
                .putString("statistics_uqid_create_time", String.valueOf(System.currentTimeMillis()))
                .apply();
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    public static void initBasicInfo(String mainProcessName, String providerAuthority, String channelCode, int newUser) {
        processName = mainProcessName;
        authority = providerAuthority;
        channel = channelCode;
        isNew = newUser;
    }

    public static void enableLog(boolean enable) { logEnabled = enable; }

    public static void setProductId(int id) { productId = id; }

    public static void setNewUserValidTime(long millis) { newUserValidTime = millis; }

    /** The batch delay; the retry count is not used, a failed batch simply waits for the next. */
    public static void setCheckPeriod(long millis, int retry) { checkPeriod = millis; }

    public static void saveToFile(boolean save) { saveToFile = save; }

    public static void setBasicDataUrl(String url) { basicDataUrl = url; }

    public static void setBehaveNewUrl(String url) { behaveNewUrl = url; }

    public static void setAdvCtrlInfoUrl(String url) { advCtrlInfoUrl = url; }

    public static void setCtrlUrl(String url) { ctrlUrl = url; }

    public void putExtra_common_info(String key, Object value) {
        synchronized (commonInfo) {
            try {
                commonInfo.put(key, value);
            } catch (JSONException e) {
                log("putExtra_common_info: " + e);
            }
        }
    }

    /** Queues the bean; an id carrying the immediate flag is sent at once instead. */
    public void uploadBean(StatisticBean bean) {
        if ((bean.getId() & MODE_UPLOAD_IMMEDIATE) != 0) {
            uploadBeanImmediate(bean);
            return;
        }
        synchronized (pending) {
            pending.add(bean);
            if (flushScheduled) return;
            flushScheduled = true;
        }
        executor.schedule(this::flush, checkPeriod, TimeUnit.MILLISECONDS);
    }

    public void uploadBeanImmediate(StatisticBean bean) {
        synchronized (pending) {
            pending.add(bean);
        }
        executor.execute(this::flush);
    }

    /** Posts every queued bean in one batch; on failure they are put back in front. */
    void flush() {
        List<StatisticBean> batch;
        synchronized (pending) {
            flushScheduled = false;
            if (pending.isEmpty()) return;
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        boolean ok = false;
        try {
            JSONArray beans = new JSONArray();
            for (StatisticBean bean : batch) beans.put(bean.toJson());
            JSONObject body = baseInfo();
            body.put("beans", beans);
            ok = post(behaveNewUrl, body);
        } catch (JSONException e) {
            log("flush: " + e);
        }
        if (!ok) {
            synchronized (pending) {
                pending.addAll(0, batch);
            }
        }
    }

    /** Sends the basic info on the statistics thread. */
    public void upLoadBasicInfoStaticData(String funId, String channelCode, boolean isActive, String abTestType, boolean newUser) {
        executor.execute(() -> upLoadBasicInfoStaticDataSyncImmediate(funId, channelCode, 0, isActive, abTestType, newUser));
    }

    /**
     * Posts the basic info now, on the calling thread.
     *
     * @return true when the server took it
     */
    public boolean upLoadBasicInfoStaticDataSyncImmediate(String funId, String channelCode, int type, boolean isActive, String abTestType, boolean newUser) {
        try {
            JSONObject body = baseInfo();
            body.put("funId", funId);
            body.put("channel", channelCode);
            body.put("type", type);
            body.put("active", isActive);
            body.put("abTestType", abTestType);
            body.put("newUser", newUser);
            body.put("firstTime", firstStartTime());
            return post(basicDataUrl, body);
        } catch (JSONException e) {
            log("upLoadBasicInfo: " + e);
            return false;
        }
    }

    private JSONObject baseInfo() throws JSONException {
        JSONObject body;
        synchronized (commonInfo) {
            body = new JSONObject(commonInfo.toString());
        }
        body.put("productId", productId);
        body.put("pkg", context.getPackageName());
        body.put("process", processName);
        body.put("channelCode", channel);
        body.put("isNew", isNew);
        body.put("sdk", Build.VERSION.SDK_INT);
        body.put("time", System.currentTimeMillis());
        return body;
    }

    /** The first start time, kept so that a user counts as new for newUserValidTime after it. */
    private long firstStartTime() {
        SharedPreferences sp = context.getSharedPreferences("staticslio", Context.MODE_PRIVATE);
        long first = sp.getLong("first_time", 0L);
        if (first == 0L) {
            first = System.currentTimeMillis();
            sp.edit().putLong("first_time", first).apply();
        }
        return first;
    }

    private boolean post(String url, JSONObject body) {
        if (url == null || url.isEmpty()) {
            log("post: no url set");
            return false;
        }
        Request request = new Request.Builder()
                .url(HostConfig.route(url))
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            log("post " + url + ": " + e);
            return false;
        }
    }

    private static void log(String msg) {
        if (logEnabled) Log.d(TAG, msg);
    }
}
