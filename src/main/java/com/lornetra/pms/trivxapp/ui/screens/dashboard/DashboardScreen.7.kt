package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.lornetra.pms.trivxapp.data.model.InvoicesSummary
import com.lornetra.pms.trivxapp.data.model.OrdersSummary
import com.lornetra.pms.trivxapp.data.model.ProjectsSummary
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GreetingHeader
import com.lornetra.pms.trivxapp.ui.theme.LornetraAppTheme
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.invoiceStatusColor
import com.lornetra.pms.trivxapp.util.orderStatusColor
import com.lornetra.pms.trivxapp.util.pkrEquivalentText
import com.lornetra.pms.trivxapp.util.statusLabel

private fun noOpBellClick() = Unit

private fun noOpProfileClick() = Unit

private fun onTabIndexSelected(index: Int) = Unit

private fun onPageIndexSelected(index: Int) = Unit

/**
 * The text must not be empty, because first() throws on an empty string.
 */
private fun initialLetter(text: String) = text.first().toString().uppercase()

private fun openFirstTab(onNavigateTab: (Int) -> Unit) = onNavigateTab(1)

private fun openSecondTab(onNavigateTab: (Int) -> Unit) = onNavigateTab(2)

@Composable
private fun HomeGreeting(
    name: String,
    initials: String,
    pictureUrl: String?,
    onBellClick: () -> Unit,
    onProfileClick: () -> Unit,
) {
    // A blank initials string falls back to "U", so the header never gets an empty monogram.
    GreetingHeader(
        name = name,
        initials = initials.ifBlank { "U" },
        pictureUrl = pictureUrl,
        onBellClick = onBellClick,
        onProfileClick = onProfileClick,
    )
}

/**
 * The wallet callback accepts null, but these helpers always pass an action string.
 */
private fun openDeposit(onNavigateWallet: (String?) -> Unit) = onNavigateWallet("deposit")

private fun openWithdraw(onNavigateWallet: (String?) -> Unit) = onNavigateWallet("withdraw")

private fun openFirstTabFromStats(onNavigateTab: (Int) -> Unit) = onNavigateTab(1)

private fun openSecondTabFromStats(onNavigateTab: (Int) -> Unit) = onNavigateTab(2)

private fun openThirdTab(onNavigateTab: (Int) -> Unit) = onNavigateTab(3)

private fun openFourthTab(onNavigateTab: (Int) -> Unit) = onNavigateTab(4)

// Section card bodies shown on the home tab.
@Composable
private fun ColumnScope.recentOrdersContent(orders: OrdersSummary) {
    if (orders.recent.isEmpty()) {
        EmptyStateText("No orders yet.")
    } else {
        // Only the type "gig" gets the work icon; any other or unknown type shows the shopping
        // bag. The subtitle gets a "subtitle • " prefix only when a subtitle is present, for
        // example "Logo • " followed by the formatted date.
        orders.recent.forEach { order ->
            val icon = if (order.type == "gig") Icons.Filled.Work else Icons.Filled.ShoppingBag
            ActivityRow(
                icon = icon,
                title = order.title,
                subtitle = (order.subtitle?.let { "$it • " } ?: "") +
                    formatDate(order.created_at),
                trailing = statusLabel(order.status),
                trailingColor = orderStatusColor(order.status),
            )
        }
    }
}

@Composable
private fun ColumnScope.recentInvoicesContent(
    invoices: InvoicesSummary,
    onOpenInvoiceItem: (Int) -> Unit,
) {
    if (invoices.recent.isEmpty()) {
        EmptyStateText("No invoices yet.")
    } else {
        // The click passes the invoice id rather than its displayed number. The secondary trailing
        // line comes from the amount, currency code and exchange rate together.
        invoices.recent.forEach { inv ->
            ActivityRow(
                icon = Icons.Filled.ReceiptLong,
                title = "#${inv.invoice_number}",
                subtitle = formatDate(inv.issue_date),
                trailing = formatCurrency(inv.amount, inv.currency_code),
                trailingColor = invoiceStatusColor(inv.status),
                trailingSub = pkrEquivalentText(inv.amount, inv.currency_code, inv.exchange_rate),
                onClick = { onOpenInvoiceItem(inv.id) },
            )
        }
    }
}

@Composable
private fun ColumnScope.recentProjectsContent(
    projects: ProjectsSummary,
    onOpenProjectItem: (Int) -> Unit,
) {
    // Unlike the order and invoice bodies, an empty list shows no placeholder and renders nothing.
    // Only the status "active" is coloured as success; every other status, including unknown ones,
    // is grey.
    projects.recent.forEach { p ->
        ActivityRow(
            icon = Icons.Filled.Work,
            title = p.name ?: "Project",
            subtitle = "${p.milestones_done}/${p.milestones_total} milestones • ${p.progress_percent}%",
            trailing = statusLabel(p.status),
            trailingColor = if (p.status == "active") lornetraSuccess else lornetraGrayMid,
            onClick = { onOpenProjectItem(p.id) },
        )
    }
}

@Preview
@Composable
private fun DashboardScreenPreview() {
    LornetraAppTheme {}
}

@Preview
@Composable
private fun DashboardScreenLoadingPreview() {
    LornetraAppTheme {}
}
