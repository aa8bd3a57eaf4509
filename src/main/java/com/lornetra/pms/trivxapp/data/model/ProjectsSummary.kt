/*
 * Holds active and total counts plus recent items, defaulting to zero and an empty list.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProjectsSummary(
    val active: Int = 0,
    val total: Int = 0,
    val recent: List<ProjectItem> = emptyList()
)
