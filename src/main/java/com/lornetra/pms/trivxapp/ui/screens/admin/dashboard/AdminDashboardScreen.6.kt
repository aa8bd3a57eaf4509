package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PeopleAlt
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Task
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.AdminDirectorySummary
import com.lornetra.pms.trivxapp.data.model.AdminFinanceSummary
import com.lornetra.pms.trivxapp.data.model.AdminInvoiceSummary
import com.lornetra.pms.trivxapp.data.model.AdminPerformanceHighlight
import com.lornetra.pms.trivxapp.data.model.AdminTaskCounts
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.theme.BalanceHeroCard
import com.lornetra.pms.trivxapp.ui.theme.QuickAction
import com.lornetra.pms.trivxapp.ui.theme.QuickActionsSection
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraBackdropColors
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.util.formatCurrency
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

// Lays out the admin home tab: balance, stat tiles, quick actions,
// task overview and the recent sections.
@Composable
private fun AdminHomeTab(
    uiState: AdminDashboardUiState,
    onBellClick: () -> Unit,
    onProfileClick: () -> Unit,
    onShowTransactions: () -> Unit,
    onShowTasks: () -> Unit,
    onShowInvoices: () -> Unit,
    onShowWalletRequests: () -> Unit,
    onShowUpdates: () -> Unit,
    onShowPerformance: () -> Unit,
    onPostUpdate: () -> Unit,
    onAddEmployee: () -> Unit,
    onAddClient: () -> Unit,
    onNavigateTab: (Int) -> Unit,
) {
    // A null summary falls back to the model's default values, so each section renders from those
    // defaults instead of needing a null check.
    val finance = uiState.finance ?: AdminFinanceSummary()
    val directory = uiState.directory ?: AdminDirectorySummary()
    val taskCounts = uiState.taskCounts ?: AdminTaskCounts()
    val invoiceSummary = uiState.invoiceSummary ?: AdminInvoiceSummary()
    val performanceHighlight = uiState.performanceHighlight ?: AdminPerformanceHighlight()
    // The fallback applies only when full_name is null; an empty full_name is used as is. With
    // neither name set, the display name is empty.
    val accountDisplayName = uiState.user?.full_name ?: uiState.user?.username.orEmpty()
    // Blank pieces from repeated spaces are dropped and only the first two words count, so "  jane
    // q doe" gives "JQ" and an empty name gives an empty string.
    val adminInitials = accountDisplayName.trim()
        .split(" ")
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString(separator = "") { it.take(1).uppercase() }
    // A blank picture name becomes null rather than a media URL that ends in the directory path.
    val accountPictureUrl = uiState.user?.profile_picture
        ?.takeIf { it.isNotBlank() }
        ?.let { RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it") }
    val isPreview = LocalInspectionMode.current
    // No haze effect in previews
    val hazeState = remember { if (!isPreview) HazeState() else null }
    Box(modifier = Modifier.fillMaxSize()) {
    // The gradient box is drawn first and is the haze source, so the scrolling column drawn over
    // it can blur it.
    Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(lornetraBackdropColors)).then(if (hazeState != null) Modifier.hazeSource(hazeState) else Modifier))
    Column(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 16.dp)) {
            // Empty fixed-height columns act as spacers between sections.
            Column(modifier = Modifier.height(6.dp)) {}

            BalanceHeroCard(
                title = "Net Balance",
                amount = formatCurrency(finance.net_balance),
                subtitle = "Company's current total balance",
                action1 = Icons.Filled.TrendingUp to "${formatCurrency(finance.daily_income)} Today",
                onAction1 = onShowTransactions,
                action2 = Icons.Filled.TrendingDown to "${formatCurrency(finance.daily_expense)} Today",
                onAction2 = onShowTransactions,
                hazeState = hazeState,
                isGlass = true,
                header = {
                    ProfileBar(
                        userName = accountDisplayName,
                        initials = adminInitials,
                        profilePictureUrl = accountPictureUrl,
                        onBellClick = onBellClick,
                        onProfileClick = onProfileClick,
                        isGlass = true,
                    )
                },
            )

            Column(modifier = Modifier.height(18.dp)) {}
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                StatTile(value = directory.employee_count.toString(), label = "Employees", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = directory.client_count.toString(), label = "Clients", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = directory.active_project_count.toString(), label = "Active Projects", modifier = Modifier.weight(1f), hazeState = hazeState)
            }

            Column(modifier = Modifier.height(20.dp)) {}
            val adminQuickActions = listOf(
                QuickAction("post_update", "Post Update", Icons.Filled.Campaign, onPostUpdate),
                QuickAction("invoices", "Invoices", Icons.Filled.ReceiptLong, onShowInvoices),
                QuickAction("wallet_requests", "Wallet Requests", Icons.Filled.AccountBalanceWallet, onShowWalletRequests),
                QuickAction("add_staff", "Add Staff", Icons.Filled.Badge, onAddEmployee),
                QuickAction("add_client", "Add Client", Icons.Filled.PersonAdd, onAddClient),
                QuickAction("transactions", "Transactions", Icons.Filled.SwapHoriz, onShowTransactions),
                QuickAction("tasks", "All Tasks", Icons.Filled.Task, onShowTasks),
                QuickAction("updates", "Updates", Icons.Filled.Campaign, onShowUpdates),
                QuickAction("performance", "Performance", Icons.Filled.TrendingUp, onShowPerformance),
                QuickAction("directory", "Directory", Icons.Filled.PeopleAlt, { onNavigateTab(DRAWER_DIRECTORY) }),
                QuickAction("projects", "Projects", Icons.Filled.Work, { onNavigateTab(DRAWER_PROJECTS) }),
                QuickAction("chat", "Chat", Icons.Filled.Chat, { onNavigateTab(DRAWER_CHAT) }),
                QuickAction("notifications", "Notifications", Icons.Filled.Notifications, onBellClick),
            )
            // The defaultIds are matched against the id strings in adminQuickActions, so renaming
            // an id means changing it here too.
            QuickActionsSection(
                role = "admin",
                allActions = adminQuickActions,
                defaultIds = listOf("post_update", "invoices", "wallet_requests", "add_staff", "transactions"),
            )

            Column(modifier = Modifier.height(20.dp)) {}
            Text("Tasks Overview", color = lornetraDark, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 10.dp))
            // The whole row opens the task list, not each tile.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onShowTasks),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The pending count is labelled "New".
                StatTile(value = taskCounts.pending.toString(), label = "New", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = taskCounts.in_progress.toString(), label = "In Progress", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = taskCounts.under_review.toString(), label = "Review", modifier = Modifier.weight(1f), hazeState = hazeState)
            }

            Column(modifier = Modifier.height(20.dp)) {}
            SectionCard(title = "Recent Transactions", actionLabel = "View All", onAction = onShowTransactions, hazeState = hazeState) {
                // The id -1 placeholder stands in for an empty list, so the card still shows one
                // row. Its type "empty" is not "income", so it takes the expense colours and icon.
                uiState.transactions.ifEmpty {
                    listOf(AdminTransaction(id = -1, type = "empty", amount = 0.0, description = "No recent transactions", created_at = null))
                }.forEachIndexed { index, item ->
                    val isIncome = item.type.equals("income", ignoreCase = true)
                    // The subtitle keeps the first 16 characters of an ISO timestamp and swaps 'T'
                    // for a space, so "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD HH:MM". A missing
                    // or blank value shows "DATETIME".
                    ActivityRow(
                        iconContainerColor = if (isIncome) lornetraSuccessSurface else lornetraDangerSurface,
                        icon = if (isIncome) Icons.Filled.TrendingUp else Icons.Filled.TrendingDown,
                        iconTint = if (isIncome) lornetraSuccess else lornetraDanger,
                        title = item.description ?: item.type.replace('_', ' ').ifBlank { "Financial transaction" },
                        subtitle = item.created_at?.take(16)?.replace('T', ' ')?.ifBlank { null } ?: "DATETIME",
                        trailing = when {
                            // The placeholder check comes first, so the empty row shows "N/A"
                            // instead of a formatted zero.
                            item.id == -1 -> "N/A"
                            isIncome -> "+${formatCurrency(item.amount)}"
                            // Types other than income or expense show the amount with no sign.
                            item.type.equals("expense", ignoreCase = true) -> "-${formatCurrency(item.amount)}"
                            else -> formatCurrency(item.amount)
                        },
                        onClick = onShowTransactions,
                    )
                    // A divider follows only the rows at index 0 to 3. In a list of five, it
                    // separates every pair.
                    if (index < 4) LornetraDivider()
                }
            }

            Column(modifier = Modifier.height(14.dp)) {}
            SectionCard(title = "Invoices", actionLabel = "View All", onAction = onShowInvoices, hazeState = hazeState) {
                // This is a single-row list, so the row can use the same destructuring shape as
                // the other sections.
                listOf(
                    Triple(Icons.Filled.ReceiptLong, lornetraPrimaryDark, "${invoiceSummary.sent_total} Sent | ${invoiceSummary.paid_total} Paid") to "${invoiceSummary.outstanding_total} Due",
                ).forEach { (rowData, amount) ->
                    val (icon, tint, subtitle) = rowData
                    ActivityRow(icon = icon, iconTint = tint, title = "Accounting", subtitle = subtitle, trailing = amount)
                }
            }

            Column(modifier = Modifier.height(14.dp)) {}
            SectionCard(title = "Team Performance", actionLabel = "View All", onAction = onShowPerformance, hazeState = hazeState) {
                // A blank name falls back to "Top Performer". A null or blank role falls back to
                // the cycle text. Underscores in the role are shown as spaces.
                ActivityRow(
                    icon = Icons.Filled.EmojiEvents,
                    iconTint = lornetraPrimaryDark,
                    title = performanceHighlight.employee_name.ifBlank { "Top Performer" },
                    subtitle = (performanceHighlight.role ?: "Top performer this cycle").replace('_', ' ').ifBlank { "Top performer this cycle" },
                    trailing = fmt(performanceHighlight.average_score),
                )
            }

            Column(modifier = Modifier.height(14.dp)) {}
            SectionCard(title = "Recent Updates", actionLabel = "View All", onAction = onShowUpdates, hazeState = hazeState) {
                // Here too, id -1 marks the empty placeholder. It selects the Info icon, the muted
                // tint, its own subtitle text and a trailing "0".
                uiState.updates.ifEmpty {
                    listOf(
                        ProjectUpdate(id = -1, title = "No recent updates", subtitle = "There are no recent updates", project_id = null, created_at = null),
                    )
                }.forEachIndexed { index, item ->
                    ActivityRow(
                        icon = if (item.id == -1) Icons.Filled.Info else Icons.Filled.Campaign,
                        iconTint = if (item.id == -1) lornetraMuted else lornetraPrimaryDark,
                        title = item.title?.ifBlank { false.toString() } ?: item.project_name ?: "Company Update",
                        subtitle = item.subtitle?.takeIf { item.id == -1 } ?: ("By ${item.author ?: "Admin"} | ${item.created_at?.take(10) ?: "Just now"}"),
                        trailing = if (item.id == -1) "0" else "New",
                    )
                    // A divider follows only the rows at index 0 and 1.
                    if (index < 2) LornetraDivider()
                }
            }

            Column(modifier = Modifier.height(16.dp)) {}
        }
    }
    }
}
