/*
 * Backs the invoices screen with one UI state object in a StateFlow, which each action replaces
 * with an updated copy. On creation it paints any cached snapshot, then fetches fresh data. load,
 * refresh and autoRefresh all go through the same private fetch and differ only in the spinner and
 * refreshing flags. A successful fetch overwrites the shown data and saves it to the cache, while
 * a failed one keeps what is already painted. Payments go through the repository, set the
 * submitting and message fields, and call load on success.
 */
package com.lornetra.pms.trivxapp.ui.screens.invoices

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.model.InvoicesListResponse
import com.lornetra.pms.trivxapp.data.model.InvoicesStats
import com.lornetra.pms.trivxapp.data.repository.InvoicePayResult
import com.lornetra.pms.trivxapp.data.repository.InvoicesRepository
import com.lornetra.pms.trivxapp.data.repository.InvoicesResult
import com.lornetra.pms.trivxapp.util.AutoRefreshGate
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class InvoicesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = InvoicesRepository(application)
    private val cache = SnapshotCache(application)

    private val _uiState = MutableStateFlow(InvoicesUiState())
    val uiState: StateFlow<InvoicesUiState> = _uiState

    init {
        // Paint the last cached invoice list first, then fetch fresh data.
        viewModelScope.launch {
            // fetch saves each successful response under this same key, so the cache holds the
            // last good list. With nothing cached, the state stays at its defaults.
            cache.load("client_invoices", InvoicesListResponse::class.java)?.let { cached ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    stats = cached.stats ?: InvoicesStats(),
                    invoices = cached.invoices.orEmpty(),
                    bankAccounts = cached.bank_accounts.orEmpty(),
                    walletAvailable = cached.wallet_available
                )
            }
            // A spinner shows only when the cache gave no invoices. For example, with five cached
            // invoices the fetch runs quietly over the painted list.
            fetch(showLoadingSpinner = _uiState.value.invoices.isEmpty())
        }
    }

    fun load() {
        viewModelScope.launch {
            fetch(showLoadingSpinner = _uiState.value.invoices.isEmpty())
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // fetch suspends until the repository answers, so isRefreshing stays true for the
            // whole request. It is cleared even on failure, because the Error branch returns
            // normally.
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch(showLoadingSpinner = false)
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    // Auto-refresh: quiet, no spinner, throttled by the gate.
    private val autoRefreshGate = AutoRefreshGate()

    fun autoRefresh() {
        // The gate is checked before any coroutine launches, so a throttled call does no work at
        // all.
        if (!autoRefreshGate.shouldRun()) return
        viewModelScope.launch { fetch(showLoadingSpinner = false) }
    }

    private suspend fun fetch(showLoadingSpinner: Boolean) {
        // Only spinner fetches clear errorMessage up front. Quiet fetches leave an existing error
        // in place until a success replaces it.
        if (showLoadingSpinner) _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

        when (val result = repository.fetchInvoices()) {
            is InvoicesResult.Success -> {
                val data = result.data
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    stats = data.stats ?: InvoicesStats(),
                    invoices = data.invoices.orEmpty(),
                    bankAccounts = data.bank_accounts.orEmpty(),
                    walletAvailable = data.wallet_available,
                    errorMessage = null
                )
                // The cache is saved only after the state is updated, so it matches what is on
                // screen. Error results never touch the cache.
                cache.save("client_invoices", data)
            }
            is InvoicesResult.Error -> {
                // Refresh failure: total error only if nothing got painted.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.invoices.isEmpty()) result.message else _uiState.value.errorMessage
                )
            }
        }
    }

    fun payInvoice(invoiceId: Int, accountId: Int, reference: String, receiptFile: File?) {
        viewModelScope.launch {
            // Clears only the previous error; an earlier paymentSuccess stays until
            // clearPaymentMessages.
            _uiState.value = _uiState.value.copy(isSubmittingPayment = true, paymentError = null)
            // Both result branches reset isSubmittingPayment, so the flag cannot stay stuck after
            // a reply.
            when (val r = repository.payInvoice(invoiceId, accountId, reference, receiptFile)) {
                is InvoicePayResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmittingPayment = false, paymentSuccess = r.message)
                    // load shows a spinner only if the list is empty, so this reload normally runs
                    // without one.
                    load() // reload the invoice list
                }
                is InvoicePayResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmittingPayment = false, paymentError = r.message)
                }
            }
        }
    }

    fun payInvoiceFromWallet(invoiceId: Int) {
        viewModelScope.launch {
            // This is the same submit flow as payInvoice, but it sends only the invoice id, with
            // no account, reference or receipt.
            _uiState.value = _uiState.value.copy(isSubmittingPayment = true, paymentError = null)
            when (val r = repository.payInvoiceFromWallet(invoiceId)) {
                is InvoicePayResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmittingPayment = false, paymentSuccess = r.message)
                    load() // reload the invoice list
                }
                is InvoicePayResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmittingPayment = false, paymentError = r.message)
                }
            }
        }
    }

    fun clearPaymentMessages() {
        // The UI should call this after showing a message. Otherwise an old paymentSuccess stays
        // in the state through later payments.
        _uiState.value = _uiState.value.copy(paymentError = null, paymentSuccess = null)
    }
}
