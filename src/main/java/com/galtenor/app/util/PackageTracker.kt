package com.galtenor.app.util

/**
 * Per-package lifecycle callbacks; all of them are currently no-ops.
 */
object PackageTracker {
    /**
     * LinkedHashMap keeps keys in insertion order, so iteration follows the order packages were
     * added.
     */
    private var startTimes: MutableMap<String, Long> = LinkedHashMap()
    private var endTimes: MutableMap<String, Long> = LinkedHashMap()

    fun onPackageStarted(packageName: String) {
    }

    fun onPackageStopped(packageName: String) {
    }

    fun onPackageResumed(packageName: String) {
    }

    fun onPackagePaused(packageName: String) {
    }
}
