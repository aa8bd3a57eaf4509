/*
 * Holds the employee's leave list and stats as a StateFlow for the screen, and runs leave create,
 * edit and delete calls. On creation it shows any cached snapshot first, then fetches from the
 * repository; each successful fetch updates the state and overwrites that snapshot. The load,
 * auto-refresh and pull-to-refresh paths all go through fetch and differ only in spinner and
 * refreshing flags. After a successful create, edit or delete it sets the success message and
 * launches a reload.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.leaves

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.LeavesListResponse
import com.lornetra.pms.trivxapp.data.model.LeavesStats
import com.lornetra.pms.trivxapp.data.repository.EmployeeLeavesRepository
import com.lornetra.pms.trivxapp.data.repository.LeaveActionResult
import com.lornetra.pms.trivxapp.data.repository.LeavesResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeeLeavesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = EmployeeLeavesRepository(application)
    private val cache = SnapshotCache(application)
    private val autoRefreshGate = AutoRefreshGate()

    private val _uiState = MutableStateFlow(EmployeeLeavesUiState())
    val uiState: StateFlow<EmployeeLeavesUiState> = _uiState

    init {
        viewModelScope.launch {
            // The key must match the one used in cache.save, or the cached snapshot is never
            // found.
            val cached = cache.load("employee_leaves", LeavesListResponse::class.java)
            if (cached != null) {
                // Cached fields may be null; fall back to empty values.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    stats = cached.stats ?: LeavesStats(),
                    leaves = cached.leaves ?: emptyList()
                )
            }
            // The spinner shows only when the cache gave no leaves, so cached rows stay visible
            // while fresh data loads.
            fetch(showLoadingSpinner = _uiState.value.leaves.isEmpty())
        }
    }

    fun load() {
        viewModelScope.launch { fetch(showLoadingSpinner = _uiState.value.leaves.isEmpty()) }
    }

    // Reloads without the loading spinner, gated by [autoRefreshGate].
    fun autoRefresh() {
        // When the gate declines, nothing is launched and the state is left unchanged.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    fun refresh() {
        viewModelScope.launch {
            // fetch suspends until the repository answers, so isRefreshing stays true for the
            // whole request and is cleared on both success and error.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // errorMessage is cleared only on the spinner path; a silent reload keeps any earlier
            // error until the fetch returns.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchLeaves()) {
            is LeavesResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    // Fields missing from the response may be null; fall back to empty values.
                    stats = result.data.stats ?: LeavesStats(),
                    leaves = result.data.leaves ?: emptyList(),
                    errorMessage = null
                )
                // The cache is written after the state update, so the next init shows this
                // response before its own fetch.
                cache.save("employee_leaves", result.data)
            }
            is LeavesResult.Error -> {
                // A failure replaces the error only when there is nothing to show; with, say,
                // three leaves already listed, the old errorMessage is kept and the list stays on
                // screen.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.leaves.isEmpty()) result.message
                    else _uiState.value.errorMessage
                )
            }
        }
    }

    fun submitLeave(startDate: String, endDate: String, reason: String) {
        viewModelScope.launch {
            // Both messages are cleared first, so an earlier action's result is never shown for
            // this one.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            when (val result = repository.submitLeave(startDate, endDate, reason)) {
                is LeaveActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = result.message)
                    // load starts a separate coroutine and is not awaited; it skips the spinner
                    // when leaves are already listed.
                    load()
                }
                is LeaveActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitError = result.message)
                }
            }
        }
    }

    fun updateLeave(id: Int, startDate: String, endDate: String, reason: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            when (val result = repository.updateLeave(id, startDate, endDate, reason)) {
                is LeaveActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = result.message)
                    load()
                    // onDone runs right after the reload is launched, before it finishes, and
                    // never on error.
                    onDone()
                }
                is LeaveActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitError = result.message)
                }
            }
        }
    }

    fun deleteLeave(id: Int, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            when (val result = repository.deleteLeave(id)) {
                is LeaveActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = result.message)
                    load()
                    onDone()
                }
                is LeaveActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitError = result.message)
                }
            }
        }
    }

    fun clearMessages() {
        // Only the action messages are cleared; a fetch errorMessage stays.
        _uiState.value = _uiState.value.copy(submitError = null, submitSuccess = null)
    }
}
