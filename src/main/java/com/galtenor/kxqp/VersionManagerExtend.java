/*
 * Collects device and app details for a server, parses the server's replies, and caches the
 * start-app configuration it sends back. getUserApp gathers the downloaded-app lists for every uid
 * from 0 to PlatSdk.getMaxUid, plus one local list, and getUploadNeedInfo wraps their package
 * names with device identifiers into a JSON string. pullConfigForStartApp fills a parameter map,
 * turns it into JSON through mapToJson and posts it. On success it stores the raw reply, prunes
 * the saved used-config list against the new config and publishes both beans through
 * AppContextHolder. checkToPullConfigForStartApp allows that pull at most once an hour, using the
 * static timestamp that all callers in the process share.
 */
package com.galtenor.kxqp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.bean.UpFileLoadBean;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.retrofit.util.RetrofitManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadPool;
import com.galtenor.kxqp.util.UserIdUtil;
import com.galtenor.kxqp.util.VipManager;
import com.google.gson.Gson;
import com.plugin.virtual.helper.AppLaunchInfo;
import com.galtenor.kxqp.provider.AppContextHolder;
import com.plugin.virtual.helper.MultiAppListHelper;
import com.plugin.virtual.helper.SharedPrefsUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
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

public class VersionManagerExtend {

    private static final String TAG = "VersionManagerExtend";
    /**
     * Accepts an optional sign followed by any number of digits, so a bare "+" or "-" also
     * matches, as does a digit string too long for an int.
     */
    private static Pattern patternInt = Pattern.compile("^[-\\+]?[\\d]*$");
    /**
     * Milliseconds of the last allowed pull. It starts at 0, so the first check in a process
     * always passes, because the gap then far exceeds an hour.
     */
    private static long lastPullConfigForStartAppTime = 0;

