/*
 * Relays ad events to a mediation interstitial listener, turning each handled event into the
 * matching listener call with the stored adapter as its argument.
 */
package mediation;

import com.google.ads.mediation.unity.b_2;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

/** 插頁式事件轉發器 */
public class InterstitialEventForwarder {
  /** 監聽器與適配器 */
  final MediationInterstitialListener listener;
  final MediationInterstitialAdapter adapter;

  /** 建構函式 */
  public InterstitialEventForwarder(
      final MediationInterstitialListener listener,
      final MediationInterstitialAdapter adapter) {
    this.listener = listener;
    this.adapter = adapter;
  }

  /** 處理廣告事件 */
  public void onAdEvent(b_2.b_3 event) {
    // With a null listener, every event does nothing.
    if (listener == null) return;
    // Event values without a case here are ignored.
    switch (event) {
      case LOADED:
        listener.onAdLoaded(adapter);
        break;
      case OPENED:
        listener.onAdOpened(adapter);
        break;
      case CLICKED:
        listener.onAdClicked(adapter);
        break;
      case CLOSED:
        listener.onAdClosed(adapter);
        break;
      case LEFT_APPLICATION:
        listener.onAdLeftApplication(adapter);
        break;
    }
  }
}
