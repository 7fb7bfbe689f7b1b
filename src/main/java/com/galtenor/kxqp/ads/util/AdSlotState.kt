/*
 * Two states of an ad slot: NORMAL or USING.
 */
package com.galtenor.kxqp.ads.util

enum class AdSlotState {
    NORMAL, USING
}
