/*
 * Holds the admin wallet screen's deposit and withdrawal lists, a count, loading flags and two
 * error texts.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.wallet

import com.lornetra.pms.trivxapp.data.model.AdminDepositItem
import com.lornetra.pms.trivxapp.data.model.AdminWithdrawalItem

/**
 * Defaults describe the first load: isLoading starts true, with empty lists and no errors.
 */
data class AdminWalletRequestsUiState(
    val isLoading:       Boolean              = true,
    val isRefreshing:    Boolean              = false,
    val pendingCount:    Int                  = 0,
    val deposits:        List<AdminDepositItem>    = emptyList(),
    val withdrawals:     List<AdminWithdrawalItem> = emptyList(),
    val errorMessage:    String?              = null,
    val processingKey:   String?              = null,
    val actionError:     String?              = null,
)
