/*
 * Pairs a success flag with an optional message and profile, each defaulting to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class TeamUserProfileResponse(
    val success: Boolean,
    val message: String? = null,
    val profile: TeamUserProfile? = null
)
