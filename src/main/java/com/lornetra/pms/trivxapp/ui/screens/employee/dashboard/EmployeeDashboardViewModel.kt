/*
 * Drives the employee dashboard screen by merging a saved snapshot with fresh network data into
 * one EmployeeDashboardUiState flow. On creation it first fills state from SnapshotCache, then
 * fetches user, dashboard and performance in parallel. Each successful result overwrites its part
 * of the state and is saved under the key it was read from. Failed fetches keep what is already
 * shown, and whether wallet data exists decides both the spinner and the full-screen error.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.EmployeeDashboardResponse
import com.lornetra.pms.trivxapp.data.model.EmployeePerformanceStats
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.repository.AuthResult
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.EmployeeDashboardRepository
import com.lornetra.pms.trivxapp.data.repository.EmployeeDashboardResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeeDashboardViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val repository = EmployeeDashboardRepository(application)
    private val authRepository = AuthRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(EmployeeDashboardUiState())
    val uiState: StateFlow<EmployeeDashboardUiState> = _uiState

    init {
        viewModelScope.launch {
            loadFromCache()
            // The cache load finishes before this check, so a cached wallet suppresses the
            // spinner; with no dashboard snapshot, wallet stays null and the spinner shows.
            fetch(showLoadingSpinner = _uiState.value.wallet == null)
        }
    }

    /**
     * Populate the dashboard from the last persisted snapshot before the
     * network fetch, so cached data is shown without a loading spinner.
     */
    private suspend fun loadFromCache() {
        val cachedUser = cache.load("user_profile", User::class.java)
        if (cachedUser != null) {
            _uiState.value = _uiState.value.copy(user = cachedUser)
        }

        val cachedDashboard = cache.load(
            "employee_dashboard",
            EmployeeDashboardResponse::class.java
        )
        val cachedPerformance = cache.load(
            "employee_performance",
            EmployeePerformanceStats::class.java
        )
        // State changes only when at least one snapshot exists. Each field falls back to its
        // current value, so a missing dashboard snapshot does not wipe cached performance, and the
        // reverse holds too.
        if (cachedDashboard != null || cachedPerformance != null) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                wallet = cachedDashboard?.wallet ?: _uiState.value.wallet,
                tasks = cachedDashboard?.tasks ?: _uiState.value.tasks,
                leaves = cachedDashboard?.leaves ?: _uiState.value.leaves,
                salary = cachedDashboard?.salary ?: _uiState.value.salary,
                performance = cachedPerformance ?: _uiState.value.performance,
                hasSupportChatAccess = cachedDashboard?.has_support_chat_permission
                    ?: _uiState.value.hasSupportChatAccess,
                isProjectManager = cachedDashboard?.is_project_manager
                    ?: _uiState.value.isProjectManager,
            )
        }
    }

    /**
     * The spinner shows only while no wallet is known, for example when an empty cache was
     * followed by a failed first fetch.
     */
    fun load() {
        viewModelScope.launch {
            fetch(showLoadingSpinner = _uiState.value.wallet == null)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            // This runs only after fetch returns, and fetch's coroutineScope waits for all three
            // requests, so the refresh indicator covers the whole fetch.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /**
     * The three requests run concurrently, but their results are applied in a fixed order: user,
     * then dashboard, then performance, whichever finishes first.
     */
    private suspend fun fetch(showLoadingSpinner: Boolean) = coroutineScope {
        if (showLoadingSpinner) {
            // The old error is cleared only when the spinner shows; during a refresh it stays
            // until a dashboard success replaces it.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        val userDeferred = async { authRepository.fetchCurrentUser() }
        val dashboardDeferred = async { repository.fetchDashboard() }
        val performanceDeferred = async { repository.fetchPerformance() }

        when (val result = userDeferred.await()) {
            is AuthResult.Success -> {
                _uiState.value = _uiState.value.copy(user = result.user)
                // This is the key loadFromCache reads, so the next launch shows this user before
                // the network answers.
                cache.save("user_profile", result.user)
            }
            is AuthResult.Error -> { /* keep last known user — cached or otherwise */ }
        }

        when (val result = dashboardDeferred.await()) {
            is EmployeeDashboardResult.Success -> {
                val data = result.data
                // Only the dashboard result clears isLoading; the user and performance results
                // never change it.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    wallet = data.wallet,
                    tasks = data.tasks,
                    leaves = data.leaves,
                    salary = data.salary,
                    hasSupportChatAccess = data.has_support_chat_permission,
                    isProjectManager = data.is_project_manager,
                    errorMessage = null,
                )
                cache.save("employee_dashboard", data)
            }
            is EmployeeDashboardResult.Error -> {
                // Only block the whole screen with an error if we have nothing
                // at all to show (no wallet data) — otherwise keep whatever's
                // already loaded, whether from cache or a previous fetch.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.wallet == null) result.message
                    else _uiState.value.errorMessage,
                )
            }
        }

        when (val result = performanceDeferred.await()) {
            is ChatResult.Success -> {
                // A failed performance fetch leaves the cached or earlier stats in place.
                _uiState.value = _uiState.value.copy(performance = result.data)
                cache.save("employee_performance", result.data)
            }
            is ChatResult.Error -> { /* keep last known performance */ }
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // The flag is set only after the logout call returns, and the screen observes it
            // through uiState.
            _uiState.value = _uiState.value.copy(loggedOut = true)
        }
    }
}
