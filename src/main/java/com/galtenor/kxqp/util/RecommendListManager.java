package com.galtenor.kxqp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import app.net.api.ApiClient;
import app.version.DeviceInfo2;
import com.app.main.ApiUrls;
import com.app.main.SharedPrefs;
import com.ads.whitelist.PackageLists;
import com.galtenor.kxqp.model.RecommendRequest;
import com.galtenor.kxqp.model.RecommendResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 推荐列表管理：负责服务端列表的拉取、保存、查询与上报。
 */
public class RecommendListManager {

  private static final String TAG = "RecommendListUtil";

  /**
   * Created lazily by getInstance. The constructor is package-private, so code in this package can
   * still make separate instances.
   */
  private static RecommendListManager instance;

  /**
   * An empty list means not loaded yet. getRecommendPackages then reloads it from prefs and falls
   * back to the defaults.
   */
  private List<String> recommendCache = new LinkedList<>();
  private List<String> serviceBlackList = new LinkedList<>();
  /**
   * Blocks overlapping fetches. It is set in fetchHotPackages and must be cleared on every exit
   * from requestHotPackages, including both HTTP callbacks.
   */
  private boolean requesting;
  private final boolean debug;

  public static final String[] defaultPackages = new String[]{
      "com.google.android.gms",
      "com.qihoo360.mobilesafe"
  };

  RecommendListManager() {
    debug = false;
  }

  public static synchronized RecommendListManager getInstance() {
    if (instance == null) {
      instance = new RecommendListManager();
    }
    return instance;
  }

  /**
   * 获取本地json字符串
   */
  public String getRecommendAppListString(Context context) {
    return SharedPrefs.getString(context, "app_info", "recommend_app_list", "");
  }

  /**
   * 获取服务端安装列表
   */
  public List<String> getRecommendAppList(Context context) {
    return StringListUtil.fromJson(getRecommendAppListString(context));
  }

  /**
   * 保存服务端安装列表 json字符串
   */
  public void saveRecommendAppListString(Context context, String json) {
    SharedPrefs.putString3(context, "app_info", "recommend_app_list", json);
  }

  /**
   * 保存服务端安装列表
   */
  public void saveRecommendAppList(Context context, List<String> list) {
    String json = StringListUtil.toJsonArray(list);
    saveRecommendAppListString(context, json);
  }

  /**
   * 获取服务端安装列表或默认值列表
   */
  public List<String> getRecommendPackages(Context context) {
    // Fallback order is the in-memory list, then the saved list, then PackageLists.popularPackages.
    // The Arrays.asList result has a fixed size, so callers must not add or remove entries.
    if (recommendCache.isEmpty()) {
      recommendCache = getRecommendAppList(context);
    }

    if (recommendCache.isEmpty()) {
      recommendCache = Arrays.asList(com.galtenor.kxqp.util.PackageLists.popularPackages);
    }
    return recommendCache;
  }

  public String[] getRecommendPackageArray(Context context) {
    List<String> list = getRecommendPackages(context);
    return StringListUtil.toStringArray(list);
  }

  public String getBlackAppListString(Context context) {
    return SharedPrefs.getString(context, "app_info", "black_app_list", "");
  }

  public List<String> getBlackAppList(Context context) {
    return StringListUtil.fromJson(getBlackAppListString(context));
  }

  public void saveBlackAppListString(Context context, String json) {
    SharedPrefs.putString3(context, "app_info", "black_app_list", json);
  }

  public void saveBlackAppList(Context context, List<String> list) {
    String json = StringListUtil.toJsonArray(list);
    saveBlackAppListString(context, json);
  }

  public List<String> getServiceBlackList(Context context) {
    // The server sent an empty blacklist. The empty result is kept instead of falling back to
    // defaultPackages.
    boolean empty = SharedPrefs.getBoolean(context, "app_info", "service_black_empty", false);
    if (empty) {
      return Collections.emptyList();
    }
    if (serviceBlackList.isEmpty()) {
      serviceBlackList = getBlackAppList(context);
    }
    if (serviceBlackList.isEmpty()) {
      serviceBlackList = Arrays.asList(defaultPackages);
    }
    return serviceBlackList;
  }

