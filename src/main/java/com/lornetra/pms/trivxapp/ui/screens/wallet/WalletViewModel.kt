/*
 * Holds the wallet screen's state in one StateFlow, first filling it from the "client_wallet" disk
 * snapshot and then fetching fresh data from the repository. Initial load, load, pull-to-refresh,
 * gated auto-refresh and post-submit reloads all go through fetch, which replaces every wallet
 * field on success and saves the response back to the snapshot. Deposit and withdrawal submissions
 * use their own isSubmitting, submitError and submitSuccess fields, separate from load errors, and
 * reload after success. Each update copies the current state, so fields not named in a copy keep
 * their previous values.
 */
package com.lornetra.pms.trivxapp.ui.screens.wallet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.OutstandingInvoicesSummary
import com.lornetra.pms.trivxapp.data.model.WalletDetailResponse
import com.lornetra.pms.trivxapp.data.model.WalletSummary
import com.lornetra.pms.trivxapp.data.repository.WalletActionResult
import com.lornetra.pms.trivxapp.data.repository.WalletRepository
import com.lornetra.pms.trivxapp.data.repository.WalletResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WalletViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = WalletRepository(application)
    private val cache      = SnapshotCache(application)

    private val _uiState = MutableStateFlow(WalletUiState())
    val uiState: StateFlow<WalletUiState> = _uiState

    init {
        viewModelScope.launch {
            val cached = cache.load("client_wallet", WalletDetailResponse::class.java)
            if (cached != null) {
                _uiState.value = _uiState.value.copy(
                    wallet              = cached.wallet              ?: WalletSummary(),
                    transactions        = cached.transactions        ?: emptyList(),
                    requests            = cached.requests            ?: emptyList(),
                    companyAccounts     = cached.company_accounts    ?: emptyList(),
                    myAccounts          = cached.my_accounts         ?: emptyList(),
                    outstandingInvoices = cached.outstanding_invoices ?: OutstandingInvoicesSummary(),
                    isLoading           = false,
                )
            }
            // The spinner shows only when the snapshot gave no transactions; with a cached
            // snapshot of 3 transactions, fetch runs silently over the cached data.
            fetch(showLoadingSpinner = _uiState.value.transactions.isEmpty())
        }
    }

    /**
     * Consulted only by autoRefresh, where shouldRun decides whether a background fetch may start.
     */
    private val autoRefreshGate = AutoRefreshGate()

    fun load() {
        viewModelScope.launch { fetch(showLoadingSpinner = _uiState.value.transactions.isEmpty()) }
    }

    fun refresh() {
        viewModelScope.launch {
            // isRefreshing stays true until the suspending fetch returns, and is cleared after
            // both success and error.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    fun autoRefresh() {
        // When the gate declines, no coroutine is launched; an allowed auto-refresh never shows
        // the spinner.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    /**
     * Shared by every loading path; on error, wallet data stays as it was, so a failed refresh
     * keeps showing cached or earlier results.
     */
    private suspend fun fetch(showLoadingSpinner: Boolean) {
        if (showLoadingSpinner) {
            // The previous error is cleared only alongside the spinner; silent fetches keep any
            // existing error until the outcome is known.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchWallet()) {
            is WalletResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading          = false,
                    wallet             = result.data.wallet ?: WalletSummary(),
                    transactions       = result.data.transactions ?: emptyList(),
                    requests           = result.data.requests ?: emptyList(),
                    companyAccounts    = result.data.company_accounts ?: emptyList(),
                    myAccounts         = result.data.my_accounts ?: emptyList(),
                    outstandingInvoices = result.data.outstanding_invoices ?: OutstandingInvoicesSummary(),
                    errorMessage       = null
                )
                // Saved after the state update, so the next init can show this response before its
                // own fetch finishes.
                cache.save("client_wallet", result.data)
            }
            is WalletResult.Error -> {
                // Only surface the new error when there are no transactions to show
                _uiState.value = _uiState.value.copy(
                    isLoading    = false,
                    errorMessage = if (_uiState.value.transactions.isEmpty()) result.message else _uiState.value.errorMessage
                )
            }
        }
    }

    /**
     * Resets both submit messages together, leaving loading state and wallet data untouched.
     */
    fun clearSubmitMessages() {
        _uiState.value = _uiState.value.copy(submitError = null, submitSuccess = null)
    }

    fun submitDeposit(amount: Double, accountId: Int, reference: String, note: String, receiptFile: File) {
        viewModelScope.launch {
            // Old messages are cleared first, so the UI only sees the outcome of this submission.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            when (val result = repository.submitDeposit(amount, accountId, reference, note, receiptFile)) {
                is WalletActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = result.message)
                    // load starts a separate coroutine; since transactions are usually present by
                    // now, the reload normally runs without the spinner.
                    load()
                }
                is WalletActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitError = result.message)
                }
            }
        }
    }

    /**
     * Same flow as submitDeposit, but takes accountId before amount and sends no receipt or
     * reference.
     */
    fun submitWithdrawal(accountId: Int, amount: Double, note: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            when (val result = repository.submitWithdrawal(accountId, amount, note)) {
                is WalletActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = result.message)
                    load()
                }
                is WalletActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitError = result.message)
                }
            }
        }
    }
}
