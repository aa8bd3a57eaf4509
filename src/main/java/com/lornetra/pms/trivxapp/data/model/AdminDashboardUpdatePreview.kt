/*
 * A recent update row; every field except id may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminDashboardUpdatePreview(
    val id: Int,
    val title: String?,
    val client_name: String?,
    val update_date: String?
)
