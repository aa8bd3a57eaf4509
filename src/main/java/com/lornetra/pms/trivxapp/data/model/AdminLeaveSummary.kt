/*
 * Holds a pending leave count that defaults to zero when the payload omits it.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminLeaveSummary(
    val pending_count: Int = 0,
)
