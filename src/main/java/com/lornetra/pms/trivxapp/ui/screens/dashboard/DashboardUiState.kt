package com.lornetra.pms.trivxapp.ui.screens.dashboard

import com.lornetra.pms.trivxapp.data.model.InvoicesSummary
import com.lornetra.pms.trivxapp.data.model.OrdersSummary
import com.lornetra.pms.trivxapp.data.model.ProjectsSummary
import com.lornetra.pms.trivxapp.data.model.UpdatesSummary
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.data.model.WalletSummary

/** UI state for the dashboard screen. */
data class DashboardUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val user: User? = null,
    val wallet: WalletSummary? = null,
    val orders: OrdersSummary? = null,
    val projects: ProjectsSummary? = null,
    val invoices: InvoicesSummary? = null,
    val updates: UpdatesSummary? = null,
    val errorMessage: String? = null,
    val loggedOut: Boolean = false,
)
