/*
 * Holds the salary screen's state, filled first from a local snapshot and then from the
 * repository. On creation it shows the cached plan and slips, then fetches fresh data. load,
 * refresh and autoRefresh all go through the private fetch, which updates the one shared state
 * flow and rewrites the cache on success. The loading spinner appears only when no plan is on
 * screen yet.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.salary

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.EmployeeSalaryResponse
import com.lornetra.pms.trivxapp.data.repository.EmployeeSalaryRepository
import com.lornetra.pms.trivxapp.data.repository.EmployeeSalaryResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeeSalaryViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = EmployeeSalaryRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(EmployeeSalaryUiState())
    val uiState: StateFlow<EmployeeSalaryUiState> = _uiState

    init {
        // Cache-first: show last-known numbers instantly.
        viewModelScope.launch {
            cache.load("employee_salary", EmployeeSalaryResponse::class.java)?.let { d ->
                _uiState.value = _uiState.value.copy(isLoading = false, plan = d.plan, slips = d.slips ?: emptyList())
            }
            // The spinner shows only when the cache gave no plan; with cached data the fetch runs
            // quietly behind it.
            fetch(showLoadingSpinner = _uiState.value.plan == null)
        }
    }

    fun load() { viewModelScope.launch { fetch(showLoadingSpinner = _uiState.value.plan == null) } }

    fun refresh() {
        viewModelScope.launch {
            // isRefreshing stays true for the whole fetch, because fetch suspends until the
            // repository answers.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private val autoRefreshGate = AutoRefreshGate()
    fun autoRefresh() {
        // Returns without fetching whenever the gate's shouldRun is false.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        when (val result = repository.fetchSalary()) {
            is EmployeeSalaryResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    plan = result.data.plan,
                    slips = result.data.slips ?: emptyList(),
                    errorMessage = null
                )
                // Saved under the same key init reads, so the next screen start shows these
                // numbers at once.
                cache.save("employee_salary", result.data)
            }
            is EmployeeSalaryResult.Error -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.plan == null) result.message else _uiState.value.errorMessage
                )
            }
        }
    }
}