  /**
   * 刷新推荐与黑名单信息，并更新缓存。
   */
  public void refreshHotPackages(Context context) {
    fetchHotPackages(context, false);
  }

  /**
   * 拉取推荐列表
   *
   * @param onlyRefreshCache 为 true 时不记录本次的 hashcode 与上报时间
   */
  public void fetchHotPackages(Context context, boolean onlyRefreshCache) {
    LogUtil.logDebug(TAG, "getHotPackages: ");
    // A call made while a fetch is running is dropped, not queued.
    if (requesting) {
      return;
    }
    requesting = true;
    ThreadPoolManager.executeIo(() -> {
      requestHotPackages(context, onlyRefreshCache);
    });
  }

  /**
   * 拉取服务端安装列表并更新本地数据。
   */
  private void requestHotPackages(Context context, boolean onlyRefreshCache) {
    // This one normalized list feeds both reports and the hash that needsRefresh compares, so all
    // three see the same data.
    List<String> local = StringListUtil.chainNormalize(AppUtil.getRunTimeLocalPackageNames(context));
    //上报
    reportCompetingProducts(context, local);
    reportLocalPackages(context, local);

    // The request is sent only if the installed list changed or more than a day has passed since
    // the last recorded post.
    if (needsRefresh(context, local)) {
      RecommendRequest recommendRequest = new RecommendRequest();
      recommendRequest.aid = DeviceInfo2.getAndroidId(context);
      recommendRequest.uqid = InitHelper.getUqid(context);
      recommendRequest.pkg = context.getPackageName();
      recommendRequest.userNativeList = local;

      Map<String, Object> params = CommonParamsUtil.INSTANCE.buildCommonParams(context);
      params.put("fullList", "20211201");
      String url = CommonParamsUtil.INSTANCE.encryptUrl(ApiUrls.recommendAppsUrl, params);
      LogUtil.logDebug(TAG, "getHotPackages: url = " + url);
      try {
        LogUtil.logLong(TAG, "getHotPackages: content = " + new Gson().toJson(recommendRequest));
      } catch (Exception e) {
        e.printStackTrace();
        requesting = false;
        return;
      }

      ApiClient.getDefaultService().postRecommend(url, recommendRequest).subscribe(ApiClient.createObserver(
          responseData -> {
            LogUtil.logDebug(TAG, "getHotPackages onSuccess: response = " + responseData);
            // The hash and time are stored only after a success, so a failed request is retried on
            // the next call.
            if (!onlyRefreshCache) {
              //更新缓存的hashcode和上报时间
              SharedPrefs.putInt2(context, "app_info", "local_app_hashcode", local.hashCode());
              SharedPrefs.putLong2(context, "app_info", "last_post_time", System.currentTimeMillis());
            }
            parseResponse(context, responseData);
            requesting = false;
          },
          throwable -> {
            LogUtil.logDebug(TAG, "getHotPackages onFailed: info = " + throwable);
            requesting = false;
          }));
    } else {
      requesting = false;
    }
  }

