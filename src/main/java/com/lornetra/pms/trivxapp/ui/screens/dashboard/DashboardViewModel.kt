package com.lornetra.pms.trivxapp.ui.screens.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.DashboardResponse
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.repository.AuthResult
import com.lornetra.pms.trivxapp.data.repository.DashboardRepository
import com.lornetra.pms.trivxapp.data.repository.DashboardResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Stale-While-Revalidate ViewModel.
 *
 * 1) Paint cached snapshots first (disk I/O, no spinner).
 * 2) Fire the two network calls IN PARALLEL via async{}.
 * 3) Only show a full-screen spinner when there is no cached data yet.
 *    When a snapshot exists, the screen opens with that data already visible.
 */
class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    private val authRepository = AuthRepository(application)
    private val dashboardRepository = DashboardRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState

    init {
        viewModelScope.launch {
            // --- 1) Paint from cache for an instant first frame (no spinner) ---
            cache.load("user_profile", User::class.java)?.let { cachedUser ->
                _uiState.value = _uiState.value.copy(user = cachedUser)
            }
            cache.load("client_dashboard", DashboardResponse::class.java)?.let { cachedData ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    wallet = cachedData.wallet,
                    orders = cachedData.orders,
                    projects = cachedData.projects,
                    invoices = cachedData.invoices,
                    updates = cachedData.updates,
                )
            }

            // --- 2) Silently fetch fresh data in parallel ---
            // The spinner ONLY shows if we have nothing cached yet.
            val needsSpinner = _uiState.value.wallet == null
            // Wallet stands in for "dashboard snapshot present": a cached user alone still gets
            // the full-screen spinner.
            fetch(showSpinner = needsSpinner)
        }
    }

    /** Pull-to-refresh. Uses the non-destructive isRefreshing flag. */
    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    /**
     * coroutineScope returns only after both requests finish, so refresh() clears isRefreshing
     * after the results are applied. An exception thrown in either child cancels the other and
     * propagates to the caller.
     */
    private suspend fun fetch(showSpinner: Boolean) = coroutineScope {
        if (showSpinner) {
            // The error is cleared only on the spinner path; a background refresh keeps any
            // previous message until the dashboard result arrives.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }

        // --- 3) async/await fires BOTH requests at the same time ---
        val userDeferred = async { authRepository.fetchCurrentUser() }
        val dashboardDeferred = async { dashboardRepository.fetchDashboard() }

        // Await both. Total wait = slowest single call, not the sum.
        val userResult = userDeferred.await()
        // Both calls are already running, so awaiting in this order costs nothing extra; user
        // handling must come first because its failure ends the fetch.
        val dashResult = dashboardDeferred.await()

        // Handle the current user first (fatal if it fails -> forced logout)
        when (userResult) {
            is AuthResult.Success -> {
                _uiState.value = _uiState.value.copy(user = userResult.user)
                // Written only on success, so a failed call never replaces the last good profile
                // snapshot.
                cache.save("user_profile", userResult.user)
            }
            is AuthResult.Error -> {
                authRepository.logout()
                _uiState.value = _uiState.value.copy(isLoading = false, loggedOut = true)
                // Returns before the dashboard result is read, so a successful dashboard response
                // is neither shown nor cached once the user call fails.
                return@coroutineScope
            }
        }

        // Handle the dashboard (failure is soft: keep showing cached data)
        when (dashResult) {
            is DashboardResult.Success -> {
                val data = dashResult.data
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    wallet = data.wallet,
                    orders = data.orders,
                    projects = data.projects,
                    invoices = data.invoices,
                    updates = data.updates,
                    errorMessage = null,
                )
                // Saved only after a successful fetch, so an error leaves the previous snapshot
                // for the next launch.
                cache.save("client_dashboard", data)
            }
            is DashboardResult.Error -> {
                // If we have cached data on screen, just stop the spinner and keep it.
                // Only surface an error if there was truly nothing to show.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.wallet == null) dashResult.message
                                   else _uiState.value.errorMessage,
                )
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // loggedOut is set only after the repository logout finishes.
            _uiState.value = _uiState.value.copy(loggedOut = true)
        }
    }
}
