/*
 * Exposes one constant limit, 3, through getLimit.
 */
package com.galtenor.app.util

object FixedValues {

    private const val LIMIT = 3

    fun getLimit() = LIMIT

}
