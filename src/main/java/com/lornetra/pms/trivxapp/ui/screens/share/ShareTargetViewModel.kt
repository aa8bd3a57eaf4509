/*
 * Drives the share screen through a single StateFlow of ShareTargetUiState, replacing it with
 * copies as the user loads, searches, selects and sends. Loading starts once at construction,
 * using the stored role to fetch sections. send needs a selection first. Its result sets either
 * errorMessage or sentTo, and onSentHandled clears sentTo together with the selection and query.
 */
package com.lornetra.pms.trivxapp.ui.screens.share

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.TokenManager
import com.lornetra.pms.trivxapp.data.share.SharePayload
import com.lornetra.pms.trivxapp.data.share.ShareSender
import com.lornetra.pms.trivxapp.data.share.ShareTarget
import com.lornetra.pms.trivxapp.data.share.ShareTargetsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ShareTargetViewModel(application: Application) : AndroidViewModel(application) {

    private val targetsRepository = ShareTargetsRepository(application)
    private val sender = ShareSender(application)
    private val tokenManager = TokenManager(application)

    private val _uiState = MutableStateFlow(ShareTargetUiState())
    val uiState: StateFlow<ShareTargetUiState> = _uiState

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            val role = tokenManager.getRole()
            val sections = targetsRepository.load(role.orEmpty())
            // isLoading turns false whether or not any sections came back. An empty result is
            // shown through errorMessage instead.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                sections = sections,
                errorMessage = if (sections.isEmpty()) "You have no conversations to share into yet." else null,
            )
        }
    }

    fun onQueryChange(query: String) {
        _uiState.value = _uiState.value.copy(query = query)
    }

    /** Tapping the selected chat again deselects it; tapping another switches. */
    fun onSelect(target: ShareTarget) {
        val current = _uiState.value.selected
        // Any new selection also clears an earlier error, so a failed send's message goes away
        // once the user picks again.
        _uiState.value = _uiState.value.copy(
            selected = if (current?.key == target.key) null else target,
            errorMessage = null,
        )
    }

    fun onSentHandled() {
        _uiState.value = _uiState.value.copy(sentTo = null, selected = null, query = "")
    }

    fun send(payload: SharePayload) {
        // With nothing selected the call returns at once, and isSending stays false.
        val target = _uiState.value.selected ?: return
        // isSending is set synchronously, before the send coroutine starts.
        _uiState.value = _uiState.value.copy(isSending = true, errorMessage = null)
        viewModelScope.launch {
            val error = sender.send(target, payload)
            // A null error from the sender means success, so sentTo gets the target's name. Any
            // error string leaves sentTo null and keeps the selection.
            _uiState.value = _uiState.value.copy(
                isSending = false,
                errorMessage = error,
                sentTo = if (error == null) target.name else null,
            )
        }
    }
}