  /**
   * 解析服务端响应，更新并保存推荐列表与黑名单
   *
   * @param responseData 服务端响应
   */
  public void parseResponse(Context context, ResponseData<RecommendResponse> responseData) {
    LogUtil.logLong(TAG, "parseConfig: response = " + responseData);
    if (responseData != null && responseData.code == 1 && responseData.data != null) {
      // A missing or empty pkglist never replaces the current list, and an unchanged list is not
      // saved again.
      if (responseData.data.recommendList != null && !responseData.data.recommendList.isEmpty()
          && ListUtil.listsDiffer(responseData.data.recommendList, getRecommendPackages(context))) {
        //更新内存
        recommendCache = responseData.data.recommendList;
        //保存数据
        saveRecommendAppList(context, responseData.data.recommendList);
      }
      if (responseData.data.recommendList != null && !responseData.data.recommendList.isEmpty()) {
        RecommendListUtil.notifyHotList(context, responseData.data.recommendList);
      }
      // Unlike pkglist, an empty blacklist is accepted. It is recorded through the flag so
      // getServiceBlackList returns empty instead of the defaults.
      if (responseData.data.blackList != null && ListUtil.listsDiffer(responseData.data.blackList, getServiceBlackList(context))) {
        SharedPrefs.putBoolean2(context, "app_info", "service_black_empty", responseData.data.blackList.isEmpty());
        serviceBlackList = responseData.data.blackList;
        //保存数据
        saveBlackAppList(context, responseData.data.blackList);
      }
    }
  }

  /**
   * 判断是否需要刷新服务端数据
   */
  public boolean needsRefresh(Context context, List<String> local) {
    // The stored hash defaults to 0, so the first run refreshes unless the list hashes to 0. An
    // empty List hashes to 1.
    if (local.hashCode() != SharedPrefs.getInt(context, "app_info", "local_app_hashcode", 0)) {
      return true;
    }

    long diffMillis = System.currentTimeMillis() - SharedPrefs.getLong(context, "app_info", "last_post_time", 0L);
    // Math.abs means a clock set back by more than a day also refreshes. Example: a last post 25 h
    // ago gives 90,000,000 ms, which is more than 86,400,000.
    return Math.abs(diffMillis) > TimeUnit.DAYS.toMillis(1);
  }

  /**
   * 将命中的竞品包名逐个发送给 SmtServService。
   */
  public void reportCompetingProducts(Context context, List<String> list) {
    LogUtil.logDebug(TAG, "reportCompetingProduct: ");
    // Each matching package starts the service separately. A failed start is caught per package,
    // so the rest are still sent.
    for (String pkg : list) {
      if (PackageLists.cloneAppPackages.contains(pkg)) {
        LogUtil.logDebug(TAG, "queryAppList: " + pkg);
        Intent intent = new Intent(context.getPackageName() + ".action.compet.product.pkg");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("pkg", pkg);
        try {
          context.startService(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 上报本地安装包列表给服务端统计入口。
   */
  private void reportLocalPackages(Context context, List<String> list) {
    ThreadPoolManager.executeIo(() -> {
      sendLocalPackageList(context, list);
    });
  }

  private void sendLocalPackageList(Context context, List list) {
    LogUtil.logDebug(TAG, "reportLocalPkgList: ");
    StringBuilder stringBuilder = new StringBuilder();
    // Only recommended packages that are also installed are reported, joined with ';'. Example:
    // recommended [a, b, c] with b and c installed gives "b;c".
    for (String pkg : getRecommendPackageArray(context)) {
      if (list.contains(pkg)) {
        stringBuilder.append(pkg).append(";");
      }
    }

    // This drops the trailing ';'. The string stays empty when nothing matched.
    if (stringBuilder.length() != 0) {
      stringBuilder.deleteCharAt(stringBuilder.length() - 1);
    }

    String packages = stringBuilder.toString();
    LogUtil.logDebug(TAG, "reportLocalPkgList: pkg = " + packages);

    // Base64.DEFAULT inserts line breaks, which are removed so the value is a single line.
    packages = Base64.encodeToString(packages.getBytes(), Base64.DEFAULT).replaceAll("[\r\n]", "");
    LogUtil.logDebug(TAG, "Base64: pkg = " + packages);

    StatisticsBuilder.getInstance().builder()
        .setDescription("\u672c\u673a\u5e94\u7528\u5217\u8868")
        .setPriKey1(40000)
        .setStringKey2(JsonBuilder.createInitialized().putString("pkglist", packages).toJsonString())
        .buildImmediate(context);
  }
}
