/*
 * Holds one immutable snapshot of what the admin dashboard shows: the signed-in user, the summary
 * sections, the recent transaction and update lists, the unread notification count, and flags for
 * loading, refreshing, error and logout. As a data class it is changed through copy, which yields
 * a new snapshot.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import com.lornetra.pms.trivxapp.data.model.AdminDashboardTransactionPreview
import com.lornetra.pms.trivxapp.data.model.AdminDashboardUpdatePreview
import com.lornetra.pms.trivxapp.data.model.AdminDirectorySummary
import com.lornetra.pms.trivxapp.data.model.AdminFinanceSummary
import com.lornetra.pms.trivxapp.data.model.AdminInvoiceSummary
import com.lornetra.pms.trivxapp.data.model.AdminLeaveSummary
import com.lornetra.pms.trivxapp.data.model.AdminPerformanceHighlight
import com.lornetra.pms.trivxapp.data.model.AdminTaskCounts
import com.lornetra.pms.trivxapp.data.model.AdminWalletRequestSummary
import com.lornetra.pms.trivxapp.data.model.User

/**
 * The defaults describe a first load: isLoading is true, every summary is null, both lists are
 * empty, unread is zero, there is no error and not logged out.
 */
data class AdminDashboardUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val user: User? = null,
    val leaves: AdminLeaveSummary? = null,
    val walletRequests: AdminWalletRequestSummary? = null,
    val directory: AdminDirectorySummary? = null,
    val unreadNotifications: Int = 0,
    val taskCounts: AdminTaskCounts? = null,
    val recentTransactions: List<AdminDashboardTransactionPreview> = emptyList(),
    val recentUpdates: List<AdminDashboardUpdatePreview> = emptyList(),
    val invoiceSummary: AdminInvoiceSummary? = null,
    val performanceHighlight: AdminPerformanceHighlight? = null,
    val finance: AdminFinanceSummary? = null,
    val errorMessage: String? = null,
    val loggedOut: Boolean = false
)
