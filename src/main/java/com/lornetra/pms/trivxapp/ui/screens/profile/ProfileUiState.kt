/*
 * Holds the profile screen's immutable state: loading status and error, the user and payment
 * accounts, save progress and results, account-operation flags, and admin snapshot flags.
 */
package com.lornetra.pms.trivxapp.ui.screens.profile

import com.lornetra.pms.trivxapp.data.model.PaymentAccountItem
import com.lornetra.pms.trivxapp.data.model.User

/**
 * Default values describe the starting state: isLoading is true with no user or accounts, and
 * every message and error is null.
 */
data class ProfileUiState(
    val isLoading: Boolean = true,
    val user: User? = null,
    val paymentAccounts: List<PaymentAccountItem> = emptyList(),
    val errorMessage: String? = null,
    val isSaving: Boolean = false,
    val saveMessage: String? = null,
    val saveError: String? = null,
    val isAccountBusy: Boolean = false,
    val accountError: String? = null,
    val hasAdminSnapshot: Boolean = false,
    val didRestoreAdmin: Boolean = false
)
