/*
 * Routes Smaato interstitial SDK callbacks from one shared dispatcher to the registered AdBean
 * whose listener should receive them. Callers register a bean, get the shared dispatcher back, and
 * a load or load failure is handed to the highest-priority bean that has no session yet. A
 * successful load stamps the ad's session id onto that bean, and every later event for the ad
 * finds the bean by that session id. Beans leave the set after a load failure, an ad error or a
 * close.
 */
package com.galtenor.kxqp.ads.smaato

import com.galtenor.kxqp.util.LogUtil
import com.smaato.sdk.interstitial.EventListener
import com.smaato.sdk.interstitial.InterstitialAd
import com.smaato.sdk.interstitial.InterstitialError
import com.smaato.sdk.interstitial.InterstitialRequestError
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 开屏广告事件管理
 */
object EventManager {

    private const val TAG = "EventManager"

    /**
     * The copy-on-write set lets callbacks iterate while beans are added or removed on other
     * threads; each change copies the whole set.
     */
    private val listeners = CopyOnWriteArraySet<AdBean>()

    private object Dispatcher: EventListener {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            LogUtil.b(TAG,"onAdLoaded: ")
            // An ad without a session yet is bound to the highest-priority waiting bean
            val listener = listeners.filter {
                it.sessionId == null
            }.maxByOrNull { it.priority }
            // Binding the session here is what lets the later per-ad events find this bean. With
            // waiting beans of priority 1 and 5, the first load goes to 5 and the next to 1. If no
            // bean is waiting, the load is only logged.
            listener?.let { ad ->
                ad.sessionId = interstitialAd.sessionId
                ad.listener.onAdLoaded(interstitialAd)
            }
        }

        override fun onAdFailedToLoad(interstitialRequestError: InterstitialRequestError) {
            val interstitialError = interstitialRequestError.interstitialError
            // The converted code is used only in the log line below.
            val code = SmaatoInterstitial.Companion.transformError(interstitialError)
            val errorMsg = interstitialError.toString()
            LogUtil.b(TAG,"onAdFailedToLoad $code, $errorMsg")
            // A failed load has no session, so it is matched like a load: the highest-priority
            // unbound bean is told and then dropped.
            val listener = listeners.filter {
                it.sessionId == null
            }.maxByOrNull { it.priority }
            listener?.let { ad ->
                ad.listener.onAdFailedToLoad(interstitialRequestError)
                listeners.remove(ad)
            }
        }

        override fun onAdError(interstitialAd: InterstitialAd, interstitialError: InterstitialError) {
            LogUtil.b(TAG,"onAdError: ")
            // Finds the bean bound in onAdLoaded; if no bean has this session, the event is only
            // logged.
            val listener = listeners.find {
                it.sessionId == interstitialAd.sessionId
            }
            listener?.let { ad ->
                ad.listener.onAdError(interstitialAd,interstitialError)
                listeners.remove(ad)
            }
        }

        override fun onAdOpened(interstitialAd: InterstitialAd) {
            LogUtil.b(TAG,"onAdOpened: ")
            val listener = listeners.find {
                it.sessionId == interstitialAd.sessionId
            }
            listener?.let { ad ->
                ad.listener?.onAdOpened(interstitialAd)
            }
        }

        override fun onAdClosed(interstitialAd: InterstitialAd) {
            LogUtil.b(TAG,"onAdClosed: ")
            val listener = listeners.find {
                it.sessionId == interstitialAd.sessionId
            }
            listener?.let { ad ->
                ad.listener.onAdClosed(interstitialAd)
                // Only close and error end a bound bean's life; opened, clicked, impression and
                // TTL events leave it registered.
                listeners.remove(ad)
            }
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            LogUtil.b(TAG,"onAdClicked: ")
            val listener = listeners.find {
                it.sessionId == interstitialAd.sessionId
            }
            listener?.let { ad ->
                ad.listener?.onAdClicked(interstitialAd)
            }
        }

        override fun onAdImpression(interstitialAd: InterstitialAd) {
            LogUtil.b(TAG,"onAdImpression: ")
            val listener = listeners.find {
                it.sessionId == interstitialAd.sessionId
            }
            listener?.let { ad ->
                ad.listener?.onAdImpression(interstitialAd)
            }
        }

        override fun onAdTTLExpired(interstitialAd: InterstitialAd) {
            LogUtil.b(TAG,"onAdTTLExpired: ")
            val listener = listeners.find {
                it.sessionId == interstitialAd.sessionId
            }
            listener?.let { ad ->
                ad.listener?.onAdTTLExpired(interstitialAd)
            }
        }
    }

    /**
     * One shared instance serves every registered bean, which is why routing goes by session and
     * priority.
     */
    private val eventListener: EventListener = Dispatcher

    /**
     * Wraps a bare listener in a new AdBean and returns the shared dispatcher, so every caller
     * ends up with the same listener object.
     */
    fun addListener(listener: EventListener) : EventListener{
        listeners.add(AdBean(listener))
        return eventListener
    }

    fun addBean(bean: AdBean) : EventListener{
        listeners.add(bean)
        return  eventListener
    }

    /**
     * Lets a caller drop a bean that will never get a terminal event, such as one still waiting
     * when its load is abandoned.
     */
    fun removeBean(bean:AdBean){
        listeners.remove(bean)
    }
}
