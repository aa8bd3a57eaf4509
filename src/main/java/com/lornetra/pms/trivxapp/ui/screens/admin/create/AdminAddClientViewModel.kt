/*
 * Sends the add-client form to the admin repository and reports the outcome through one StateFlow.
 * submit clears old messages, builds the request from the form fields and, on success, sets a
 * fixed success text before calling onDone; on failure it keeps the repository's message for
 * display. clearMessages lets the screen dismiss either text.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.create

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.model.AdminClientCreateRequest
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminAddClientViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AdminRepository(application)

    private val _uiState = MutableStateFlow(AdminAddClientUiState())
    val uiState: StateFlow<AdminAddClientUiState> = _uiState

    fun submit(
        username: String,
        email: String,
        fullName: String,
        phone: String,
        password: String,
        onDone: () -> Unit
    ) {
        viewModelScope.launch {
            // Both texts are cleared so a retry does not show the previous outcome while
            // submitting.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            // The request field is named full_name, so fullName goes in under that name; inputs
            // pass through without trimming or checks.
            val request = AdminClientCreateRequest(
                username = username,
                email = email,
                full_name = fullName,
                phone = phone,
                password = password
            )
            when (val result = repository.createClient(request)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        submitSuccess = "Client created successfully"
                    )
                    // onDone runs only after the success state is set and is not called on error.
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
        _uiState.value = _uiState.value.copy(submitError = null, submitSuccess = null)
    }
}
