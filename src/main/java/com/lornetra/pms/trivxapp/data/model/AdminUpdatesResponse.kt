/*
 * Wraps the update list with a success flag, and updates may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminUpdatesResponse(
    val success: Boolean,
    val message: String? = null,
    val updates: List<AdminUpdateItem>? = null
)
