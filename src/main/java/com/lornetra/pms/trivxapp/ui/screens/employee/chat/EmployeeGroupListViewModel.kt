/*
 * Loads the caller's group list for the group list screen, showing a cached snapshot before the
 * network answers. Both loadInitial and refresh end in fetch, which stores a successful result in
 * the UI state, writes it to the snapshot cache and updates the shared employeeGroupUnread total.
 * A failed fetch keeps any groups already on screen and shows its error only when there are none.
 * All state changes go through the single _uiState flow, each as a copy of its current value.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.GroupChatRepository
import com.lornetra.pms.trivxapp.ui.theme.employeeGroupUnread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The caller's groups, shown from the cache first, with the unread total behind the Groups badge. */
class EmployeeGroupListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Its fetchGroups gives either a success with the list or an error with a message.
     */
    private val repository = GroupChatRepository(application)
    private val cache = SnapshotCache(application)

    /**
     * Only this class writes the state; the screen sees the read-only view below.
     */
    private val _uiState = MutableStateFlow(EmployeeGroupListUiState())
    val uiState: StateFlow<EmployeeGroupListUiState> = _uiState

    /**
     * The cached groups, if any, appear at once and clear the loading flag. The spinner then shows
     * only when the cache gave nothing. The network fetch always follows.
     */
    fun loadInitial() {
        viewModelScope.launch {
            cache.load(SnapshotCache.Keys.EMPLOYEE_GROUPS, GroupsSnapshot::class.java)
                ?.let { _uiState.value = _uiState.value.copy(isLoading = false, groups = it.groups) }
            fetch(showLoadingSpinner = _uiState.value.groups.isEmpty())
        }
    }

    /**
     * isRefreshing stays true for the whole fetch and is cleared after it, whether the fetch
     * succeeded or failed.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        // A spinner fetch also clears an old error before trying again.
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        when (val result = repository.fetchGroups()) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(isLoading = false, groups = result.data, errorMessage = null)
                // Only a successful result is cached, so a failed fetch leaves the last good
                // snapshot in place.
                cache.save(SnapshotCache.Keys.EMPLOYEE_GROUPS, GroupsSnapshot(result.data))
                // The badge total is the sum of every group's unread_count, for example 2 + 0 + 5
                // = 7. It is updated only on success.
                employeeGroupUnread.intValue = result.data.sumOf { it.unread_count }
            }
            // As in the team list, the error shows only when there is no list to show.
            is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = if (_uiState.value.groups.isEmpty()) result.message else _uiState.value.errorMessage,
            )
        }
    }
}
