/*
 * Holds one shared constant: a slot count of three.
 */
package com.galtenor.kxqp.util

object SlotConfig {
    val SLOT_COUNT = 3
}
