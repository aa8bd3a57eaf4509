/*
 * Bundles the admin dashboard data: a required success flag, an optional message and summary
 * sections that each default to null when absent.
 */
package com.lornetra.pms.trivxapp.data.model

/**
 * Only success has no default, and unread_notifications falls back to 0, never null, when omitted.
 */
data class AdminDashboardResponse(
    val success: Boolean,
    val message: String? = null,
    val leaves: AdminLeaveSummary? = null,
    val wallet_requests: AdminWalletRequestSummary? = null,
    val directory: AdminDirectorySummary? = null,
    val unread_notifications: Int = 0,
    val task_counts: AdminTaskCounts? = null,
    val recent_transactions: List<AdminDashboardTransactionPreview>? = null,
    val recent_updates: List<AdminDashboardUpdatePreview>? = null,
    val invoice_summary: AdminInvoiceSummary? = null,
    val performance_highlight: AdminPerformanceHighlight? = null,
    val finance: AdminFinanceSummary? = null
)
