/*
 * Checks a username and password, then signs in through AuthRepository in a coroutine and writes
 * the outcome into one state flow the screen observes. The outcome is either an error message or
 * the signed-in user's role.
 */
package com.lornetra.pms.trivxapp.ui.screens.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.repository.AuthResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val authRepository = AuthRepository(application)

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState

    fun login(username: String, password: String) {
        // Empty fields are refused here, before any call to the server.
        val error = when {
            username.isBlank() -> "Enter your username or email."
            password.isBlank() -> "Enter your password."
            else -> null
        }
        if (error != null) {
            // Only the error changes here; isLoading and any loggedInRole keep their current
            // values.
            _uiState.value = _uiState.value.copy(errorMessage = error)
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // Only the username is trimmed. The password is sent exactly as typed, so leading or
            // trailing spaces count.
            when (val result = authRepository.login(username.trim(), password)) {
                is AuthResult.Success -> _uiState.value =
                    _uiState.value.copy(isLoading = false, loggedInRole = result.user.role)
                is AuthResult.Error -> _uiState.value =
                    _uiState.value.copy(isLoading = false, errorMessage = result.message)
            }
        }
    }
}
