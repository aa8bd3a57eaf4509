package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.TeamUserItem
import com.lornetra.pms.trivxapp.data.repository.TeamChatRepository
import com.lornetra.pms.trivxapp.data.repository.TeamConversationStartResult
import com.lornetra.pms.trivxapp.data.repository.TeamConversationsResult
import com.lornetra.pms.trivxapp.data.repository.TeamUsersResult
import com.lornetra.pms.trivxapp.ui.theme.employeeTeamUnread
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val LIST_POLL_INTERVAL_MS = 5_000L

class EmployeeChatListViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = TeamChatRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(EmployeeChatListUiState())
    val uiState: StateFlow<EmployeeChatListUiState> = _uiState

    private var pollingJob: Job? = null

    fun loadInitial() {
        viewModelScope.launch {
            // Uses the same key as the save after a successful fetch.
            cache.load("employee_team_conversations", TeamConversationsSnapshot::class.java)
                ?.let { _uiState.value = _uiState.value.copy(isLoading = false, conversations = it.conversations) }
            // The spinner shows only when the cache gave no conversations; cached rows stay
            // visible while fresh data loads.
            fetch(showLoadingSpinner = _uiState.value.conversations.isEmpty())
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun startPolling() {
        // Calling this again while a loop runs does nothing, so at most one polling loop fetches
        // at a time.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            while (true) {
                // The wait comes before the fetch, so the first poll runs 5 seconds after
                // starting; the initial load covers the list until then.
                delay(LIST_POLL_INTERVAL_MS)
                fetch(showLoadingSpinner = false)
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        // The old error is cleared only with the spinner, so background polls and pull-to-refresh
        // leave it in place until a success.
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        when (val result = repository.fetchConversations()) {
            is TeamConversationsResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    conversations = result.conversations,
                    errorMessage = null
                )
                cache.save("employee_team_conversations", TeamConversationsSnapshot(result.conversations))
                // The shared unread badge is the total across all conversations, e.g. counts 2, 0
                // and 3 give 5.
                employeeTeamUnread.intValue = result.conversations.sumOf { it.unread_count }
            }
            // Only surface the error when there is no list to show; otherwise keep the previous error
            is TeamConversationsResult.Error -> _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = if (_uiState.value.conversations.isEmpty()) result.message else _uiState.value.errorMessage
            )
        }
    }

    fun openPicker() {
        _uiState.value = _uiState.value.copy(isPickerOpen = true, pickerError = null)
        // Users load once and are reused on later opens; after an error the list stays empty, so
        // the next open tries again.
        if (_uiState.value.pickerUsers.isEmpty()) {
            viewModelScope.launch {
                _uiState.value = _uiState.value.copy(isPickerLoading = true)
                when (val result = repository.fetchUsers()) {
                    is TeamUsersResult.Success -> _uiState.value = _uiState.value.copy(
                        isPickerLoading = false,
                        pickerUsers = result.users
                    )
                    is TeamUsersResult.Error -> _uiState.value = _uiState.value.copy(
                        isPickerLoading = false,
                        pickerError = result.message
                    )
                }
            }
        }
    }

    fun closePicker() {
        _uiState.value = _uiState.value.copy(isPickerOpen = false)
    }

    fun startConversation(user: TeamUserItem, onStarted: (Int, TeamUserItem) -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isStarting = true, pickerError = null)
            when (val result = repository.startConversation(user.id)) {
                is TeamConversationStartResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isStarting = false,
                        isPickerOpen = false
                    )
                    // The picker is closed before the caller is told, so it is already hidden when
                    // the caller acts.
                    onStarted(result.conversationId, result.otherUser)
                }
                is TeamConversationStartResult.Error -> _uiState.value = _uiState.value.copy(
                    isStarting = false,
                    pickerError = result.message
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        stopPolling()
    }
}
