/*
 * Callbacks for IconAdFactory loads; on success, onIconShown hands over a ViewCreator.
 */
package com.galtenor.kxqp.ads.callback

import com.galtenor.kxqp.ads.model2.AdError2
import com.galtenor.kxqp.ads.model2.ViewCreator

interface IconAdListener {

    fun onIconLoaded()

    fun onIconFailed(adError: AdError2)

    fun onIconShown(creator: ViewCreator)
}
