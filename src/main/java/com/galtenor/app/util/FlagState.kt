/*
 * Holds two mutable integer values in one shared object, and both start at 1.
 */
package com.galtenor.app.util

object FlagState {
    var primaryValue: Int = 1

    var secondaryValue: Int = 1
}
