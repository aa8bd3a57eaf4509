/*
 * Backs a chat group's info screen. It loads the group, its members and whether the current user
 * may manage it, and it runs member and group actions through a group repository. All screen state
 * is one immutable value in a StateFlow, and every change replaces it with a copy. load must run
 * first, because it stores the groupId that every later call uses. Each action sets isBusy and
 * calls the repository; on success it re-fetches so the screen matches the server, and on failure
 * it fills actionError.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.GroupChatRepository
import com.lornetra.pms.trivxapp.data.repository.TeamChatRepository
import com.lornetra.pms.trivxapp.data.repository.TeamUsersResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeeGroupInfoViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val repository = GroupChatRepository(application)
    private val teamRepository = TeamChatRepository(application)

    /**
     * Set only by load and read by every repository call; it stays 0 until load has run.
     */
    private var groupId: Int = 0

    private val _uiState = MutableStateFlow(EmployeeGroupInfoUiState())
    val uiState: StateFlow<EmployeeGroupInfoUiState> = _uiState

    fun load(groupId: Int) {
        this.groupId = groupId
        viewModelScope.launch {
            // Clears a previous errorMessage so a retry after a failed load doesn't keep showing
            // the old error.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            fetch()
        }
    }

    /**
     * Used by load and after each successful action. It lowers isLoading on both branches, but
     * only load raises it, so refreshes after actions happen without a loading state. On error the
     * previous group and members stay in place.
     */
    private suspend fun fetch() {
        when (val result = repository.fetchMembers(groupId)) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    group = result.data.group,
                    members = result.data.members,
                    canManage = result.data.canManage,
                )
            }
            is ChatResult.Error -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = result.message,
                )
            }
        }
    }

    // ── Manage member picker ──────────────────────────────────────────────────

    fun openPicker() {
        // The picker opens at once, before users arrive; isPickerLoading is raised inside the
        // coroutine, so for a moment the picker may be open without a loading flag.
        _uiState.value = _uiState.value.copy(actionError = null, isPickerOpen = true)
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isPickerLoading = true)
            when (val result = teamRepository.fetchUsers()) {
                is TeamUsersResult.Success -> {
                    // Only offer users who are not already in the group
                    val existingIds = _uiState.value.members.map { it.user_id }.toSet()
                    // Uses the members in state at the moment the result arrives. If members have
                    // user_id 3 and 7 and the team returns ids 3, 5 and 7, only user 5 is offered.
                    _uiState.value = _uiState.value.copy(
                        isPickerLoading = false,
                        pickerUsers = result.users.filter { it.id !in existingIds },
                    )
                }
                is TeamUsersResult.Error -> {
                    // The picker stays open on failure and shows actionError instead of a user
                    // list.
                    _uiState.value = _uiState.value.copy(
                        actionError = result.message,
                        isPickerLoading = false,
                    )
                }
            }
        }
    }

    fun closePicker() {
        _uiState.value = _uiState.value.copy(isPickerOpen = false)
    }

    fun addMember(userId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBusy = true, actionError = null)
            when (val result = repository.addMember(groupId, userId)) {
                is ChatResult.Success -> {
                    // Closes the picker before refreshing, so the newly added member appears in
                    // the list behind it.
                    _uiState.value = _uiState.value.copy(isPickerOpen = false, isBusy = false)
                    fetch()
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isBusy = false,
                        actionError = result.message,
                    )
                }
            }
        }
    }

    /**
     * Follows the same busy, call, refresh pattern as addMember, but it leaves picker state
     * untouched.
     */
    fun removeMember(userId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBusy = true, actionError = null)
            when (val result = repository.removeMember(groupId, userId)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(isBusy = false)
                    fetch()
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isBusy = false,
                        actionError = result.message,
                    )
                }
            }
        }
    }

    fun makeAdmin(userId: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBusy = true, actionError = null)
            when (val result = repository.makeAdmin(groupId, userId)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(isBusy = false)
                    fetch()
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isBusy = false,
                        actionError = result.message,
                    )
                }
            }
        }
    }

    /**
     * Name and description go to the repository as given, with no trimming or checks here; on
     * success the refreshed group carries the new values.
     */
    fun updateGroup(name: String, description: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBusy = true, actionError = null)
            when (val result = repository.updateGroup(groupId, name, description)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(isBusy = false)
                    fetch()
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isBusy = false,
                        actionError = result.message,
                    )
                }
            }
        }
    }

    /**
     * On success there is no re-fetch, since the user is no longer in the group. didLeave is set
     * and onLeft is called on the scope's dispatcher. On failure the callback is never invoked.
     */
    fun leaveGroup(onLeft: () -> Unit) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isBusy = true, actionError = null)
            when (val result = repository.leaveGroup(groupId)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(isBusy = false, didLeave = true)
                    onLeft()
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isBusy = false,
                        actionError = result.message,
                    )
                }
            }
        }
    }
}
