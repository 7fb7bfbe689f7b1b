package com.galtenor.kxqp.util

/** The packages added most recently, newest first, at most MAX of them. */
object RecentAppTracker {
    private const val MAX = 10
    private val recent = ArrayList<String>()

    @JvmStatic
    @Synchronized
    fun add(packageName: String) {
        recent.remove(packageName)
        recent.add(0, packageName)
        while (recent.size > MAX) recent.removeAt(recent.size - 1)
    }
}
