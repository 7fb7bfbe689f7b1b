/*
 * Stand-in for the TopOn SDK's native ad detail holder (not served), which the app reads by
 * reflection for the price of network 2: the placeholder's price is none.
 */
package com.brilano.sdk.nativead.unitgroup

import com.brilano.sdk.core.api.bridge.ATTrackingInfo

class mm {
    val detail: ATTrackingInfo = ATTrackingInfo()
}
