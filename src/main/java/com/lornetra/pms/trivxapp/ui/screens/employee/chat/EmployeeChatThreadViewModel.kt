/*
 * Runs one chat thread. loadInitial fetches the first page and sets the poll cursor; startPolling
 * then fetches newer messages every two seconds and folds in server-side deletions and reaction
 * changes; the send, reaction and delete actions patch the same message list. Every result is
 * written to one MutableStateFlow by copying the current EmployeeChatThreadUiState, so each update
 * keeps the fields it does not touch. conversationId and lastMessageId are shared by the initial
 * load, the poll loop and the send calls, so polling does nothing until loadInitial has set a
 * thread. stopPolling, which onCleared also calls, ends the loop.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.model.ChatMessageItem
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.TeamChatRepository
import com.lornetra.pms.trivxapp.util.mergeMessagesById
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Pause before each poll, including the first, so a poll starts two seconds after startPolling and
 * two seconds after the previous poll finishes.
 */
private const val POLL_INTERVAL_MS = 2000L

class EmployeeChatThreadViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = TeamChatRepository(application)

    private val _uiState = MutableStateFlow(EmployeeChatThreadUiState())
    val uiState: StateFlow<EmployeeChatThreadUiState> = _uiState

    /**
     * Set by loadInitial; while it is 0 the poll loop skips its request.
     */
    private var conversationId: Int = 0
    /**
     * Highest message id seen so far, passed as the cursor on each poll; only the initial load and
     * polls that return messages move it.
     */
    private var lastMessageId: Int = 0
    /**
     * Handle of the running poll loop, kept so startPolling won't launch a second loop and
     * stopPolling can cancel it.
     */
    private var pollingJob: Job? = null

    fun loadInitial(conversationId: Int) {
        this.conversationId = conversationId
        // Reset before the coroutine starts, so the new thread is never polled with the previous
        // thread's cursor.
        lastMessageId = 0
        viewModelScope.launch {
            // Clearing the messages and read markers keeps the previous thread's content off
            // screen while this one loads.
            _uiState.value = _uiState.value.copy(
                isLoading = true, messages = emptyList(), errorMessage = null, myLastReadId = 0, otherLastSeenAt = null,
            )
            when (val r = repository.fetchMessages(conversationId, null, markAsRead = true)) {
                is ChatResult.Success -> {
                    val page = r.data
                    // The cursor becomes the largest id on the page, e.g. ids 5, 9 and 12 give 12;
                    // an empty page leaves 0.
                    lastMessageId = page.messages.maxOfOrNull { it.id } ?: 0
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        messages = page.messages,
                        myLastReadId = page.myLastReadId,
                        otherLastSeenAt = page.otherLastSeenAt,
                    )
                }
                is ChatResult.Error -> {
                    // On failure the message list stays empty and only errorMessage is set.
                    _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = r.message)
                }
            }
        }
    }

    fun startPolling() {
        // A second call while the loop is active returns here, so there is never more than one
        // loop.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            while (true) {
                delay(POLL_INTERVAL_MS)
                // continue goes back to the delay, so with no thread loaded the loop just waits
                // another interval.
                val convId = conversationId.takeIf { it > 0 } ?: continue
                // convId is captured before the request so the result can be checked against the
                // current thread; a failed request changes no state and is simply retried after
                // the next delay.
                when (val r = repository.fetchMessages(convId, lastMessageId, markAsRead = true)) {
                    // Ignore the result if the user switched conversations while the request was running
                    is ChatResult.Success -> if (convId == conversationId) {
                        val page = r.data
                        if (page.messages.isNotEmpty()) {
                            // Only a non-empty page moves the cursor; after an empty poll the next
                            // one asks from the same point.
                            lastMessageId = page.messages.maxOf { it.id }
                        }

                        // Apply server-side deletions and reaction changes to already loaded messages
                        val recentState = page.recentState.associateBy { it.id }
                        // New messages from the page are combined with those already shown, keyed
                        // on item.id.
                        val mergedMessages =
                            mergeMessagesById(
                                current = _uiState.value.messages,
                                incoming = page.messages,
                                idOf = { item -> item.id },
                            )
                        val updatedMessages =
                            mergedMessages.map { message ->
                                val state = recentState[message.id] ?: return@map message

                                when {
                                    // A deletion only rewrites a message that is not yet marked
                                    // deleted, giving the same placeholder deleteMessage uses, and
                                    // it takes precedence over any reaction change in the same
                                    // state.
                                    state.deleted_for_all && !message.deleted_for_all ->
                                        message.copy(
                                            message = "This message was deleted",
                                            attachment_url = null,
                                            attachment_type = null,
                                            deleted_for_all = true,
                                            reactions = emptyList(),
                                        )

                                    // Reactions are replaced wholesale by the server's list
                                    // whenever the two lists differ.
                                    state.reactions != message.reactions ->
                                        message.copy(reactions = state.reactions)

                                    else -> message
                                }
                            }

                        // Read markers are taken from every successful poll, even one that brings
                        // no new messages.
                        _uiState.value = _uiState.value.copy(
                            messages = updatedMessages,
                            myLastReadId = page.myLastReadId,
                            otherLastSeenAt = page.otherLastSeenAt,
                        )
                    }
                    is ChatResult.Error -> { /* silent during polling */ }
                }
            }
        }
    }

    fun stopPolling() {
        // Cancelling ends the loop at its next suspension point, such as the delay, and clearing
        // the reference lets a later startPolling launch a fresh loop.
        pollingJob?.cancel()
        pollingJob = null
    }

    fun sendText(text: String) {
        // Surrounding whitespace is stripped; text that is empty after trimming sends nothing and
        // leaves the state untouched.
        val content = text.trim()
        if (content.isEmpty()) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, sendError = null)
            // isSending is cleared on both outcomes; on failure the list is unchanged and the
            // reason goes to sendError.
            when (val r = repository.sendText(conversationId, content)) {
                is ChatResult.Success -> {
                    // The poll cursor stays put, so a message that came in just before this
                    // one still comes with the next poll; the merge by id keeps one copy of
                    // this message.
                    _uiState.value = _uiState.value.copy(
                        isSending = false,
                        messages = mergeMessagesById(
                        current = _uiState.value.messages,
                        incoming = listOf(r.data),
                        idOf = { item -> item.id },
                    ),
                    )
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSending = false, sendError = r.message)
                }
            }
        }
    }

    /**
     * Sends in two steps: the file is uploaded first, then the returned attachment is posted as a
     * message. isUploading covers both steps and is cleared on every exit path.
     */
    fun sendFile(file: File, mimeType: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploading = true, sendError = null)
            val uploadResult = repository.uploadAttachment(conversationId, file, mimeType)
            val attachment = when (uploadResult) {
                is ChatResult.Success -> uploadResult.data
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = uploadResult.message)
                    // Stops here, so no message is posted for a failed upload.
                    return@launch
                }
            }
            when (val r = repository.sendAttachment(conversationId, attachment)) {
                is ChatResult.Success -> {
                    _uiState.value =
                        _uiState.value.copy(
                            isUploading = false,
                            messages = mergeMessagesById(
                                current = _uiState.value.messages,
                                incoming = listOf(r.data),
                                idOf = { item -> item.id },
                            ),
                        )
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = r.message)
                }
            }
        }
    }

    /**
     * Same two-step flow as sendFile, but the upload goes through uploadVoice with the recording
     * length in seconds.
     */
    fun sendVoice(file: File, durationSeconds: Double) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isUploading = true, sendError = null)
            val uploadResult = repository.uploadVoice(conversationId, file, durationSeconds)
            val attachment = when (uploadResult) {
                is ChatResult.Success -> uploadResult.data
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = uploadResult.message)
                    return@launch
                }
            }
            when (val r = repository.sendAttachment(conversationId, attachment)) {
                is ChatResult.Success -> {
                    _uiState.value =
                        _uiState.value.copy(
                            isUploading = false,
                            messages = mergeMessagesById(
                                current = _uiState.value.messages,
                                incoming = listOf(r.data),
                                idOf = { item -> item.id },
                            ),
                        )
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(isUploading = false, sendError = r.message)
                }
            }
        }
    }

    /**
     * The list changes only after the server answers: the message's reactions are replaced by the
     * list the call returns, and a failure is reported through sendError.
     */
    fun toggleReaction(message: ChatMessageItem, emoji: String) {
        viewModelScope.launch {
            when (val r = repository.toggleReaction(message.id, emoji)) {
                is ChatResult.Success -> {
                    val updated = _uiState.value.messages.map { m ->
                        if (m.id == message.id) m.copy(reactions = r.data) else m
                    }
                    _uiState.value = _uiState.value.copy(messages = updated)
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(sendError = r.message)
                }
            }
        }
    }

    /**
     * The list changes only after the server confirms the delete; a failure is reported through
     * sendError.
     */
    fun deleteMessage(message: ChatMessageItem, forEveryone: Boolean) {
        viewModelScope.launch {
            when (val r = repository.deleteMessage(message.id, forEveryone)) {
                is ChatResult.Success -> {
                    // Deleting for everyone keeps the message in place as a placeholder with
                    // deleted_for_all set, so a later poll that reports the deletion finds it
                    // already marked and leaves it alone.
                    val updated = if (forEveryone) {
                        _uiState.value.messages.map { m ->
                            if (m.id == message.id) m.copy(message = "This message was deleted", attachment_url = null, attachment_type = null, deleted_for_all = true, reactions = emptyList()) else m
                        }
                    } else {
                        // Deleting only for this user drops the message from the local list.
                        _uiState.value.messages.filter { it.id != message.id }
                    }
                    _uiState.value = _uiState.value.copy(messages = updated)
                }
                is ChatResult.Error -> {
                    _uiState.value = _uiState.value.copy(sendError = r.message)
                }
            }
        }
    }

    /**
     * sendError is shared by sending, uploading, reacting and deleting, so clearing it dismisses
     * whichever of them failed last.
     */
    fun clearSendError() {
        _uiState.value = _uiState.value.copy(sendError = null)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the poll loop when the ViewModel is destroyed.
        stopPolling()
    }
}
