/*
 * Builds interstitial, rewarded and banner ads for a slot. All of them share one AdSession made
 * from the ad load key, and each load is handed to l_2.a as a Runnable. Interstitial and rewarded
 * ads are put into b under the slot's placement id, but only when their listener reports
 * onAdLoaded. Banners load with a null listener and are not stored here. The constructor creates
 * the session that every ad and the SdkAdapter in a depend on.
 */
package app.ads.scar;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import adload.AdLoadListener;
import adload.AdSlot;

import adformat.BannerAd;
import adformat.RewardedAd2;
import adformat.InterstitialAd2;

import sdk.SdkAdapter;
import session.AdSession;
import adunit.AdUnitConfig;

public class ScarAdapter extends k_2 implements f_2 {
    private AdSession session;

    public ScarAdapter(d_2<m_2> scarAdapterHelper, String adLoadKey) {
        super(scarAdapterHelper);
        // There is one session per adapter instance, and every ad built below receives this same
        // object.
        session = new AdSession(new AdUnitConfig(adLoadKey));
        a = new SdkAdapter(session);
    }

    @Override
    public void d(Context context, AdSlot adSlot, i_2 adWrapper) {
        InterstitialAd2 interstitialAd = new InterstitialAd2(context, session, adSlot, this.d, adWrapper);
        l_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.load(
                                new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        // The ad is stored only on success, so a load that fails
                                        // or never completes leaves no entry for this placement
                                        // id.
                                        ScarAdapter.this.b.put(adSlot.getPlacementId(), interstitialAd);
                                    }
                                });
                    }
                });
    }

    @Override
    public void e(Context context, AdSlot adSlot, h_2 adWrapper) {
        RewardedAd2 rewardedAd = new RewardedAd2(context, session, adSlot, this.d, adWrapper);
        l_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.load(
                                new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        // This is the same rule as for interstitials: the rewarded
                                        // ad becomes reachable through b only after its load
                                        // reports success.
                                        ScarAdapter.this.b.put(adSlot.getPlacementId(), rewardedAd);
                                    }
                                });
                    }
                });
    }

    @Override
    public void f(Context context, RelativeLayout view, AdSlot adSlot, int width, int height, g_2 iBanner) {
        BannerAd banner = new BannerAd(context, view, session, adSlot, width, height, this.d, iBanner);
        l_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other two formats, the banner passes a null listener, so it
                        // is never put into b.
                        banner.load(null);
                    }
                });
    }
}
