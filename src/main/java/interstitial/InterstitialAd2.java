package interstitial;

import org.json.JSONObject;

import ads.model.AdConfig;
import ads.sdk.AdLoader2;
import ads.sdk.AdRequest2;

/** 插頁式广告的加载与显示接口 */
public interface InterstitialAd2 {
  /** `InterstitialAd2` 的广告状态监听器 */
  interface InterstitialAdListener {
    /** 广告负载成功 */
    void onAdLoaded(InterstitialAd2 ad);
    /** 无法加载广告显示 */
    void onAdFailedToLoad(InterstitialAd2 ad);
    /** 广告显示 */
    void onAdShown(InterstitialAd2 ad);
    /** 广告已点击 */
    void onAdClicked(InterstitialAd2 ad);
    /** 广告已删除 */
    void onAdDismissed(InterstitialAd2 ad);
  }

  /** 负载广告 */
  void load();
  /** 显示广告 */
  void show();
  /** 破坏广告 */
  void destroy();
  /** 设置广告状态监听器 */
  void setListener(InterstitialAdListener listener);
  /** 获取广告配置 */
  AdConfig getAdData();
  /** 获取广告 json 对象 */
  JSONObject getAdJson();
  /** 设置广告请求 */
  void setAdRequest(AdRequest2 loader);
  /** 设置广告加载器 */
  void setAdLoader(AdLoader2 adLoader);
}
