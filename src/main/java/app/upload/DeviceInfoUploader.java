/*
 * Collects build, device, locale and installed-app details, posts them as JSON to the start-app
 * config endpoint, and stores the config that comes back. handlePossibleUpload lets at most one
 * request through per hour via shouldUpload, then runs uploadDeviceInfo on an IO executor. That
 * calls postDeviceInfo with a null flag, which fills a LinkedHashMap, turns it into JSON through
 * toJsonObject and subscribes onConfigSuccess and onConfigError to the request. lastUploadTime is
 * static state shared by every caller. buildUploadJson, getUserApps and parseUploadFiles are
 * public helpers that the upload path does not call.
 */
package app.upload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.util.AsyncExecutor;
import com.galtenor.kxqp.util.ServiceAbUtil;
import com.galtenor.kxqp.util.StartAppNoticeHelper;
import com.galtenor.kxqp.util.UidCache;
import com.galtenor.kxqp.util.VipStatus;
import com.google.gson.Gson;

import device.BaseDeviceInfo;
import base.BaseVersionStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.applist.AppLauncher;

import abtest.UploadInfo;

import app.manager.AppInfo;
import app.manager.AppListBuilder;

import app.net.api.ApiClient;

import app.downloaded.AppListManager;

import app.prefs.SpManager;

import app.version.DeviceInfo2;
import app.version.VersionStore;

public class DeviceInfoUploader {

    private static Pattern NUMERIC_PATTERN = Pattern.compile("^[-\\+]?[\\d]*$");

    /**
     * Wall-clock millis of the last accepted upload. The start value of 0 lets the first call
     * pass, because the gap from 0 is far more than an hour.
     */
    private static long lastUploadTime = 0;

    // Allows at most one upload per hour
    public static boolean shouldUpload() {
        long currentTime = System.currentTimeMillis();
        // Math.abs makes a clock set back by more than an hour count as elapsed too. Example: last
        // upload at 10:00 and now 10:59 gives 59 minutes, under 60, so the call returns false. At
        // 11:00 the gap is 60 minutes, so the call returns true and the stamp resets.
        long duration = Math.abs(currentTime - lastUploadTime);
        long fixedDuration = TimeUnit.HOURS.toMillis(1);
        if(duration < fixedDuration) {
            return false;
        }
        // The stamp is set before any upload runs, so a request that later fails still blocks the
        // next attempt for an hour.
        lastUploadTime = System.currentTimeMillis();
        return true;
    }

    public static void handlePossibleUpload(Context context) {
        if (shouldUpload()) {
            // The app-list building and the network request run off the calling thread.
            AsyncExecutor.executeIo(() -> uploadDeviceInfoAsync(context));
        }
    }