    /**
     * Reads a system property by reflection on the hidden SystemProperties.get(key, default), with
     * "" as the default. Any reflection or invocation failure is printed and also yields "", so a
     * caller can't tell a missing property from a failure.
     */
    public static String getStringFromSystemProperties(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getStringMethod = systemProperties.getDeclaredMethod("get", String.class, String.class);
            getStringMethod.setAccessible(true);
            // The receiver is null because get is a static method.
            Object value = getStringMethod.invoke(null, key, "");
            if (value != null) {
                return (String) value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获得某一个数值,防止字符串转数值的时候报错
     */
    public static int getNumberValue(String oriValue, int defaultValue) {
        // Examples: "42" gives 42 and "-7" gives -7. "4a" fails the pattern and gives the default.
        // "+" and "3000000000" pass the pattern, but parseInt throws on them, so they also give
        // the default.
        int result;
        if (!TextUtils.isEmpty(oriValue) && patternInt.matcher(oriValue).matches()) {
            try {
                result = Integer.parseInt(oriValue);
            } catch (NumberFormatException e) {
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * 获取需要上报的信息
     */
    public static String getUploadNeedInfo(Context context) {
        //获取用户id
        String uidFile = UserIdUtil.getUserId(context);
        //获取android id
        String androidId = PhoneInfoUser.getAndroidId(context);
        //网络类型
        String networkType = PhoneInfoUser.getNetType(context);
        // A JSON string is returned only when the app list is non-empty. A null context, an empty
        // list or any exception all end in "".
        JSONObject upJson = new JSONObject();
        try {
            upJson.put("uid", uidFile);
            upJson.put("androidId", androidId);
            upJson.put("networkType", networkType);
            upJson.put("overseas", 1);
            try {
                List<AppLaunchInfo> appLaunchInfos = getUserApp(context);
                // getUserApp returns null only for a null context.
                if (appLaunchInfos == null) {
                    return "";
                }
                int size = appLaunchInfos.size();
                // When there are zero apps, no payload is built and the method falls through to
                // "".
                if (size > 0) {
                    JSONArray gameList = new JSONArray();
                    for (int i = 0; i < size; i++) {
                        // Concatenating with "" turns a null package name into the text "null"
                        // instead of a JSON null.
                        gameList.put("" + appLaunchInfos.get(i).getAppPackageName());
                    }
                    upJson.put("gamelist", gameList);
                    return upJson.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取下载的游戏列表
     */
    public static List<AppLaunchInfo> getUserApp(Context context) {
        if (context == null) {
            return null;
        }
        // The loop bound is inclusive, so a maxUid of 2 queries uids 0, 1 and 2 with a first
        // argument of -1. The local list, fetched with argument 1, is appended afterwards.
        int maxUid = PlatSdk.getMaxUid(context);
        List<AppLaunchInfo> infoList = new ArrayList<>();
        Log.d(TAG, "getUserApp: maxUid = " + maxUid);
        for (int uid = 0; uid <= maxUid; uid++) {
            List<AppLaunchInfo> currentUidApp = InitialData.getInstance(context).getMDownloadedAppList(-1, uid);
            infoList.addAll(currentUidApp);
        }
        ArrayList<AppLaunchInfo> localApp = InitialData.getInstance(context).getMDownloadedAppList(1);
        // The local list is skipped when it is null or empty.
        if (localApp != null && localApp.size() > 0) {
            infoList.addAll(localApp);
        }
        for (int i = 0; i < infoList.size(); i++) {
            LogUtil.d(TAG, "getUserApp: " + infoList.get(i));
        }
        return infoList;
    }


    /**
     * Turns a server reply into usable upload beans. The list is empty for an empty reply, for a
     * msg other than exactly "success", for a missing data array or for unparsable JSON. The code
     * value is read but does not decide anything.
     */
    public static List<UpFileLoadBean> parserUploadFile(String response) {
        Log.d(TAG, "parserUploadFile: " + response);
        List<UpFileLoadBean> upFileLoadBeans = new ArrayList<>();
        if (TextUtils.isEmpty(response)) {
            return upFileLoadBeans;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject.optInt(("code"));
            String msg = jsonObject.optString(("msg"));
            boolean equalsSuccess = TextUtils.equals(msg, "success");//请求成功
            if (equalsSuccess) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null) {
                    int length = dataArray.length();
                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws when an element is not an object. The outer catch
                        // then ends the loop and keeps the beans added so far.
                        JSONObject data = dataArray.getJSONObject(i);
                        if (data != null) {
                            String action = data.optString("action");
                            String filename = data.optString("filename");
                            String host = data.optString("host");
                            String pkg = data.optString("pkg");
                            String token = data.optString("token");
                            // The constructor takes pkg, token and host in a different order from
                            // the order they are read above.
                            UpFileLoadBean upFileLoadBean = new UpFileLoadBean(action, filename, pkg, token, host);
                            //创建实体类之后判断是否可用参数是否都能
                            Log.d(TAG, "parserUploadFile: isUsable = " + upFileLoadBean.isUsable());
                            // Only entries whose isUsable check passes are kept.
                            if (upFileLoadBean.isUsable()) {
                                upFileLoadBeans.add(upFileLoadBean);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upFileLoadBeans;
    }

    /**
     * 后台服务中开启service时，会报错，此处处理一下
     */
    public static void startServiceSupport(Context context, Intent startIntent) {
        Log.d(TAG, "SERVICE_TEST startServiceSupport: " + startIntent);
        // Any exception from startService is logged and swallowed, for example the
        // IllegalStateException newer Android versions throw for background starts. The service
        // then simply does not start and the caller carries on.
        try {
            context.startService(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "startServiceSupport: " + e.getMessage());
        }
    }

    /**
     * Passes a null pkg through to MultiAppListHelper.
     */
    public static void pullConfigForStartApp(Context context) {
        pullConfigForStartApp(context, null);
    }

    public static void pullConfigForStartApp(Context context, String pkg) {
        // Every request value goes into this map and is converted to JSON by mapToJson just before
        // the request is sent.
        Map<String, Object> params = new LinkedHashMap<>();
        //1、版本
        int vc = DualaidApkInfoUser.getApkVersion(context);
        params.put("vc", vc);
        //2、渠道号
        int chid = DualaidApkInfoUser.getApkMainCh(context);
        params.put("chid", chid);
        //3、子渠道号
        int subchid = DualaidApkInfoUser.getApkSubCh(context);
        params.put("subchid", subchid);
        //4、包名
        String pkgname = context.getPackageName();
        params.put("pkgname", pkgname);
        //5、安卓版本
        int api = Build.VERSION.SDK_INT;
        params.put("api", api);
        //6、手机型号
        String model = TextUtils.isEmpty(Build.MODEL) ? " " : PhoneInfoUser.getModel();
        params.put("model", model);
        //7、abTest
        String abTest = AppContextHolder.getGroup(context);
        params.put("abTest", abTest);
        //8、主版本
        int mainVer = DualaidApkInfoUser.getCurrentMainVersion(context);
        params.put("mainVer", mainVer);
        //9、vm版本
        int vmVer = DualaidApkInfoUser.getCurrentUseCompVersion(context);
        params.put("vmVer", vmVer);
        //10、android id
        String uid = PhoneInfoUser.getAndroidId(context);
        params.put("aid", uid);
        //11、targetSdk
        int targetSdkVer = DualaidApkInfoUser.getTargetSdkVersion(context);
        params.put("targetSdkVer", targetSdkVer);
        //12、品牌
        String brand = Build.BRAND;
        brand = TextUtils.isEmpty(brand) ? " " : brand.toLowerCase();
        params.put("brand", brand);
        //13、语言
        Locale locale = Locale.getDefault();
        params.put("lang", locale.getLanguage());
        //14、issl
        String is64Bit = "1";
        params.put("issl", is64Bit);
        //获取VIP状态
        int vipType = VipManager.getVipType(context);
        params.put("vipType", vipType);
        //获取海外用户所在的国家
        String countryCode = PhoneInfoUser.getCountryCode(context);
        params.put("countryCode", countryCode);
        String localeCountryCode = PhoneInfoUser.getLocaleCode();
        params.put("localeCountryCode", localeCountryCode);
        //多开应用列表，Base64编码后去掉空白字符
        try {
            String allMultiAppListStr = MultiAppListHelper.getInstance(context).getAllMultiAppListStr(context, pkg);
            // Base64.DEFAULT inserts line breaks into long output, and the replaceAll strips them
            // and any other whitespace. If the UTF-8 encoding throws, the AllMultiAppListStr key
            // is left out of the request.
            String encodeStr = Base64.encodeToString(allMultiAppListStr.getBytes("UTF-8"), Base64.DEFAULT);
            encodeStr = encodeStr.replaceAll("[\\s*\t\n\r]", "");
            params.put("AllMultiAppListStr", encodeStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // mapToJson returns non-null here because the map is non-null.
        String jsonStr = mapToJson(params).toString();
        RetrofitManager.getStringService().pullStartAppConfig(jsonStr)
                .subscribe(RetrofitManager.buildObserver(responseData -> {
                    LogUtil.d(TAG, "pullStartAppConfig: onSuccess: responseData = " + responseData);
                    // An empty reply changes nothing. Otherwise the raw string is saved to prefs
                    // before it is parsed with Gson.
                    if(!TextUtils.isEmpty(responseData)) {
                        SharedPrefsUtil.setStringSpValue(context, "global_config_from_server", "start_app_config_value", responseData);
                        StartAppConfigBean startAppConfigBean = new Gson().fromJson(responseData, StartAppConfigBean.class);
                        UsedStartAppConfigBean usedStartAppConfigBean = AppContextHolder.getUsedStartAppConfigBean(context);
                        List<UsedStartAppConfigBean.UsedDataBean> usedData = usedStartAppConfigBean.getData();
                        // When the saved used list is null, pruning and saving are skipped, but
                        // the new config is still published at the end.
                        if(usedData != null) {
                            Iterator<UsedStartAppConfigBean.UsedDataBean> iterator = usedData.iterator();
                            while (iterator.hasNext()) {
                                UsedStartAppConfigBean.UsedDataBean usedDataBean = iterator.next();
                                boolean findPkgHasSame = false;
                                boolean usedDataRemoved = false;
                                // Each used entry is checked against every new entry with the same
                                // pkg. If the new tip_id is non-zero and the used one is not -1, a
                                // different id removes the used entry, while an equal id sets the
                                // new tip's id to 0. Example: used pkg A with tip 5 and new A with
                                // tip 5 keeps the used entry and zeroes the new tip. New A with
                                // tip 6 drops the used entry.
                                for (StartAppConfigBean.DataBean dataBean : startAppConfigBean.getData()) {
                                    if(TextUtils.equals(dataBean.getPkg(), usedDataBean.getPkg())) {
                                        findPkgHasSame = true;
                                        boolean needRemoveUsedData = false;
                                        //新配置tip_id不为0且已记录的tip_id不为-1时，比较两者
                                        if(dataBean.getTip_id() != 0 && usedDataBean.getTip_id() != -1) {
                                            if(usedDataBean.getTip_id() != dataBean.getTip_id()) {
                                                needRemoveUsedData = true;
                                            } else {
                                                //需要展示的提示语和已经显示过的提示语一致时，那么需要将tip_id赋值为0，这样提示语就无效了
                                                dataBean.getTip().setTip_id(0);
                                            }
                                        }
                                        // The flag stops a second iterator.remove on the same
                                        // element when several new entries share a pkg, because
                                        // that call would throw IllegalStateException.
                                        if(needRemoveUsedData && !usedDataRemoved) {
                                            iterator.remove();
                                            usedDataRemoved = true;
                                        }
                                    }
                                }
                                // A used entry whose pkg no longer appears in the new config is
                                // dropped. This runs only when no match was found, so it never
                                // removes the same element twice.
                                if(!findPkgHasSame) {//新配置中已没有该包名
                                    iterator.remove();
                                }
                            }
                            // The pruned list is written back before the new config is published.
                            AppContextHolder.setUsedStartAppConfigBean(context, usedStartAppConfigBean);
                        }
                        AppContextHolder.setStartAppConfigBean(startAppConfigBean);
                    }
                }, throwable -> {
                    // Errors are only logged. The throttle timestamp was already set, so the next
                    // attempt still waits an hour.
                    LogUtil.w(TAG, "pullStartAppConfig: onError: throwable = " + throwable);
                }));
    }

    /**
     * The throttle check runs on the caller's thread, and only the request itself moves to the io
     * pool.
     */
    public static void checkToPullConfigForStartApp(Context context) {
        if(checkNeedPullConfig()) {
            ThreadPool.io(() -> pullConfigForStartApp(context));
        }
    }

    public static boolean checkNeedPullConfig() {
        // abs keeps the gap positive if the clock moves backwards. Example: a pull at 10:00
        // followed by a call at 10:30 gives 30 minutes, under the hour, so false. A call at 11:05
        // returns true and resets the timestamp before any request runs. Nothing synchronizes
        // this, so two threads can both pass.
        long diffTime = Math.abs(System.currentTimeMillis() - lastPullConfigForStartAppTime);
        long coolTime = TimeUnit.HOURS.toMillis(1);
        if(diffTime < coolTime) {
            return false;
        }
        lastPullConfigForStartAppTime = System.currentTimeMillis();
        return true;
    }

    /**
     * A null map yields null. A key whose put throws is skipped, and the remaining keys are still
     * added.
     */
    private static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject object = null;
        if (map!=null) {
            object = new JSONObject();
            Set<String> set = map.keySet();
            for (String key : set) {
                try {
                    object.put(key,map.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return object;
    }

}
