package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.runtime.Composable
import com.lornetra.pms.trivxapp.data.model.InvoiceItem
import com.lornetra.pms.trivxapp.data.model.InvoicesSummary
import com.lornetra.pms.trivxapp.data.model.OrderItem
import com.lornetra.pms.trivxapp.data.model.OrdersSummary
import com.lornetra.pms.trivxapp.data.model.ProjectItem
import com.lornetra.pms.trivxapp.data.model.ProjectsSummary
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.data.model.WalletSummary

/**
 * Composable lambdas for the dashboard previews: the content with sample data
 * and in the loading state.
 */
object DashboardPreviewContent {
    /** Dashboard content filled with sample data. */
    internal val sampleDashboard: @Composable () -> Unit = {
        val sampleUiState = DashboardUiState(
            isLoading = false,
            user = User(id = 1, username = "clientuser", email = "client@example.com", full_name = "Sample Client", role = "client"),
            wallet = WalletSummary(balance = 1250.00, escrow = 200.00, withdrawable = 1050.00),
            orders = OrdersSummary(active = 2, total = 5, recent = listOf(
                OrderItem(type = "gig", title = "Logo Design", subtitle = "Standard Package", status = "in_progress", amount = 150.00, created_at = "2026-07-20"),
                OrderItem(type = "store", title = "Hosting Plan", subtitle = "Monthly", status = "active", amount = 30.00, created_at = "2026-07-18")
            )),
            projects = ProjectsSummary(active = 1, total = 3, recent = listOf(
                ProjectItem(1, "Website Revamp", "active", null, 2, 5, 40)
            )),
            invoices = InvoicesSummary(outstanding_count = 1, outstanding_amount = 200.00, overdue_count = 0, recent = listOf(
                InvoiceItem(id = 1, invoice_number = "INV-1042", amount = 200.00, status = "sent", issue_date = "2026-07-15")
            ))
        )
        DashboardScreenContent(sampleUiState, {})
    }

    /** Dashboard content in the loading state. */
    internal val loadingDashboard: @Composable () -> Unit = {
        DashboardScreenContent(DashboardUiState(isLoading = true), {})
    }
}
