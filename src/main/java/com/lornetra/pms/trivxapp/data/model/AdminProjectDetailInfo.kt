/*
 * Project header fields: id and client_id are required, and every text field is nullable with no
 * default.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminProjectDetailInfo(
    val id: Int,
    val name: String?,
    val status: String?,
    val due_date: String?,
    val client_id: Int,
    val client_name: String?,
    val manager_name: String?,
)
