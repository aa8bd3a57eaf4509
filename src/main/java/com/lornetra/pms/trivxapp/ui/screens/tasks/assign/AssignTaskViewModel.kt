/*
 * Drives the task-assignment screen by loading projects, employees and per-project milestones from
 * the repository and by submitting a new task. Every change is published through a StateFlow as a
 * fresh copy of AssignTaskUiState. init must be called first, because it records the admin flag
 * that every later repository call passes along. Each coroutine replaces the whole state value
 * with copy, so any field it does not name keeps its current value.
 */
package com.lornetra.pms.trivxapp.ui.screens.tasks.assign

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.model.TaskCreateRequest
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.TaskAssignRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AssignTaskViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = TaskAssignRepository(application)

    private val _uiState = MutableStateFlow(AssignTaskUiState())
    val uiState: StateFlow<AssignTaskUiState> = _uiState

    private var isAdmin = false
    /**
     * Makes init load only once; later calls return at once and keep the first isAdmin, even if a
     * different value is passed.
     */
    private var initialized = false
    private var milestonesJob: Job? = null

    fun init(isAdmin: Boolean) {
        if (initialized) return
        initialized = true
        this.isAdmin = isAdmin

        // Projects and then employees load in sequence in this one coroutine. isLoadingProjects
        // reflects only the projects call, and an employee error is ignored, leaving the list
        // empty.
        viewModelScope.launch {
            // Load projects first
            when (val result = repository.fetchProjects(isAdmin)) {
                is ChatResult.Success -> _uiState.value = _uiState.value.copy(
                    projects = result.data,
                    isLoadingProjects = false,
                )
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                    loadError = result.message,
                    isLoadingProjects = false,
                )
            }
            // Load assignable employees
            when (val result = repository.fetchAssignableEmployees(isAdmin)) {
                is ChatResult.Success -> _uiState.value = _uiState.value.copy(employees = result.data)
                is ChatResult.Error  -> {}
            }
        }
    }

    /** Loads the milestones of the given project. */
    fun loadMilestones(projectId: Int) {
        // The previous project's fetch is cancelled, so its milestones can't land after these.
        milestonesJob?.cancel()
        // Keeping the job lets the next call cancel this fetch before starting its own.
        milestonesJob = viewModelScope.launch {
            // Clearing before the fetch means a failed fetch shows no milestones rather than the
            // previous project's.
            _uiState.value = _uiState.value.copy(milestones = emptyList())
            when (val result = repository.fetchMilestones(isAdmin, projectId)) {
                is ChatResult.Success -> _uiState.value = _uiState.value.copy(milestones = result.data)
                is ChatResult.Error  -> {}
            }
        }
    }

    /**
     * Resets only the submit messages; loadError is left as it is.
     */
    fun clearMessages() {
        _uiState.value = _uiState.value.copy(submitSuccess = null, submitError = null)
    }

    fun submit(
        projectId: Int,
        milestoneId: Int?,
        title: String,
        details: String,
        priority: String,
        dueAt: String,
        employeeIds: List<Int>,
    ) {
        // Nothing here checks isSubmitting, so each call launches its own request.
        viewModelScope.launch {
            // Clears an earlier error but not an earlier submitSuccess, which stays until
            // clearMessages runs or a later success replaces it.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null)
            val req = TaskCreateRequest(
                project_id   = projectId,
                milestone_id = milestoneId,
                title        = title,
                details      = details,
                priority     = priority,
                due_at       = dueAt,
                employee_ids = employeeIds,
            )
            // Both outcomes turn isSubmitting off; success stores the string returned by the
            // repository, and failure stores its message.
            when (val result = repository.submitTask(isAdmin, req)) {
                is ChatResult.Success -> _uiState.value = _uiState.value.copy(
                    isSubmitting  = false,
                    submitSuccess = result.data,
                )
                is ChatResult.Error -> _uiState.value = _uiState.value.copy(
                    isSubmitting = false,
                    submitError  = result.message,
                )
            }
        }
    }
}
