/*
 * Pairs a success flag with an optional message and a TeamUserItem list, both null by default.
 */
package com.lornetra.pms.trivxapp.data.model

data class TeamUsersResponse(
    val success: Boolean,
    val message: String? = null,
    val users: List<TeamUserItem>? = null
)
