package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.TeamUserProfile

/** UI state of a team user's profile view. */
data class TeamUserProfileUiState(
    val isLoading: Boolean = true,
    val profile: TeamUserProfile? = null,
    val errorMessage: String? = null,
)
