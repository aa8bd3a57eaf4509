package com.lornetra.pms.trivxapp.ui.screens.admin.transactions

import com.lornetra.pms.trivxapp.data.model.AdminTransactionItem

/**
 * Single immutable snapshot of everything the admin transactions screen
 * renders. [isLoading] drives the full-screen spinner; [isRefreshing] drives
 * the pull-to-refresh indicator. [sourceTypeFilter] is the source type passed
 * to the transactions fetch (null = no filter / show all).
 */
data class AdminTransactionsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val transactions: List<AdminTransactionItem> = emptyList(),
    val errorMessage: String? = null,
    val sourceTypeFilter: String? = null,
)
