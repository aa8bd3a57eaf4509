/*
 * Outcome of loading team users: either the user list or an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.TeamUserItem

sealed class TeamUsersResult {
    data class Success(val users: List<TeamUserItem>) : TeamUsersResult()
    data class Error(val message: String) : TeamUsersResult()
}
