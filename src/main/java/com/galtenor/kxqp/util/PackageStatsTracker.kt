/*
 * Keeps per-package session start and end maps, with start, stop, foreground and background entry
 * points, each keyed by package name.
 */
package com.galtenor.kxqp.util

/**
 * 包使用统计工具类
 */
object PackageStatsTracker {

    private var sessionStartTimes = mutableMapOf<String, Long>()
    private var sessionEndTimes = mutableMapOf<String, Long>()

    fun recordStart(packageName: String) {}
    fun recordStop(packageName: String) {}
    fun recordForeground(packageName: String) {}
    fun recordBackground(packageName: String) {}
}
