/*
 * Drives an admin form that creates an employee, exposing a single state flow that the screen
 * reads. On construction it loads the employee roles into that state. Submit sends the form as a
 * create request and records either a success text or the repository's error message.
 * clearMessages then resets those messages.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.create

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeCreateRequest
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminAddEmployeeViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AdminRepository(application)

    private val _uiState = MutableStateFlow(AdminAddEmployeeUiState())
    val uiState: StateFlow<AdminAddEmployeeUiState> = _uiState

    /**
     * If the role fetch fails, nothing happens, so roles keeps its current value.
     */
    init {
        viewModelScope.launch {
            val result = repository.fetchEmployeeRoles()
            if (result is ChatResult.Success) {
                // A null roles list from the response is stored as an empty list.
                _uiState.value = _uiState.value.copy(roles = result.data.roles ?: emptyList())
            }
        }
    }

    fun submit(
        username: String,
        email: String,
        fullName: String,
        phone: String,
        password: String,
        employeeRoleId: Int?,
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            // Earlier messages are cleared first, so an old error never sits beside a new attempt.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            val request = AdminEmployeeCreateRequest(
                username,
                email,
                fullName,
                phone,
                password,
                employeeRoleId,
            )
            when (val result = repository.createEmployee(request)) {
                is ChatResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = "Employee created successfully")
                    // onDone runs only after a successful create, once the success state is set.
                    onDone()
                }
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    submitError = result.message,
                )
            }
        }
    }

    fun clearMessages() {
        // Leaves isSubmitting and roles untouched.
        _uiState.value = _uiState.value.copy(submitError = null, submitSuccess = null)
    }
}
