package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminClientItem
import com.lornetra.pms.trivxapp.data.model.SupportStartClient
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.SupportChatRepository
import com.lornetra.pms.trivxapp.data.repository.SupportConversationStartResult
import com.lornetra.pms.trivxapp.data.repository.SupportConversationsResult
import com.lornetra.pms.trivxapp.ui.theme.adminSupportUnread
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val LIST_POLL_INTERVAL_MS = 5_000L

class AdminSupportChatListViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = SupportChatRepository(application)
    private val adminRepository = AdminRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminSupportChatListUiState())
    val uiState: StateFlow<AdminSupportChatListUiState> = _uiState

    private var pollingJob: Job? = null

    fun loadInitial() {
        viewModelScope.launch {
            // This key must match the one used in fetch(), or cached lists are never read back.
            val cached = cache.load(
                "admin_support_conversations",
                SupportConversationsSnapshot::class.java,
            )
            if (cached != null) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    conversations = cached.conversations,
                )
            }
            // The spinner shows only when the cache gave no conversations. Otherwise the cached
            // list stays visible while the network result replaces it.
            fetch(showLoadingSpinner = _uiState.value.conversations.isEmpty())
        }
    }

    /** Refreshes the list with the refreshing indicator instead of the loading spinner. */
    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // Runs after fetch() returns on both success and error, so the indicator never stays
            // on.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /**
     * Returns early while a loop is active, so repeated calls never start a second polling loop.
     * The delay comes first, so the first poll runs 5 s after the call, and the loop ends only on
     * cancellation.
     */
    fun startPolling() {
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            while (true) {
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
        if (showLoadingSpinner) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchConversations()) {
            is SupportConversationsResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    conversations = result.conversations,
                    isLoading = false,
                    errorMessage = null,
                )
                cache.save(
                    "admin_support_conversations",
                    SupportConversationsSnapshot(result.conversations),
                )
                // Update the unread badge from this response.
                adminSupportUnread.value = result.conversations.sumOf { it.unread_count }
            }
            is SupportConversationsResult.Error -> {
                // Show the error only when there is nothing to display; otherwise keep the current message.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.conversations.isEmpty()) result.message else _uiState.value.errorMessage,
                )
            }
        }
    }

    fun openPicker() {
        _uiState.value = _uiState.value.copy(isPickerOpen = true, pickerError = null)
        // Clients are fetched only while the list is empty. A successful but empty response
        // therefore triggers another fetch on the next open.
        if (_uiState.value.pickerClients.isEmpty()) {
            viewModelScope.launch {
                _uiState.value = _uiState.value.copy(isPickerLoading = true)
                when (val result = adminRepository.fetchClients()) {
                    is ChatResult.Success -> {
                        _uiState.value = _uiState.value.copy(
                            pickerClients = result.data.clients ?: emptyList(),
                            isPickerLoading = false,
                        )
                    }
                    is ChatResult.Error -> {
                        _uiState.value = _uiState.value.copy(
                            isPickerLoading = false,
                            pickerError = result.message,
                        )
                    }
                }
            }
        }
    }

    fun closePicker() {
        _uiState.value = _uiState.value.copy(isPickerOpen = false)
    }

    fun startConversation(client: AdminClientItem, onStarted: (conversationId: Int, client: SupportStartClient?) -> Unit) {
        viewModelScope.launch {
            // Clears any earlier picker or start error so only this attempt's failure is shown.
            _uiState.value = _uiState.value.copy(isStarting = true, pickerError = null)
            when (val result = repository.startConversation(clientId = client.id)) {
                is SupportConversationStartResult.Success -> {
                    // The picker is hidden before onStarted runs, so the callback sees a closed
                    // picker.
                    _uiState.value = _uiState.value.copy(isStarting = false, isPickerOpen = false)
                    onStarted(result.conversationId, result.client)
                }
                is SupportConversationStartResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isStarting = false,
                        pickerError = result.message,
                    )
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        stopPolling()
    }
}
