package com.lornetra.pms.trivxapp.util

import android.os.SystemClock

/**
 * Throttles silent refreshes: [shouldRun] is true at most once per [minIntervalMs]. The clock
 * starts at construction, since each ViewModel fetches in init.
 */
class AutoRefreshGate(private val minIntervalMs: Long = 30_000) {
    private var lastRun = SystemClock.elapsedRealtime()

    fun shouldRun(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastRun < minIntervalMs) return false
        lastRun = now
        return true
    }
}
