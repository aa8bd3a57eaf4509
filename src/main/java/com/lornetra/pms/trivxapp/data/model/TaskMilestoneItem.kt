/*
 * Pairs a milestone id with a title that may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class TaskMilestoneItem(
    val id: Int,
    val title: String?
)
