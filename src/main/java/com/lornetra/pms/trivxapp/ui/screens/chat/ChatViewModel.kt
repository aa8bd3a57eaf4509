/*
 * Holds the state of a chat screen and fills it from ChatRepository. loadInitial fetches the whole
 * list and sets the poll cursor, and startPolling then asks every two seconds for messages after
 * that cursor. The send methods add the message the server returns. Every change replaces the
 * single ChatUiState in the StateFlow by copy. New messages are joined through mergeMessagesById,
 * so a message that arrives both from a send and from a poll appears once. Each successful fetch
 * also writes its unread count into the shared clientSupportUnread value.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.repository.ChatRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.ui.theme.clientSupportUnread
import com.lornetra.pms.trivxapp.util.mergeMessagesById
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The pause comes before each request, the first one included, so the first poll runs two seconds
 * after startPolling.
 */
private const val POLL_INTERVAL_MS = 2000L

class ChatViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ChatRepository(application)
    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState

    /**
     * Poll cursor: the highest message id seen in any fetch. It is 0 until loadInitial succeeds
     * with a non-empty list, and sends never move it.
     */
    private var lastMessageId: Int = 0
    /**
     * At most one polling loop runs at a time; null or an inactive job means none is running.
     */
    private var pollingJob: Job? = null

    /** Fetches the full message list and remembers the highest message id. */
    fun loadInitial() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            when (val result = repository.fetchMessages(null, true)) {
                is ChatResult.Success -> {
                    // Example: ids 3, 7 and 5 give 7, and an empty list gives 0.
                    lastMessageId = result.data.messages.maxOfOrNull { it.id } ?: 0
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        messages = result.data.messages,
                    )
                    clientSupportUnread.value = result.data.unreadCount
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message,
                    )
                }
            }
        }
    }

    fun startPolling() {
        // A second call while a loop is running returns here, so requests never double up.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            // The loop only ends by cancellation, which takes effect at the delay or the fetch,
            // through stopPolling or onCleared.
            while (true) {
                delay(POLL_INTERVAL_MS)
                when (val result = repository.fetchMessages(lastMessageId, true)) {
                    is ChatResult.Success -> {
                        // An empty reply leaves the list and the cursor as they are, but the
                        // unread count below still updates.
                        if (result.data.messages.isNotEmpty()) {
                            // maxOf would throw on an empty list, which the check above rules out.
                            // Example: with the cursor at 7 and new ids 8 and 9, the cursor
                            // becomes 9.
                            lastMessageId = result.data.messages.maxOf { it.id }
                            _uiState.value = _uiState.value.copy(
                                messages = mergeMessagesById(_uiState.value.messages, result.data.messages) { it.id },
                            )
                        }
                        clientSupportUnread.value = result.data.unreadCount
                    }
                    // Poll failures are ignored; the next round retries.
                    is ChatResult.Error -> { }
                }
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    fun sendText(text: String) {
        // Text that is only whitespace is dropped without a request, and the trimmed text is what
        // gets sent.
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return
        viewModelScope.launch {
            // isSending is kept apart from isUploading, so text sends and file sends report their
            // progress separately.
            _uiState.value = _uiState.value.copy(isSending = true, sendError = null)
            when (val result = repository.sendText(trimmed)) {
                is ChatResult.Success -> {
                    val message = result.data
                    // The poll cursor stays put, so a message that came in just before this
                    // one still comes with the next poll; the merge by id keeps one copy of
                    // this message.
                    _uiState.value = _uiState.value.copy(
                        isSending = false,
                        messages = mergeMessagesById(_uiState.value.messages, listOf(message)) { it.id },
                    )
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isSending = false,
                        sendError = result.message,
                    )
                }
            }
        }
    }

    /**
     * Works in two steps: upload the file, then send the upload result as a chat message. A
     * failure at either step sets sendError and adds no message.
     */
    fun sendFile(file: File, mimeType: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(sendError = null, isUploading = true)
            when (val uploadResult = repository.uploadAttachment(file, mimeType)) {
                is ChatResult.Success -> {
                    when (val sendResult = repository.sendAttachment(uploadResult.data)) {
                        is ChatResult.Success -> {
                            _uiState.value = _uiState.value.copy(
                                isUploading = false,
                                messages = mergeMessagesById(_uiState.value.messages, listOf(sendResult.data)) { it.id },
                            )
                        }
                        is ChatResult.Error -> {
                            _uiState.value = _uiState.value.copy(isUploading = false, sendError = sendResult.message)
                        }
                    }
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = uploadResult.message)
                }
            }
        }
    }

    /**
     * Follows the same two steps as sendFile, but uploads through uploadVoice with the recording's
     * duration.
     */
    fun sendVoice(file: File, durationSeconds: Double) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(sendError = null, isUploading = true)
            when (val uploadResult = repository.uploadVoice(file, durationSeconds)) {
                is ChatResult.Success -> {
                    when (val sendResult = repository.sendAttachment(uploadResult.data)) {
                        is ChatResult.Success -> {
                            _uiState.value = _uiState.value.copy(
                                isUploading = false,
                                messages = mergeMessagesById(_uiState.value.messages, listOf(sendResult.data)) { it.id },
                            )
                        }
                        is ChatResult.Error -> {
                            _uiState.value = _uiState.value.copy(isUploading = false, sendError = sendResult.message)
                        }
                    }
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = uploadResult.message)
                }
            }
        }
    }

    /**
     * Clears only the send error; loading errors and the message list stay as they are.
     */
    fun clearSendError() {
        _uiState.value = _uiState.value.copy(sendError = null)
    }

    /**
     * Ends the polling loop and drops its job reference when the view model goes away.
     */
    override fun onCleared() {
        super.onCleared()
        stopPolling()
    }
}
