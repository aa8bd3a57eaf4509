/*
 * Holds total and active project counts, both defaulting to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectsStats(
    val total: Int = 0,
    val active: Int = 0
)
