/*
 * Drives an admin's view of one support conversation: loadInitial fetches the whole thread and
 * records the highest message id, then a polling loop asks every two seconds only for messages
 * after that id. Text, file and voice sends each go through the repository and merge the returned
 * message into the list by id, so a message seen both from a send and from a poll appears once.
 * Every result lands in one StateFlow by copying the current state. startPolling and the sends
 * read the conversation id that loadInitial stores, so loadInitial has to be called first.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.SupportChatRepository
import com.lornetra.pms.trivxapp.util.mergeMessagesById
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Delay before each poll, so the first poll comes two seconds after startPolling.
 */
private const val POLL_INTERVAL_MS = 2_000L

class AdminSupportChatThreadViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = SupportChatRepository(application)
    private val _uiState = MutableStateFlow(AdminSupportChatThreadUiState())
    val uiState: StateFlow<AdminSupportChatThreadUiState> = _uiState
    /**
     * Kept so startPolling can tell whether a loop is already running and stopPolling can cancel
     * it.
     */
    private var pollingJob: Job? = null
    /**
     * Stays 0 until loadInitial stores the id that polling and every send use.
     */
    private var conversationId: Int = 0
    /**
     * Poll cursor: the highest message id seen from the initial load or a poll.
     */
    private var lastMessageId: Int = 0

    fun loadInitial(conversationId: Int) {
        this.conversationId = conversationId
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            when (val result = repository.fetchMessages(conversationId, afterId = null, markAsRead = true)) {
                is ChatResult.Success -> {
                    // An empty thread leaves the cursor at 0, so the first poll passes afterId 0;
                    // ids 3, 7 and 5 give a cursor of 7.
                    lastMessageId = result.data.messages.maxOfOrNull { it.id } ?: 0
                    // Replaces the list rather than merging, so a second loadInitial resets it to
                    // the fetched thread.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        messages = result.data.messages
                    )
                }
                is ChatResult.Error -> {
                    // The list is left as it was; errorMessage is only cleared by the next
                    // loadInitial.
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = result.message)
                }
            }
        }
    }

    fun startPolling() {
        // A call while the loop runs does nothing, so only one loop polls at a time.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            // Runs until the job is cancelled; the delay and the fetch are where cancellation ends
            // it.
            while (true) {
                delay(POLL_INTERVAL_MS)
                // A failed poll changes nothing, and the loop tries again after the next delay.
                when (val result = repository.fetchMessages(conversationId, afterId = lastMessageId, markAsRead = true)) {
                    is ChatResult.Success -> {
                        val newMessages = result.data.messages
                        if (newMessages.isNotEmpty()) {
                            // maxOf throws on an empty list, which the check above rules out; new
                            // ids 8 and 9 move the cursor to 9.
                            lastMessageId = newMessages.maxOf { it.id }
                            // Merging by id rather than appending keeps one copy of a message a
                            // send already added.
                            _uiState.value = _uiState.value.copy(messages = mergeMessagesById(_uiState.value.messages, newMessages) { it.id })
                        }
                    }
                    is ChatResult.Error -> { /* ignore poll errors */ }
                }
            }
        }
    }

    fun stopPolling() {
        // Clearing the field afterwards lets a later startPolling begin a new loop.
        pollingJob?.cancel()
        pollingJob = null
    }

    fun sendText(text: String) {
        // Blank or whitespace-only text is dropped without touching state; otherwise the trimmed
        // text is sent.
        if (text.trim().isEmpty()) return
        viewModelScope.launch {
            // Clearing sendError here hides the previous failure while the new attempt runs.
            _uiState.value = _uiState.value.copy(isSending = true, sendError = null)
            when (val result = repository.sendText(conversationId, text.trim())) {
                is ChatResult.Success -> {
                    // The poll cursor stays put, so a message that came in just before this
                    // one still comes with the next poll; the merge by id keeps one copy of
                    // this message.
                    _uiState.value = _uiState.value.copy(
                        isSending = false,
                        messages = mergeMessagesById(_uiState.value.messages, listOf(result.data)) { it.id }
                    )
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(isSending = false, sendError = result.message)
            }
        }
    }

    /**
     * Two steps: upload the file, then post a message built from the upload result; isUploading
     * stays true across both.
     */
    fun sendFile(file: File, mimeType: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploading = true, sendError = null)
            val uploadResult = repository.uploadAttachment(conversationId, file, mimeType)
            val uploadData = when (uploadResult) {
                is ChatResult.Success -> uploadResult.data
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = uploadResult.message)
                    // Returns before sendAttachment, so no message is posted for a failed upload.
                    return@launch
                }
            }
            // If this step fails, the upload has already succeeded, but only sendError is set and
            // the list is unchanged.
            when (val sendResult = repository.sendAttachment(conversationId, uploadData)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isUploading = false,
                        messages = mergeMessagesById(_uiState.value.messages, listOf(sendResult.data)) { it.id }
                    )
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(isUploading = false, sendError = sendResult.message)
            }
        }
    }

    /**
     * Same two steps as sendFile, except the upload carries the recording length in seconds.
     */
    fun sendVoice(file: File, durationSeconds: Double) {
        viewModelScope.launch {
            // Progress shows through isUploading, not isSending, while errors go to the same
            // sendError as text sends.
            _uiState.value = _uiState.value.copy(isUploading = true, sendError = null)
            val uploadResult = repository.uploadVoice(conversationId, file, durationSeconds)
            val uploadData = when (uploadResult) {
                is ChatResult.Success -> uploadResult.data
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = uploadResult.message)
                    return@launch
                }
            }
            when (val sendResult = repository.sendAttachment(conversationId, uploadData)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isUploading = false,
                        messages = mergeMessagesById(_uiState.value.messages, listOf(sendResult.data)) { it.id }
                    )
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(isUploading = false, sendError = sendResult.message)
            }
        }
    }

    /**
     * Lets the screen dismiss a shown send or upload error; the message list is untouched.
     */
    fun clearSendError() {
        _uiState.value = _uiState.value.copy(sendError = null)
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled on clear as well; stopping here also resets the job field.
        stopPolling()
    }
}
