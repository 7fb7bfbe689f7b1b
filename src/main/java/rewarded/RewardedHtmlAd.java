/*
 * Runs a rewarded ad whose creative is HTML shown in an HtmlAdView, which createAdView builds from
 * the ad's "htmlbanner" asset. The class listens to the view's MRAID events, its layout and close
 * controls, and the end-card manager. It turns those callbacks into broadcast actions, button
 * changes on the inherited callback, tracker hits and reporting events. Boolean flags stop
 * end-card and call-to-action impressions and clicks from being tracked twice within one instance.
 * isReady reads adViewController, which this class sets only in createAdView, while the pause,
 * resume and release methods first check for a missing view.
 */
package rewarded;

import callback.AdLoadCallback;

import android.content.Context;
import android.view.View;

import com.verve.ng.sdk.rewarded.NextGenRewardedBroadcastReceiver;

import endcard.EndCardManager;

import model.AdConfig;

import mraid.HtmlAdView;
import mraid.MraidControlListener;
import mraid.MraidEventListener;
import mraid.MraidLayoutListener;
import mraid.MraidView;

import adview.AdViewController;

import sdk.AdSdk;

import tracking.TrackingEvent;

public class RewardedHtmlAd extends BaseAd implements MraidEventListener, MraidLayoutListener, MraidControlListener,
        EndCardManager.EndCardListener {
    private HtmlAdView htmlAd;

    /**
     * These MRAID feature names are handed to every HtmlAdView this class builds, declaring what
     * the creative may use.
     */
    private final String supportedFeatures[] = {"calendar", "inlineVideo", "sms", "storePicture", "tel", "location"};

    /**
     * Once-only guards, each set the first time its event is handled and never reset here; which
     * work they guard differs per handler, as noted at each one.
     */
    private boolean endCardLoadLogged   = false;
    private boolean endCardShowLogged   = false;
    private boolean endCardClosedLogged = false;
    private boolean endCardClickLogged  = false;
    private boolean ctaShowLogged = false;
    private boolean ctaClickLogged = false;

    /**
     * init runs before the listener hears onAdInitialized, so whatever init sets up is in place
     * when the listener reacts.
     */
    public RewardedHtmlAd(Context context, String placementId, String transactionId, int skipOffset, long requestStartTime, AdLoadCallback listener) {
        super(context, placementId, transactionId, skipOffset, requestStartTime, listener);
        init();
        listener.onAdInitialized();
    }


    /**
     * The view exists only after createAdView found an htmlbanner asset, hence the null check.
     */
    @Override
    public void pauseMraid() {
        if (htmlAd != null) {
            htmlAd.pause();
        }
    }

    @Override
    public void onResumeAd() {

    }

    /**
     * Resumes only while the ad is not destroyed and a view exists; otherwise this does nothing.
     */
    @Override
    public void showMraid() {
        if (!isDestroyed()) {
            if (htmlAd != null) {
                htmlAd.resume();
            }
        }
    }

    /**
     * This ad never reports itself as skippable.
     */
    @Override
    public boolean canSkip() {
        return false;
    }

    /**
     * The skip action is broadcast before the view is told to skip.
     */
    @Override
    public void onSkipClicked() {
        broadcastAction(NextGenRewardedBroadcastReceiver.b_2.PLAYABLE_SKIP_CLICK);
        htmlAd.skip();
    }

    @Override
    public void destroyAd() {
        releaseMraid();
    }

    /**
     * Broadcasts CLICK, then opens the given URL through openUrl.
     */
    @Override
    public void onAdClick(String url) {
        broadcastAction(NextGenRewardedBroadcastReceiver.b_2.CLICK);
        openUrl(url);
    }

    /**
     * Only broadcasts CLICK; unlike onAdClick, it does not call openUrl.
     */
    @Override
    public void onPlayableClick(String url) {
        broadcastAction(NextGenRewardedBroadcastReceiver.b_2.CLICK);

    }

    @Override
    public void onEndCardClick(String url) {
        broadcastAction(NextGenRewardedBroadcastReceiver.b_2.CLICK);

    }

    /**
     * Unlike the other button handlers, this one checks that the callback is present first.
     */
    @Override
    public void mraidHideCloseButton() {
        if (callback != null)
            callback.hideCloseButton();
    }

    @Override
    public void mraidHideSkipButton() {
          callback.hideSkipButton();
    }

    /**
     * closeable is set before the button appears, so the ad counts as closeable as soon as the
     * button is shown.
     */
    @Override
    public void mraidShowCloseButton() {
        closeable = true;
        callback.showCloseButton(closeButtonOptions);
    }

    @Override
    public void mraidShowSkipButton() {
        callback.showSkipButton(skipButtonOptions);
    }

    @Override
    public void mraidViewClose(MraidView mraidView) {

    }

    /**
     * A view error broadcasts ERROR and then dismisses the ad.
     */
    @Override
    public void mraidViewError(MraidView mraidView) {
        broadcastAction(NextGenRewardedBroadcastReceiver.b_2.ERROR);
        dismiss();
    }

    @Override
    public void mraidViewExpand(MraidView mraidView) {
    }

    /**
     * A loaded MRAID view is announced as the OPEN action.
     */
    @Override
    public void mraidViewLoaded(MraidView mraidView) {
        broadcastAction(NextGenRewardedBroadcastReceiver.b_2.OPEN);
    }

    @Override
    public void onClose() {
        dismiss();
    }

    /**
     * The reporting event is sent on every call when a reporting controller exists and reporting
     * is enabled, but ctaClickLogged limits the tracker click to the first call only.
     */
    @Override
    public void onCustomCTAClick() {
        if (AdSdk.getReportingController() != null && AdSdk.isReportingEnabled()) {
            TrackingEvent trackingEvent = new TrackingEvent();
            trackingEvent.setEventType("custom_cta_click");
            trackingEvent.setTimestamp(System.currentTimeMillis());
            trackingEvent.setAdFormat("banner");
            trackingEvent.setPlatform("android");
            trackingEvent.setIntegrationType(AdSdk.getIntegrationTypeName(integrationType));
            if (ad != null) {
                trackingEvent.setImpressionId(ad.getImpressionId());
                trackingEvent.setCreativeId(ad.getCreativeId());
                trackingEvent.setCampaignId(ad.getCampaignId());
            }
            AdSdk.getReportingController().reportEvent(trackingEvent);
        }
        if (!ctaClickLogged) {
          ctaTracker.trackClick();
          ctaClickLogged = true;
        }
    }

    @Override
    public void onCustomCTALoadFail() {

    }

    /**
     * As with the CTA click, the reporting event fires on every call, while the tracker impression
     * is recorded only once.
     */
    @Override
    public void onCustomCTAShow() {
        if (AdSdk.getReportingController() != null && AdSdk.isReportingEnabled()) {
            TrackingEvent trackingEvent = new TrackingEvent();
            trackingEvent.setTimestamp(System.currentTimeMillis());
            trackingEvent.setAdFormat("banner");
            trackingEvent.setPlatform("android");
            trackingEvent.setIntegrationType(AdSdk.getIntegrationTypeName(integrationType));
            if (ad != null) {
                trackingEvent.setImpressionId(ad.getImpressionId());
                trackingEvent.setCreativeId(ad.getCreativeId());
                trackingEvent.setCampaignId(ad.getCampaignId());
            }
            trackingEvent.setEventType("custom_cta_show");
            AdSdk.getReportingController().reportEvent(trackingEvent);
        }
        if (!ctaShowLogged) {
          ctaTracker.trackImpression();
          ctaShowLogged = true;
        }
    }

    /**
     * The whole handler is guarded, so a repeated click sends no second report, no second ad or
     * end-card tracker click and no second notifier event 4.
     */
    @Override
    public void onCustomEndCardClicked() {
        if (!endCardClickLogged) {
            if (AdSdk.getReportingController() != null && AdSdk.isReportingEnabled()) {
                TrackingEvent trackingEvent = new TrackingEvent();
                trackingEvent.setEventType("custom_endcard_click");
                trackingEvent.setTimestamp(System.currentTimeMillis());
                trackingEvent.setAdFormat("banner");
                trackingEvent.setPlatform("android");
                trackingEvent.setIntegrationType(AdSdk.getIntegrationTypeName(integrationType));
                if (ad != null) {
                    trackingEvent.setImpressionId(ad.getImpressionId());
                    trackingEvent.setCreativeId(ad.getCreativeId());
                    trackingEvent.setCampaignId(ad.getCampaignId());
                }
                trackingEvent.setCustomString("end_card_type","custom");
                AdSdk.getReportingController().reportEvent(trackingEvent);
            }
            adTracker.trackClick();
            endCardTracker.trackClick();
            eventNotifier.notifyEvent(4, null);
            endCardClickLogged = true;
        }
    }

    /**
     * The flag is set before any work, so this runs once even if notifying re-enters it. The
     * closed event carries only timestamp, type and end-card type, with no format or ad ids.
     */
    @Override
    public void onCustomEndCardClosed() {
        if (!endCardClosedLogged) {
            endCardClosedLogged = true;
            eventNotifier.notifyEvent(3, null);
            if (AdSdk.getReportingController() != null && AdSdk.isReportingEnabled()) {
                TrackingEvent trackingEvent = new TrackingEvent();
                trackingEvent.setTimestamp(System.currentTimeMillis());
                trackingEvent.setEventType("custom_endcard_closed");
                trackingEvent.setCustomString("end_card_type","custom");
                AdSdk.getReportingController().reportEvent(trackingEvent);
            }
        }
    }

    /**
     * No guard, so each failure is reported separately.
     */
    @Override
    public void onCustomEndCardLoadFail() {
        if (AdSdk.getReportingController() != null && AdSdk.isReportingEnabled()) {
            TrackingEvent trackingEvent = new TrackingEvent();
            trackingEvent.setTimestamp(System.currentTimeMillis());
            trackingEvent.setAdFormat("banner");
            trackingEvent.setPlatform("android");
            trackingEvent.setIntegrationType(AdSdk.getIntegrationTypeName(integrationType));
            if (ad != null) {
                trackingEvent.setImpressionId(ad.getImpressionId());
                trackingEvent.setCreativeId(ad.getCreativeId());
                trackingEvent.setCampaignId(ad.getCampaignId());
            }
            trackingEvent.setEventType("custom_endcard_load_failure");
            trackingEvent.setCustomString("end_card_type","custom");
            AdSdk.getReportingController().reportEvent(trackingEvent);
        }
    }

    /**
     * Only the first success is reported; later calls find endCardLoadLogged already true.
     */
    @Override
    public void onCustomEndCardLoadSuccess() {
        if (!endCardLoadLogged) {
            endCardLoadLogged = true;

            if (AdSdk.getReportingController() != null && AdSdk.isReportingEnabled()) {
                TrackingEvent trackingEvent = new TrackingEvent();
                trackingEvent.setTimestamp(System.currentTimeMillis());
                trackingEvent.setAdFormat("banner");
                trackingEvent.setPlatform("android");
                trackingEvent.setIntegrationType(AdSdk.getIntegrationTypeName(integrationType));
                if (ad != null) {
                    trackingEvent.setImpressionId(ad.getImpressionId());
                    trackingEvent.setCreativeId(ad.getCreativeId());
                    trackingEvent.setCampaignId(ad.getCampaignId());
                }
                trackingEvent.setEventType("custom_endcard_load_success");
                trackingEvent.setCustomString("end_card_type","custom");
                AdSdk.getReportingController().reportEvent(trackingEvent);
            }
        }
    }

    /**
     * Unlike the other end-card events, the end_card_type value is taken from the caller instead
     * of the fixed "custom". The impression is tracked and notifier event 1 fires once per
     * instance.
     */
    @Override
    public void onCustomEndCardShow(String endCardType) {
        if (!endCardShowLogged) {
            if (AdSdk.getReportingController() != null && AdSdk.isReportingEnabled()) {
                TrackingEvent trackingEvent = new TrackingEvent();
                trackingEvent.setTimestamp(System.currentTimeMillis());
                trackingEvent.setAdFormat("banner");
                trackingEvent.setPlatform("android");
                trackingEvent.setIntegrationType(AdSdk.getIntegrationTypeName(integrationType));
                if (ad != null) {
                    trackingEvent.setImpressionId(ad.getImpressionId());
                    trackingEvent.setCreativeId(ad.getCreativeId());
                    trackingEvent.setCampaignId(ad.getCampaignId());
                }
                trackingEvent.setEventType("custom_endcard_impression");
                trackingEvent.setCustomString("end_card_type",endCardType);
                AdSdk.getReportingController().reportEvent(trackingEvent);
            }
            endCardTracker.trackImpression();
            eventNotifier.notifyEvent(1, null);
            endCardShowLogged = true;
        }
    }

    @Override
    public void onExpandedAdClosed() {

    }

    @Override
    public void onReplayClicked() {

    }


    /**
     * The CLOSE action is broadcast before the callback closes the ad.
     */
    @Override
    public void onCloseClicked() {
        broadcastAction(NextGenRewardedBroadcastReceiver.b_2.CLOSE);
        callback.close();
    }


    /**
     * The view is stopped and then destroyed, but htmlAd keeps its reference, so a second call
     * stops and destroys the same view again.
     */
    @Override
    public void releaseMraid() {
        if (htmlAd != null) {
            htmlAd.stop();
            htmlAd.destroy();
        }
    }

    /**
     * The URL asset takes precedence: if both a URL and inline HTML exist, the URL is used with an
     * empty HTML string. If the ad is null or has neither asset, no controller is built and null
     * is returned.
     */
    @Override
    public View createAdView() {
        HtmlAdView view = null;
        if (ad != null) {
            if (ad.getAssetUrl("htmlbanner") != null) {
                view = new HtmlAdView(context, ad.getAssetUrl("htmlbanner"), "", Boolean.TRUE, Boolean.FALSE, supportedFeatures, this, this, getViewOptions());
            } else if (ad.getAssetHtml("htmlbanner") != null) {
                view = new HtmlAdView(context, "", ad.getAssetHtml("htmlbanner"), Boolean.TRUE, Boolean.FALSE, supportedFeatures, this, this, getViewOptions());
            }
            if (view != null) {
                adViewController = new AdViewController(context, ad, AdViewController.AdType.REWARDED);
                adViewController.setEndCardData(ad.getEndCardData());
                adViewController.setListener(this);
                view.setCloseLayoutListener(this);
                Integer endCardSkipOffset = adViewController.getSkipOffset();
                // Closeable from the start only when the end-card skip offset is exactly 0; an
                // offset of 5 or a null offset leaves it false.
                closeable = endCardSkipOffset != null && endCardSkipOffset == 0;
                view.setHtmlAd(adViewController);
            }
        }
        // Assigned even when view is null, so a failed build also drops any earlier view
        // reference.
        htmlAd = view;
        return htmlAd;
    }


    /**
     * This depends on adViewController having been set, which this class does only in a successful
     * createAdView.
     */
    @Override
    public boolean isReady() {
        return adViewController.isLoaded();
    }
}
