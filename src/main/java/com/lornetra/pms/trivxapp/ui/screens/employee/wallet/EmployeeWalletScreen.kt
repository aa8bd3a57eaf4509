/*
 * Shows the employee wallet by passing the view model's state and its deposit, withdrawal, clear
 * and refresh handlers to the shared wallet content.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.wallet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel

import com.lornetra.pms.trivxapp.ui.screens.wallet.WalletScreenContent

/**
 * Employee wallet — reuses the shared [WalletScreenContent] UI, driven by
 * the [EmployeeWalletViewModel].
 */
@Composable
fun EmployeeWalletScreen(
    viewModel: EmployeeWalletViewModel = viewModel()
) {
    // Each new state emission recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()

    // The constant key starts auto-refresh once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.autoRefresh()
    }

    WalletScreenContent(
        uiState   = uiState,
        onSubmitDeposit    = viewModel::submitDeposit,
        onSubmitWithdrawal = viewModel::submitWithdrawal,
        onClearResult      = viewModel::clearSubmitMessages,
        onRefresh          = viewModel::refresh
    )
}
