package ads.listener

import app.ads.model.AdError2

/**
 * Base of the show callbacks that a channel hands its ads (banner, native, reward, splash).
 */
interface AdEventListener {
    fun onAdShowError(adError: AdError2)
}
