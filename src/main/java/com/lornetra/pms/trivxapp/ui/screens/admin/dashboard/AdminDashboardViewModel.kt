/*
 * Holds the admin dashboard screen state in one StateFlow, filling it first from a local snapshot
 * cache and then from the network. On creation it loads the cached user profile and dashboard,
 * then fetches both again at the same time. Successful responses replace the state and are written
 * back to the cache. Manual refresh, gated auto-refresh and logout update the same state through
 * copy of the current value.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.AdminDashboardResponse
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.repository.AuthResult
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AdminDashboardViewModel(application: Application) : AndroidViewModel(application) {

    private val repository  = AdminRepository(application)
    private val authRepository = AuthRepository(application)
    private val cache       = SnapshotCache(application)

    private val _uiState = MutableStateFlow(AdminDashboardUiState())
    val uiState: StateFlow<AdminDashboardUiState> = _uiState

    init {
        viewModelScope.launch {
            loadFromCache()
            // The spinner shows only when the cache supplied no directory, so a cached dashboard
            // stays visible. This must run after loadFromCache so the check sees the cached data.
            fetch(showLoadingSpinner = _uiState.value.directory == null)
        }
    }
    private val autoRefreshGate = AutoRefreshGate()
    private suspend fun loadFromCache() {
        cache.load("user_profile", User::class.java)?.let {
            _uiState.value = _uiState.value.copy(user = it)
        }
        // Each cached field falls back to the current state value when null, so a partial snapshot
        // does not blank out data; unreadNotifications has no fallback and is taken as stored.
        cache.load("admin_dashboard", AdminDashboardResponse::class.java)?.let { d ->
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                leaves = d.leaves ?: _uiState.value.leaves,
                walletRequests = d.wallet_requests ?: _uiState.value.walletRequests,
                directory = d.directory ?: _uiState.value.directory,
                unreadNotifications = d.unread_notifications,
                taskCounts = d.task_counts ?: _uiState.value.taskCounts,
                recentTransactions = d.recent_transactions ?: _uiState.value.recentTransactions,
                recentUpdates = d.recent_updates ?: _uiState.value.recentUpdates,
                invoiceSummary = d.invoice_summary ?: _uiState.value.invoiceSummary,
                performanceHighlight = d.performance_highlight ?: _uiState.value.performanceHighlight,
                finance = d.finance ?: _uiState.value.finance
            )
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // isRefreshing is cleared only after fetch returns, and fetch suspends until both
            // requests have been handled.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }
    fun autoRefresh() {
        // When the gate declines, nothing is fetched; auto-refresh never sets a spinner or the
        // isRefreshing flag.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    /**
     * coroutineScope waits for both async children, so callers resume only after both results are
     * handled.
     */
    private suspend fun fetch(showLoadingSpinner: Boolean) = coroutineScope {
        // errorMessage is cleared only on the spinner path; background fetches keep the previous
        // message until a success clears it.
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        // Both requests start before either is awaited, so they run concurrently; the user result
        // is still applied first even if the dashboard finishes earlier.
        val userDeferred      = async { authRepository.fetchCurrentUser() }
        val dashboardDeferred = async { repository.fetchDashboard() }

        val userResult = userDeferred.await()
        if (userResult is AuthResult.Success) {
            _uiState.value = _uiState.value.copy(user = userResult.user)
            cache.save("user_profile", userResult.user)
        }
        val result = dashboardDeferred.await()
        // Unlike the cache path, success overwrites every field: null lists become empty lists and
        // other nulls are stored as null.
        if (result is ChatResult.Success) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                leaves = result.data.leaves,
                walletRequests = result.data.wallet_requests,
                directory = result.data.directory,
                unreadNotifications = result.data.unread_notifications,
                taskCounts = result.data.task_counts,
                recentTransactions = result.data.recent_transactions ?: emptyList(),
                recentUpdates = result.data.recent_updates ?: emptyList(),
                invoiceSummary = result.data.invoice_summary,
                performanceHighlight = result.data.performance_highlight,
                finance = result.data.finance,
                errorMessage = null
            )
            // This saved snapshot is what loadFromCache reads the next time the ViewModel is
            // created.
            cache.save("admin_dashboard", result.data)
        } else if (result is ChatResult.Error) {
            // Only surface the error when there is no dashboard data to show.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = if (_uiState.value.directory == null) result.message else _uiState.value.errorMessage
            )
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // loggedOut is set only after the repository logout call returns.
            _uiState.value = _uiState.value.copy(loggedOut = true)
        }
    }
}
