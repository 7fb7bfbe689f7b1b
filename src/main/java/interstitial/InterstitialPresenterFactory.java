/*
 * Builds interstitial presenters for one context and ad unit id. An asset group type code selects
 * a concrete inner presenter. That presenter is then wrapped in an InterstitialPresenter together
 * with two tracking URL sets, the AdSdk singleton, the caller's listener and the presenter
 * context. The wrapper is finally set as the inner presenter's listener, ad request and ad loader,
 * so the inner presenter's callbacks pass through it.
 */
package interstitial;

import android.content.Context;

import ads.util.TrackingUrls;
import ads.util.AdAssetUtils;
import ads.util.AdConstants;
import ads.util.Logger2;

import ads.model.AdAssetGroup;
import ads.model.AdConfig;
import ads.model.PresenterContext;

import ads.sdk.AdSdk;

/** 用于创建 InterstitialAd2 实例的类。 */
public class InterstitialPresenterFactory {
  private static final String TAG = "InterstitialPresenterFactory";

  private final Context context;
  private final String adUnitId;

  public InterstitialPresenterFactory(Context context, String adUnitId) {
    this.context = context;
    this.adUnitId = adUnitId;
  }

  /**
   * 为当前包装创建插页式
   *
   * @param config 广告配置
   * @param staticEndCardGroup 要使用的静态结束卡片资产组。
   * @param videoEndCardGroup 要使用的视频结束卡资产组。
   * @param adListener 接收广告上发生事件的对象
   * 显示状态。
   * @param presenterContext 有关展示的上下文信息
   * @return 为特定格式配置的 InterstitialAd2 实例，
   * 资产组类型不兼容时返回 null。
   */
  public InterstitialAd2 createPresenter(
      final AdConfig config,
      final AdAssetGroup staticEndCardGroup,
      final AdAssetGroup videoEndCardGroup,
      final InterstitialAd2.InterstitialAdListener adListener,
      final PresenterContext presenterContext) {

    int assetGroupType = config.assetGroupType;

    final InterstitialAd2 internalPresenter =
        createPresenterForAssetGroup(
            assetGroupType, config, staticEndCardGroup, videoEndCardGroup, presenterContext);

    // An incompatible type code has already been logged as a warning, and the null is passed on,
    // so callers must handle a null presenter.
    if (internalPresenter == null) {
      return null;
    }

    // The second tracking set holds only the custom end card impression and click URLs.
    final InterstitialPresenter presenter =
        new InterstitialPresenter(
            internalPresenter,
            new TrackingUrls(
                config.getTrackingUrls("impression"),
                config.getTrackingUrls("click"),
                config.getTrackingUrls("sdk_event"),
                config.getTrackingUrls("companion_ad_event"),
                config.getTrackingUrls("custom_endcard_event")),
            new TrackingUrls(
                config.getTrackingUrls("custom_endcard_impression"),
                config.getTrackingUrls("custom_endcard_click")),
            AdSdk.getInstance(),
            adListener,
            presenterContext);

    // These calls can only run after the wrapper exists, because the wrapper is built around the
    // inner presenter; without them the inner presenter would not report to the wrapper.
    internalPresenter.setListener(presenter);
    internalPresenter.setAdRequest(presenter);
    internalPresenter.setAdLoader(presenter);
    return presenter;
  }

  /**
   * 按资产组类型创建插页式广告实例。
   *
   * @param assetGroupType 广告组类型。
   * @param config 广告配置。
   * @param staticEndCardGroup 要使用的静态结束卡片的资产组。
   * @param videoEndCardGroup 要使用的视频结束卡的资产组。未覆盖时
   * 按配置选用默认的结束卡尺寸。
   * @param presenterContext 有关展示的上下文信息。
   * @return 为特定格式配置的指定类型的插页式广告实例，
   * 如果传入的资产组类型与广告格式不兼容，则返回 null。
   */
  public InterstitialAd2 createPresenterForAssetGroup(
      final int assetGroupType,
      final AdConfig config,
      final AdAssetGroup staticEndCardGroup,
      final AdAssetGroup videoEndCardGroup,
      PresenterContext presenterContext) {

    // Codes 21, 22, 23, 27 and 29 share the standard presenter, and its static end card group must
    // be non-null because its id is read directly; code 15 reads the video end card group instead.
    switch (assetGroupType) {
      case 21:
      case 22:
      case 23:
      case 27:
      case 29:
        return new StandardInterstitialPresenter(
            context, config, adUnitId, staticEndCardGroup.getId());

      case 15:
        int videoEndCardGroupId = videoEndCardGroup.getId();
        // Without an override, the group's own id is replaced by a size. For example, a video ad
        // with companion enabled gets AdConstants.getLargeEndCardSize(), while a non-video ad or a
        // disabled companion gets the small size.
        if (!videoEndCardGroup.hasOverride()) {
          Boolean isVideoAd = AdAssetUtils.isVideo(config);
          videoEndCardGroupId =
              (config.isCompanionEnabled() && isVideoAd.booleanValue())
                  ? AdConstants.getLargeEndCardSize()
                  : AdConstants.getSmallEndCardSize();
        }

        return new AssetGroupInterstitialPresenter(
            context, config, adUnitId, videoEndCardGroupId, presenterContext);

      // Any other code only logs a warning, and the method then returns null.
      default:
        Logger2.warn(
            TAG,
            "Incompatible asset group type: "
                + assetGroupType
                + ", for interstitial ad format.");
    }
    return null;
  }
}
