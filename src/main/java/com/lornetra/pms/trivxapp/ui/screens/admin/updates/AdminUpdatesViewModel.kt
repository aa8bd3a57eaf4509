/*
 * Backs an admin screen that shows posted updates and a client list, and lets the admin post a new
 * update, all exposed through one StateFlow of AdminUpdatesUiState. On creation, a single
 * coroutine first shows the cached updates snapshot, then fetches fresh updates, and only then
 * loads clients. Manual refresh, gated auto-refresh and a successful submit all go through fetch,
 * which replaces the list and rewrites the cache on success. Every state change copies the current
 * value, so any field a copy does not name keeps its last value.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.updates

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminClientsResponse
import com.lornetra.pms.trivxapp.data.model.AdminUpdateCreateRequest
import com.lornetra.pms.trivxapp.data.model.AdminUpdatesResponse
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminUpdatesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    companion object {
        private const val CACHE_KEY = "admin_updates"
    }

    private val _uiState = MutableStateFlow(AdminUpdatesUiState())
    val uiState: StateFlow<AdminUpdatesUiState> = _uiState
    private val autoRefreshGate = AutoRefreshGate()

    init {
        viewModelScope.launch {
            loadFromCache()
            fetch(showLoading = _uiState.value.updates.isEmpty())  // spinner only when nothing is cached
            // Clients load only after the updates fetch has finished, because both calls run in
            // sequence in the same coroutine.
            loadClients()
        }
    }

    private suspend fun loadFromCache() {
        // With no snapshot the method returns early and leaves the state as constructed; a
        // snapshot whose updates list is null becomes an empty list.
        val cached = cache.load(CACHE_KEY, AdminUpdatesResponse::class.java) ?: return
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            updates = cached.updates ?: emptyList()
        )
    }

    private suspend fun loadClients() {
        when (val result = repository.fetchClients()) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    clients = result.data.clients ?: emptyList()
                )
            }
            is ChatResult.Error -> { /* ignored; clients keep their current value */ }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // isRefreshing is cleared after fetch on both success and error, because fetch returns
            // normally in both branches.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoading = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /**
     * Silent refresh, gated by [autoRefreshGate].
     * Fetches latest updates without spinner.
     */
    fun autoRefresh() {
        // When the gate declines, nothing is launched and the state is left untouched.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoading = false) }
    }

    private suspend fun fetch(showLoading: Boolean) {
        if (showLoading) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchUpdates()) {
            is ChatResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = null,
                    updates = result.data.updates ?: emptyList()
                )
                // The whole response is saved under CACHE_KEY after the state is updated, so the
                // next loadFromCache shows this list.
                cache.save(CACHE_KEY, result.data)
            }
            is ChatResult.Error -> {
                // An error is surfaced only when no updates are shown. For example, with 3 updates
                // on screen a failed refresh keeps the list and the previous errorMessage, but
                // with 0 updates the repository's message is shown.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.updates.isEmpty()) result.message
                            else _uiState.value.errorMessage
                )
            }
        }
    }

    fun submitUpdate(
        clientId: Int,
        title: String,
        shortDescription: String,
        updateDate: String,
        onDone: () -> Unit
    ) {
        viewModelScope.launch {
            // Both earlier submit messages are cleared, so the screen shows only the outcome of
            // this submission.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)

            val request = AdminUpdateCreateRequest(
                client_id = clientId,
                title = title,
                short_description = shortDescription,
                update_date = updateDate
            )

            when (val result = repository.createUpdate(request)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        submitSuccess = "Update posted successfully"
                    )
                    // The list is reloaded silently so the new update appears; onDone runs only
                    // after that fetch returns, and never on error.
                    fetch(showLoading = false)
                    onDone()
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        submitError = result.message
                    )
                }
            }
        }
    }

    fun clearMessages() {
        // Only the submit messages are reset; any errorMessage from fetching stays.
        _uiState.value = _uiState.value.copy(submitError = null, submitSuccess = null)
    }
}
