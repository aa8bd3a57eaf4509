/*
 * Drives the products screen by loading products and bank accounts from the repository and
 * publishing each change as a new MyProductsUiState copy. Initial load, refresh and the reload
 * after a renewal all go through fetch, which fills the list and clears isLoading. Renewal
 * submission keeps its own flag and messages, which stay set until clearMessages is called.
 */
package com.lornetra.pms.trivxapp.ui.screens.myproducts

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.repository.MyProductsActionResult
import com.lornetra.pms.trivxapp.data.repository.MyProductsRepository
import com.lornetra.pms.trivxapp.data.repository.MyProductsResult
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MyProductsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MyProductsRepository(application)

    private val _uiState = MutableStateFlow(MyProductsUiState())
    /**
     * Exposed read-only, and every update replaces the whole state through copy.
     */
    val uiState: StateFlow<MyProductsUiState> = _uiState

    fun loadInitial() {
        viewModelScope.launch {
            // Clears any earlier load error before the new fetch.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            fetch()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isRefreshing = true)
            fetch()
            // Reset once fetch returns, whichever result branch it took.
            _uiState.value = _uiState.value.copy(isRefreshing = false)
        }
    }

    private suspend fun fetch() {
        // If a fetch fails while three products are already shown, errorMessage keeps its old
        // value and the list stays on screen. With an empty list, the repository's message is
        // shown.
        when (val result = repository.fetchProducts()) {
            is MyProductsResult.Success -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    products = result.data.products,
                    bankAccounts = result.data.bankAccounts,
                    errorMessage = null
                )
            }
            is MyProductsResult.Error -> {
                // Only surface the error when there is nothing already loaded to show
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = if (_uiState.value.products.isEmpty()) result.message
                    else _uiState.value.errorMessage
                )
            }
        }
    }

    fun submitRenewal(
        orderId: Int,
        months: Int,
        reference: String,
        note: String,
        receiptFile: File
    ) {
        viewModelScope.launch {
            // Earlier submit messages are cleared first, so the state reflects only this attempt's
            // outcome.
            _uiState.value = _uiState.value.copy(isSubmitting = true, submitError = null, submitSuccess = null)
            when (val result = repository.renew(orderId, months, reference, note, receiptFile)) {
                is MyProductsActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitSuccess = result.message)
                    // Reloads the list after a successful renewal without setting isRefreshing.
                    fetch()
                }
                is MyProductsActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(isSubmitting = false, submitError = result.message)
                }
            }
        }
    }

    fun clearMessages() {
        _uiState.value = _uiState.value.copy(submitError = null, submitSuccess = null)
    }
}
