package com.galtenor.kxqp.util

import android.content.Context

/**
 * The packages whose clones get the fake-device capability flag. No file of the program names
 * them, so the set starts empty; the flag checks still run through it.
 */
object FakePkgRegistry {
    @JvmField
    val fakePkgs: Set<String> = emptySet()

    @JvmStatic
    fun isFakePkg(context: Context, pkg: String): Boolean = pkg in fakePkgs
}
