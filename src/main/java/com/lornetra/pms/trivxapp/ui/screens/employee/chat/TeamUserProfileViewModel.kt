/*
 * Loads one team member's profile through TeamChatRepository and exposes the result as a read-only
 * state flow, so a screen observes uiState and calls load with a user id to fill it.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.TeamChatRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TeamUserProfileViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = TeamChatRepository(application)
    private val _uiState = MutableStateFlow(TeamUserProfileUiState())
    val uiState: StateFlow<TeamUserProfileUiState> = _uiState

    fun load(userId: Int) {
        viewModelScope.launch {
            // The whole state is replaced rather than copied, so a profile or error left from an
            // earlier load is cleared while the new request runs.
            _uiState.value = TeamUserProfileUiState(isLoading = true)
            when (val result = repository.fetchUserProfile(userId)) {
                is ChatResult.Success -> {
                    _uiState.value = TeamUserProfileUiState(isLoading = false, profile = result.data)
                }
                is ChatResult.Error -> {
                    _uiState.value = TeamUserProfileUiState(isLoading = false, errorMessage = result.message)
                }
            }
        }
    }
}
