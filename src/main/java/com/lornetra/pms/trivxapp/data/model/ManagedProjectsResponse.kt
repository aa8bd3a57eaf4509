/*
 * Wraps a success flag, optional message and an optional list of ManagedProjectItem entries, null
 * by default.
 */
package com.lornetra.pms.trivxapp.data.model

data class ManagedProjectsResponse(
    val success: Boolean,
    val message: String? = null,
    val projects: List<ManagedProjectItem>? = null
)
