/*
 * Carries a success flag plus an optional message and project list, both null by default.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminProjectsResponse(
    val success: Boolean,
    val message: String? = null,
    val projects: List<AdminProjectItem>? = null
)
