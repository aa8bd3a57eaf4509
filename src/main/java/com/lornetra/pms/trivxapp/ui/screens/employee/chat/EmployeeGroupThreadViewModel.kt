/*
 * Holds the state of one group chat thread screen and turns user actions into repository calls
 * whose results are written back into a single StateFlow of UI state. loadInitial has to run
 * first: it records the group id that every later call uses and sets the polling cursor from the
 * largest message id it receives. startPolling then asks for messages past that cursor and merges
 * them in by id, and the text, file and voice sends merge in the message the server returns in the
 * same way. Reactions and deletions change the matching local message only after the server
 * confirms, and their failures are dropped silently. The polling loop runs until stopPolling or
 * onCleared cancels it.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.model.GroupMessageItem
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.GroupChatRepository
import com.lornetra.pms.trivxapp.util.mergeMessagesById
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeeGroupThreadViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built from the application context, so it lives as long as this ViewModel and not as long as
     * a screen.
     */
    private val repository = GroupChatRepository(application)

    /**
     * Every change replaces the whole state through copy, so collectors always see one consistent
     * snapshot. The read-then-write steps run in viewModelScope on the main thread, so two of them
     * never interleave between suspension points.
     */
    private val _uiState = MutableStateFlow(EmployeeGroupThreadUiState())
    val uiState: StateFlow<EmployeeGroupThreadUiState> = _uiState

    /**
     * Stays 0 until loadInitial runs, so a poll or send made before that goes to group 0.
     */
    private var groupId: Int = 0
    /**
     * Keeps a handle on the single polling loop so that startPolling can refuse to start a second
     * one and stopPolling can end it.
     */
    private var pollingJob: Job? = null
    /**
     * Cursor for polling. Only messages with a larger id are requested, so only the loads and
     * polls that bring every newer message move it forward; a send does not.
     */
    private var lastMessageId: Int = 0

    fun loadInitial(groupId: Int) {
        this.groupId = groupId
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            when (val result = repository.fetchMessages(groupId, markAsRead = true)) {
                is ChatResult.Success -> {
                    // maxOfOrNull gives null for an empty thread, so the cursor falls back to 0
                    // and the first poll asks for everything after id 0. For ids 5, 9 and 7 the
                    // cursor becomes 9.
                    lastMessageId = result.data.maxOfOrNull { it.id } ?: 0
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        messages = result.data
                    )
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = result.message
                )
            }
        }
    }

    // Every 2 seconds fetches messages newer than the last known id and merges them in.
    fun startPolling() {
        // No job, or a finished or cancelled one, lets a new loop start; a running loop makes this
        // call do nothing.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            while (true) {
                // The delay comes before the fetch, so the first poll runs two seconds after
                // startPolling. The delay is also a suspension point where a cancel from
                // stopPolling ends the loop.
                delay(2000)
                when (val result = repository.fetchMessages(groupId, afterId = lastMessageId, markAsRead = true)) {
                    is ChatResult.Success -> {
                        // An empty answer leaves both state and cursor unchanged; an error is
                        // ignored and the loop simply tries again after the next delay.
                        if (result.data.isNotEmpty()) {
                            // maxOf is safe here because the list is known to be non-empty. With
                            // cursor 9 and returned ids 10 and 12, the cursor becomes 12.
                            lastMessageId = result.data.maxOf { it.id }
                            _uiState.value = _uiState.value.copy(
                                messages = mergeMessagesById(_uiState.value.messages, result.data) { it.id }
                            )
                        }
                    }
                    is ChatResult.Error -> { }
                }
            }
        }
    }

    fun stopPolling() {
        pollingJob?.cancel()
        // Clearing the reference lets a later startPolling launch a fresh loop.
        pollingJob = null
    }

    fun setReplyTarget(message: GroupMessageItem?) {
        _uiState.value = _uiState.value.copy(replyTarget = message)
    }

    fun sendText(text: String) {
        // Blank text never reaches the repository, and the rest is trimmed, so "  hi " is sent as
        // "hi".
        if (text.isBlank()) return
        // The reply id is read before launching, so the target chosen at the moment of sending is
        // used even if it changes while the request is in flight.
        val replyId = _uiState.value.replyTarget?.id
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, sendError = null)
            when (val result = repository.sendText(groupId, text.trim(), replyToMessageId = replyId)) {
                is ChatResult.Success -> {
                    // The poll cursor stays put, so a message that came in just before this
                    // one still comes with the next poll; the merge by id keeps one copy of
                    // this message.
                    _uiState.value = _uiState.value.copy(
                        isSending = false,
                        messages = mergeMessagesById(_uiState.value.messages, listOf(result.data)) { it.id },
                        replyTarget = null
                    )
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                    isSending = false,
                    sendError = result.message
                )
            }
        }
    }

    fun sendFile(file: File, mimeType: String) {
        val replyId = _uiState.value.replyTarget?.id
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploading = true, sendError = null)
            // Sending takes two steps: the upload result is passed to sendAttachment, which
            // creates the message. A failure at either step ends the send with isUploading false
            // and that step's error in sendError, and it keeps replyTarget so the user can try
            // again.
            when (val uploadResult = repository.uploadAttachment(groupId, file, mimeType)) {
                is ChatResult.Success -> {
                    when (val sendResult = repository.sendAttachment(groupId, uploadResult.data, replyId)) {
                        is ChatResult.Success -> {
                            _uiState.value = _uiState.value.copy(
                                isUploading = false,
                                messages = mergeMessagesById(_uiState.value.messages, listOf(sendResult.data)) { it.id },
                                replyTarget = null
                            )
                        }
                        is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                            isUploading = false,
                            sendError = sendResult.message
                        )
                    }
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                    isUploading = false,
                    sendError = uploadResult.message
                )
            }
        }
    }

    /**
     * Works the same way as sendFile, except that the upload goes through uploadVoice along with
     * the recording length.
     */
    fun sendVoice(file: File, durationSeconds: Double) {
        val replyId = _uiState.value.replyTarget?.id
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploading = true, sendError = null)
            when (val uploadResult = repository.uploadVoice(groupId, file, durationSeconds)) {
                is ChatResult.Success -> {
                    when (val sendResult = repository.sendAttachment(groupId, uploadResult.data, replyId)) {
                        is ChatResult.Success -> {
                            _uiState.value = _uiState.value.copy(
                                isUploading = false,
                                messages = mergeMessagesById(_uiState.value.messages, listOf(sendResult.data)) { it.id },
                                replyTarget = null
                            )
                        }
                        is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                            isUploading = false,
                            sendError = sendResult.message
                        )
                    }
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                    isUploading = false,
                    sendError = uploadResult.message
                )
            }
        }
    }

    fun toggleReaction(message: GroupMessageItem, emoji: String) {
        viewModelScope.launch {
            when (val result = repository.toggleReaction(message.id, emoji)) {
                is ChatResult.Success -> {
                    // Only the reactions of the matching message are replaced, using the list the
                    // server returns, so the screen changes only after the server answers.
                    val updated = _uiState.value.messages.map { m ->
                        if (m.id == message.id) m.copy(reactions = result.data.reactions) else m
                    }
                    _uiState.value = _uiState.value.copy(messages = updated)
                }
                is ChatResult.Error -> { }
            }
        }
    }

    fun deleteMessage(message: GroupMessageItem, forEveryone: Boolean) {
        viewModelScope.launch {
            when (repository.deleteMessage(message.id, forEveryone)) {
                is ChatResult.Success -> {
                    // A delete for everyone keeps the message in the list but marks it
                    // deleted_for_all, drops its attachment and swaps in fixed placeholder text.
                    // Otherwise the message is removed from the local list only. Because polling
                    // asks only for ids above the cursor, an older removed message is not brought
                    // back by it.
                    val updated = if (forEveryone) {
                        _uiState.value.messages.map { m ->
                            if (m.id == message.id) m.copy(
                                deleted_for_all = true,
                                message = "You deleted this message",
                                attachment_url = null,
                                attachment_type = null
                            ) else m
                        }
                    } else {
                        _uiState.value.messages.filter { it.id != message.id }
                    }
                    _uiState.value = _uiState.value.copy(messages = updated)
                }
                is ChatResult.Error -> { }
            }
        }
    }

    fun clearSendError() {
        // Lets the screen dismiss a send error once it has been shown.
        _uiState.value = _uiState.value.copy(sendError = null)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling viewModelScope on clear would end the loop anyway, but this also clears the
        // job reference.
        stopPolling()
    }
}