    /**
     * Returns "" on any JSON error. It also returns "" when getUserApps gives null (null context)
     * or an empty list. Otherwise the JSON holds uid, androidId, networkType, overseas = 1, and
     * "gamelist" as an array of package names in list order.
     */
    public static String buildUploadJson(Context context) {
        String uid = UidCache.getUid(context);
        String androidID = DeviceInfo2.getAndroidId(context);
        String networkType = BaseDeviceInfo.getNetworkType(context);

        JSONObject json = new JSONObject();

        try {
            json.put("uid", uid);
            json.put("androidId", androidID);
            json.put("networkType", networkType);
            json.put("overseas", 1);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        try {
            List<AppInfo> gameApps = getUserApps(context);

            if(gameApps == null)
                return "";

            int len = gameApps.size();
            if(len > 0){
                JSONArray items = new JSONArray();
                int index = 0;

                for(int i = 0; i < len; i++){
                    // Appending "" turns a null package name into the text "null" instead of a
                    // null entry.
                    String packageName = gameApps.get(i).getPackageName() + "";
                    items.put(index++, packageName);
                }
                json.put("gamelist", items);
            }
            else return "";

        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    /**
     * Returns null for a null context. Otherwise it loads the list for every user index from 0
     * through maxUid inclusive, passing -1 as the first argument, then appends the apps of type 1.
     * With maxUid 2 that is three loadAppList calls. Duplicates across the lists are kept.
     */
    public static List<AppInfo> getUserApps(Context context) {
        if(context == null) {
            return null;
        }

        int maxUid = AppLauncher.getUserMax(context);
        List<AppInfo> apps = new ArrayList<AppInfo>();

        new StringBuilder().append("getUserApp: maxUid = ").append(maxUid);
        for(int i = 0; i <= maxUid; i++) {
            apps.addAll(AppListManager.getInstance(context).loadAppList(-1, i));
        }

        ArrayList<AppInfo> appInfos = AppListManager.getInstance(context).getAppsOfType(1);
        if(appInfos != null && appInfos.size() > 0) {
            apps.addAll(appInfos);
        }

        for(int i = 0; i < apps.size(); i++) {
            new StringBuilder().append("getUserApp: ").append(apps.get(i));
        }
        return apps;
    }

    private static void uploadDeviceInfoAsync(Context context) {
        uploadDeviceInfo(context);
    }

    /**
     * Empty or null response data leaves stored state untouched. Otherwise the raw text is written
     * to the "global_config_from_server" prefs under "start_app_config_value" before it is parsed.
     * The used-config entries are then reconciled against the new config, and the new config is
     * installed last.
     */
    private static void onConfigSuccess(Context context, String responseData) throws Exception {
        new StringBuilder().append("pullStartAppConfig: onSuccess: responseData = ").append(responseData);
        if (!TextUtils.isEmpty(responseData)) {
            SpManager.putSpString(context, "global_config_from_server", "start_app_config_value", responseData);

            StartAppConfigBean startAppConfigBean = new Gson().fromJson(responseData, StartAppConfigBean.class);
            UsedStartAppConfigBean usedStartAppConfig = StartAppNoticeHelper.getUsedStartAppConfig(context);
            List<UsedStartAppConfigBean.UsedDataBean> usedData = usedStartAppConfig.getData();
            if(usedData != null) {
                // An explicit iterator is used so entries can be removed while the list is walked.
                for(Iterator<UsedStartAppConfigBean.UsedDataBean> iterator = usedData.iterator(); iterator.hasNext();) {
                    UsedStartAppConfigBean.UsedDataBean usedDataBean = iterator.next();
                    boolean found = false;
                    for (StartAppConfigBean.DataBean dataBean : startAppConfigBean.getData()) {
                        if (TextUtils.equals(dataBean.getPkg(), usedDataBean.getPkg())) {
                            found = true;
                            // A used entry is dropped when its package is missing from the new
                            // config, or when both tip ids are set and differ. Server tip id 0 or
                            // used tip id -1 keeps it unchanged. Equal ids set the new tip's id to
                            // 0, so the tip already shown is not shown again.
                            if(dataBean.getTipId() == 0 || usedDataBean.getTipId() == -1) {
                            }
                            else if (usedDataBean.getTipId() != dataBean.getTipId()) {
                                iterator.remove();
                                // The break stops the scan of further config entries after a
                                // removal. A second matching package with a different tip would
                                // otherwise call iterator.remove() again on the same element, and
                                // that throws IllegalStateException.
                                break;
                            } else {
                                // This changes the parsed new config itself, so the zeroed tip id
                                // is the one installed by setStartAppConfig below.
                                dataBean.getTip().setTipId(0);
                            }
                        }
                    }
                    if(!found) {
                        iterator.remove();
                    }
                }
                // The reconciled used config is saved only when it had a data list. The new config
                // is installed in either case.
                StartAppNoticeHelper.setUsedStartAppConfig(context, usedStartAppConfig);
            }

            StartAppNoticeHelper.setStartAppConfig(startAppConfigBean);
        }
    }

    private static void onConfigError(Throwable throwable) throws Exception {
        new StringBuilder().append("pullStartAppConfig: onError: throwable = ").append(throwable);
    }

    /**
     * Returns null for a null map. A key whose put throws is printed and skipped while the other
     * keys are still copied. Keys are read in the map's own iteration order.
     */
    private static JSONObject toJsonObject(Map<String, Object> map) {
        if (map != null) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                try {
                    jsonObject.put(key, map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        } else {
            return null;
        }
    }

    /**
     * Never returns null: the list is empty for empty input, when msg is not "success", or when
     * "data" is missing. Only entries whose isUsable() is true are kept. Because the catch sits
     * outside the loop, a bad element partway through keeps the entries added before it and drops
     * the rest.
     */
    public static List<UploadInfo> parseUploadFiles(String responseData) {
        new StringBuilder().append("parserUploadFile: ").append(responseData);
        List<UploadInfo> uploadInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                if(TextUtils.equals(msg, "success")) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    if(data != null) {
                        int length = data.length();
                        for(int i = 0; i < length; i++) {
                            // getJSONObject throws on an element that is not an object, which ends
                            // the loop through the outer catch.
                            JSONObject countJsonObject = data.getJSONObject(i);
                            if(countJsonObject != null) {
                                String action = countJsonObject.optString("action");
                                String fileName = countJsonObject.optString("filename");
                                String host = countJsonObject.optString("host");
                                String pkg = countJsonObject.optString("pkg");
                                String token = countJsonObject.optString("token");
                                UploadInfo uploadInfo = new UploadInfo(action, fileName, pkg, token, host);
                                new StringBuilder().append("parserUploadFile: isUsable = ").append(uploadInfo.isUsable());
                                if(uploadInfo.isUsable()) {
                                    uploadInfos.add(uploadInfo);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return uploadInfos;
    }

    public static void uploadDeviceInfo(Context context) {
        // The null flag is passed through to buildAppListJson.
        postDeviceInfo(context, null);
    }

    public static void postDeviceInfo(Context context, String flag) {
        int vc = BaseVersionStore.getVersionCode(context);
        int chid = BaseVersionStore.getChannel(context);
        int subchid = BaseVersionStore.getSubChannel(context);
        String pkgname = context.getPackageName();
        int api = Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        // An empty Build.MODEL is sent as a single space. A non-empty one is replaced by whatever
        // BaseDeviceInfo.getModel() returns.
        if (TextUtils.isEmpty(model)) {
            model = " ";
        } else {
            model = BaseDeviceInfo.getModel();
        }

        String abTest = ServiceAbUtil.INSTANCE.getAbTestType();
        int mainVer = BaseVersionStore.getMainVersion(context);
        int vmVer = VersionStore.getCurrentCompVersion(context);
        String aid = DeviceInfo2.getAndroidId(context);
        int targetSdkVer = VersionStore.getTargetSdkVersion(context);
        String brand = Build.BRAND;
        // The brand is sent lowercased, or as a single space when empty.
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase();
        } else {
            brand = " ";
        }
        String lang = Locale.getDefault().getLanguage();
        // LinkedHashMap keeps the keys in insertion order when toJsonObject iterates them.
        Map<String, Object> deviceInfo = new LinkedHashMap<>();
        deviceInfo.put("vc", vc);
        deviceInfo.put("chid", chid);
        deviceInfo.put("subchid", subchid);
        deviceInfo.put("pkgname", pkgname);
        deviceInfo.put("api", api);
        deviceInfo.put("model", model);
        deviceInfo.put("abTest", abTest);
        deviceInfo.put("mainVer", mainVer);
        deviceInfo.put("vmVer", vmVer);
        deviceInfo.put("aid", aid);
        deviceInfo.put("targetSdkVer", targetSdkVer);
        deviceInfo.put("brand", brand);
        deviceInfo.put("lang", lang);
        // "issl" is sent as the string "1", while the other numeric fields are ints.
        deviceInfo.put("issl", "1");
        int vipLevel = VipStatus.getVipLevel(context);
        deviceInfo.put("vipType", vipLevel);
        deviceInfo.put("countryCode", DeviceInfo2.getSimCountry(context));
        deviceInfo.put("localeCountryCode", DeviceInfo2.getLocaleTag());
        try {
            // The app-list JSON is encoded to UTF-8 bytes and then to Base64. Base64.DEFAULT wraps
            // its output with newlines, which the next line strips. Base64 text never holds '*',
            // so that character class removes only whitespace here.
            String base64String = Base64.encodeToString(AppListBuilder.getInstance(context)
                    .buildAppListJson(context, flag)
                    .getBytes("UTF-8"), Base64.DEFAULT);
            String trueBase64String = base64String.replaceAll("[\\s*\t\n\r]", "");
            deviceInfo.put("AllMultiAppListStr", trueBase64String);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // toJsonObject cannot return null here, because the map it gets is never null.
        String requestJson = toJsonObject(deviceInfo).toString();

        // A response is handled by onConfigSuccess with the same context. Errors go to
        // onConfigError, which stores nothing.
        ApiClient.getDDService().pullStartAppConfig(requestJson)
                .subscribe(ApiClient.createObserver(responseData -> onConfigSuccess(context, responseData), throwable -> onConfigError(throwable)));
    }
}
