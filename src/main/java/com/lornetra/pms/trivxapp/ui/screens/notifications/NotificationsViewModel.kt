/*
 * Feeds the notifications screen one state flow, which init, refresh and autoRefresh all update
 * through the shared fetch. On creation the cached "client_notifications" snapshot is shown first,
 * then a network fetch runs. A successful fetch is cached under that key and, if anything is
 * unread, followed by markAllRead. Each update copies the current state, so fields it does not
 * name keep their values.
 */
package com.lornetra.pms.trivxapp.ui.screens.notifications

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.NotificationsListResponse
import com.lornetra.pms.trivxapp.data.repository.NotificationsRepository
import com.lornetra.pms.trivxapp.data.repository.NotificationsResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class NotificationsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = NotificationsRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState

    private val autoRefreshGate = AutoRefreshGate()

    init {
        viewModelScope.launch {
            // A cache hit clears isLoading at once, while a miss keeps the default loading state.
            cache.load("client_notifications", NotificationsListResponse::class.java)?.let { cached ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    unreadCount = cached.unread_count,
                    notifications = cached.notifications ?: emptyList(),
                )
            }
            // The spinner is shown only when the cache gave no items.
            fetch(showLoadingSpinner = _uiState.value.notifications.isEmpty())
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // fetch never resets isRefreshing, so this line ends the refresh state.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun autoRefresh() {
        // A false gate result makes this call a no-op that launches nothing.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        when (val result = repository.fetchNotifications()) {
            is NotificationsResult.Error -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.notifications.isEmpty()) {
                        result.message
                    } else {
                        _uiState.value.errorMessage
                    },
                )
            }
            is NotificationsResult.Success -> {
                val data = result.data
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    unreadCount = data.unread_count,
                    notifications = data.notifications ?: emptyList(),
                    errorMessage = null,
                )
                // This is saved after the state update, so a later launch starts from this
                // response.
                cache.save("client_notifications", data)
                // unreadCount above keeps the server's value from before marking.
                if (data.unread_count > 0) {
                    repository.markAllRead()
                }
            }
        }
    }
}
