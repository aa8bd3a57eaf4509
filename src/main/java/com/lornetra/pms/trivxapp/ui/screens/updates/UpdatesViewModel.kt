package com.lornetra.pms.trivxapp.ui.screens.updates

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.UpdateListItem
import com.lornetra.pms.trivxapp.data.model.UpdatesListResponse
import com.lornetra.pms.trivxapp.data.repository.UpdatesRepository
import com.lornetra.pms.trivxapp.data.repository.UpdatesResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UpdatesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = UpdatesRepository(application)
    private val cache      = SnapshotCache(application)

    private val _uiState = MutableStateFlow(UpdatesUiState())
    /**
     * Exposed read-only; every change goes through copies assigned to _uiState.value.
     */
    val uiState: StateFlow<UpdatesUiState> = _uiState

    // Throttles the on-resume auto refreshes
    private val autoRefreshGate = AutoRefreshGate()

    init {
        // Cache load and fetch run in order in one coroutine, so the spinner decision already sees
        // any cached list.
        viewModelScope.launch {
            // Show the cached list instantly (if any) before the live fetch lands
            cache.load("client_updates", UpdatesListResponse::class.java)?.let { cached ->
                _uiState.value = _uiState.value.copy(
                    isLoading   = false,
                    unreadCount = cached.unread_count,
                    updates     = cached.updates ?: emptyList()
                )
            }
            // isLoading only stays true on a true cold start (no cached list was found above)
            fetch(showLoadingSpinner = _uiState.value.updates.isEmpty())
        }
    }

    // Pull-to-refresh — shows a non-blocking spinner instead of the full loading state
    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // Runs only after fetch has returned, so the refresh spinner clears after both success
            // and error.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    // On-resume background refresh — no-op when the gate says it is too soon to run again.
    fun autoRefresh() {
        // Checked before launching, so a throttled call starts no coroutine and leaves state
        // untouched.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch {
            fetch(showLoadingSpinner = false)
        }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // Without the spinner, an earlier error stays in state until this fetch resolves.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchUpdates()) {
            is UpdatesResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading    = false,
                    unreadCount  = result.data.unread_count,
                    updates      = result.data.updates ?: emptyList(),
                    errorMessage = null
                )
                // Persist the fresh list so the next cold launch shows it instantly
                cache.save("client_updates", result.data)
            }
            is UpdatesResult.Error -> {
                // Only surface the error when there is no list on screen; otherwise keep the stale data
                _uiState.value = _uiState.value.copy(
                    isLoading    = false,
                    errorMessage = if (_uiState.value.updates.isEmpty()) result.message
                                   else _uiState.value.errorMessage
                )
            }
        }
    }

    // Marks the update read immediately (optimistic, then a server call) and does not
    // touch isLoading/isRefreshing, so it never interferes with the list's own loading state.
    fun markAsRead(update: UpdateListItem) {
        // Already-read items return early, so repeated taps never decrement unreadCount twice.
        if (update.is_read) return
        // Optimistic update — visible in state right away
        _uiState.value = _uiState.value.copy(
            unreadCount = (_uiState.value.unreadCount - 1).coerceAtLeast(0),
            updates     = _uiState.value.updates.map {
                // Matched by id, so only that item changes; other items are kept as the same
                // instances.
                if (it.id == update.id) it.copy(is_read = true) else it
            }
        )
        // Fire-and-forget server call
        viewModelScope.launch {
            // The result is not read here, so the item stays marked read whatever the server
            // answers.
            repository.markAsRead(update.id)
        }
    }
}
