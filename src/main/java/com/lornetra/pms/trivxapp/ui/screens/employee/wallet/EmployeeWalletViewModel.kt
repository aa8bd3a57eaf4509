/*
 * Drives the employee wallet screen through one StateFlow of WalletUiState. On creation it shows
 * any snapshot stored in SnapshotCache under "employee_wallet", then fetches from
 * EmployeeWalletRepository and saves each successful response back to the cache. load, refresh and
 * autoRefresh all run the private fetch and differ only in how they set the loading and refreshing
 * flags. Deposit and withdrawal submissions set isSubmitting and a success or error message, and
 * on success they start a reload through load. Every update copies the current state, so any field
 * not named in a copy keeps its value.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.wallet

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.OutstandingInvoicesSummary
import com.lornetra.pms.trivxapp.data.model.WalletDetailResponse
import com.lornetra.pms.trivxapp.data.model.WalletSummary
import com.lornetra.pms.trivxapp.data.repository.EmployeeWalletRepository
import com.lornetra.pms.trivxapp.data.repository.WalletActionResult
import com.lornetra.pms.trivxapp.data.repository.WalletResult
import com.lornetra.pms.trivxapp.ui.screens.wallet.WalletUiState
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Wallet screen state for the employee flow, backed by [WalletUiState].
 */
class EmployeeWalletViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = EmployeeWalletRepository(application)
    // Persisted last-good wallet snapshot — loaded on init so the wallet is
    // visible before the network responds, and the fallback if a fetch fails.
    private val cache = SnapshotCache(application)

    /**
     * All updates are read-copy-write on this value, and the screen observes it only through the
     * read-only uiState below.
     */
    private val _uiState = MutableStateFlow(WalletUiState())
    val uiState: StateFlow<WalletUiState> = _uiState

    init {
        // 1) Cached snapshot → instant paint from disk.
        viewModelScope.launch {
            // This key must match the one passed to cache.save in fetch. When no snapshot exists,
            // the state keeps its defaults until the fetch below finishes.
            cache.load("employee_wallet", WalletDetailResponse::class.java)
                ?.let { d ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        wallet = d.wallet ?: WalletSummary(),
                        transactions = d.transactions ?: emptyList(),
                        requests = d.requests ?: emptyList(),
                        companyAccounts = d.company_accounts ?: emptyList(),
                        myAccounts = d.my_accounts ?: emptyList(),
                        outstandingInvoices = OutstandingInvoicesSummary()
                    )
                }
            // 2) Then fetch fresh from network; the spinner only shows when
            //    nothing was available from the cache.
            fetch(showLoading = _uiState.value.transactions.isEmpty())
        }
    }

    /**
     * The spinner shows only when no transactions are held. A wallet that really has zero
     * transactions therefore shows it on every load.
     */
    fun load() { viewModelScope.launch { fetch(showLoading = _uiState.value.transactions.isEmpty()) } }
    fun refresh() {
        viewModelScope.launch {
            // isRefreshing stays true for the whole fetch and is cleared once fetch returns, on
            // success or error alike.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoading = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private val autoRefreshGate = AutoRefreshGate()
    fun autoRefresh() {
        // When the gate declines, the call does nothing and launches no fetch.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoading = false) }
    }

    /**
     * With showLoading false, isLoading and any earlier errorMessage stay as they are until the
     * result arrives.
     */
    private suspend fun fetch(showLoading: Boolean) {
        if (showLoading) {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        }
        when (val result = repository.fetchWallet()) {
            is WalletResult.Success -> {
                // All collections resolved — bind once.
                _uiState.value = _uiState.value.copy(
                    wallet = result.data.wallet ?: WalletSummary(),
                    transactions = result.data.transactions ?: emptyList(),
                    requests = result.data.requests ?: emptyList(),
                    companyAccounts = result.data.company_accounts ?: emptyList(),
                    myAccounts = result.data.my_accounts ?: emptyList(),
                    outstandingInvoices = OutstandingInvoicesSummary(),
                    isLoading = false,
                    errorMessage = null
                )
                // Persist so the next launch shows this instantly.
                cache.save("employee_wallet", result.data)
            }
            is WalletResult.Error -> {
                // The error message is shown only when no transactions are held. For example, with
                // cached transactions on screen, a failed fetch keeps the old errorMessage, which
                // is null after any success, so the stale data stays visible without an error.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.transactions.isEmpty()) result.message else _uiState.value.errorMessage
                )
            }
        }
    }

    /**
     * This resets both submit messages together, so a shown result does not appear again on the
     * next state emission.
     */
    fun clearSubmitMessages() {
        _uiState.value = _uiState.value.copy(submitSuccess = null, submitError = null)
    }

    fun submitDeposit(
        amount: Double,
        accountId: Int,
        reference: String,
        note: String,
        receiptFile: File
    ) {
        viewModelScope.launch {
            // Clearing the previous outcome first means a message from an earlier submission never
            // stands for this one.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitSuccess = null, submitError = null)
            when (val result = repository.submitDeposit(amount, accountId, reference, note, receiptFile)) {
                is WalletActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = result.message)
                    // load launches its own coroutine. submitSuccess is therefore already set
                    // while the reload runs, and the reload keeps it because fetch never touches
                    // the submit fields.
                    load()
                }
                is WalletActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitError = result.message)
                }
            }
        }
    }

    /**
     * This follows the same state sequence as submitDeposit. Note that accountId comes before
     * amount here, and the same order is passed to the repository.
     */
    fun submitWithdrawal(accountId: Int, amount: Double, note: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitSuccess = null, submitError = null)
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
