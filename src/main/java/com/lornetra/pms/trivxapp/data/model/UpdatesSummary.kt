/*
 * Built with no arguments, it holds zero unread and an empty recent list.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdatesSummary(
    val unread_count: Int = 0,
    val recent: List<UpdateItem> = emptyList()
)
