package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.lornetra.pms.trivxapp.data.model.InvoicesSummary
import com.lornetra.pms.trivxapp.data.model.OrdersSummary
import com.lornetra.pms.trivxapp.data.model.ProjectsSummary
import com.lornetra.pms.trivxapp.data.model.WalletSummary
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.theme.BalanceHeroCard
import com.lornetra.pms.trivxapp.ui.theme.InfoBanner
import com.lornetra.pms.trivxapp.ui.theme.QuickAction
import com.lornetra.pms.trivxapp.ui.theme.QuickActionsSection
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.TextPrimary
import com.lornetra.pms.trivxapp.ui.theme.lornetraBackdropColors
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraPrimaryGradient
import com.lornetra.pms.trivxapp.util.formatCurrency
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

// Home tab of the dashboard: the wallet hero card, the quick actions and the
// recent orders, invoices and projects.
@Composable
private fun DashboardHomeTab(
    uiState: DashboardUiState,
    onNavigateTab: (Int) -> Unit,
    onBellClick: () -> Unit,
    onViewAllProjects: () -> Unit,
    onShowUpdates: () -> Unit,
    onNavigateWallet: (depType: String) -> Unit,
    onProfileClick: () -> Unit,
    // Drill-downs; optional.
    onShowMyProducts: () -> Unit = {},      // opens the client's own products
    onShowProposals: () -> Unit = {},       // opens the client's proposals
    onOpenInvoiceItem: (Int) -> Unit = {},  // invoice -> detail
    onOpenProjectItem: (Int) -> Unit = {},  // project -> detail
) {
    // Missing summaries become default instances, so the screen can render before loading finishes
    // without null checks further down.
    val walletData   = uiState.wallet   ?: WalletSummary()
    val ordersData   = uiState.orders   ?: OrdersSummary()
    val projectsData = uiState.projects ?: ProjectsSummary()
    val invoicesData = uiState.invoices ?: InvoicesSummary()

    // The fallback applies only to null. An empty full_name is kept and username is not used.
    val name     = uiState.user?.full_name ?: uiState.user?.username ?: ""
    // Takes the first letter of up to two space-separated words, e.g. "ada mae lovelace" gives
    // "AM". Blank words are dropped first, so first() never sees an empty string. An empty name
    // gives an empty tile.
    val initials = name.trim().split(" ").filter { it.isNotBlank() }.take(2)
                      .joinToString("") { it.first().uppercase() }
    // The user's avatar, prefixed with the media host path.
    val pictureUrl = uiState.user?.profile_picture
        ?.takeIf { it.isNotBlank() }
        ?.let { RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it") }
    // This is true only in the IDE preview, where no haze state is created.
    val isPreview = LocalInspectionMode.current
    // No haze state in the preview.
    val hazeState = remember { if (!isPreview) HazeState() else null }

    // The backdrop is the first child, so it is drawn behind the content. The cards passed
    // hazeState blur it.
    Box(modifier = Modifier.fillMaxSize()) {
        // Gradient backdrop, used as the haze source.
        Box(
            Modifier.fillMaxSize()
                .background(Brush.linearGradient(lornetraBackdropColors))
                .then(if (hazeState != null) Modifier.hazeSource(hazeState) else Modifier)
        )
        Column(Modifier.fillMaxSize()) {
            // Scrolling content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 16.dp)
            ) {
                // An empty fixed-height Column serves as a vertical spacer. The same pattern is
                // used below.
                Column(Modifier.height(6.dp)) {}

                // ── Wallet hero ──────────────────────────────────────────────
                BalanceHeroCard(
                    title = "Wallet Balance",
                    amount = "${formatCurrency(walletData.available)}",
                    subtitle = "Spendable ${formatCurrency(walletData.spendable)}",
                    action1 = Icons.Filled.ShoppingBag to "My Orders",
                    onAction1 = { onNavigateTab(1) },
                    action2 = Icons.Filled.ReceiptLong to "Invoices",
                    onAction2 = { onNavigateTab(3) },
                    hazeState = hazeState,
                    true,
                    avatarContent = {
                        // Falls back to the brand-gradient initials tile
                        // when there's no picture or while it loads.
                        if (pictureUrl != null) {
                            // The whole image, including its placeholder tile, is the click target
                            // for the profile.
                            SubcomposeAsyncImage(
                                model = pictureUrl,
                                contentDescription = "Profile",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .size(64.dp)
                                    .clip(CircleShape)
                                    .clickable(onClick = onProfileClick),
                            ) {
                                // Only a successful load shows the picture. Loading, error and
                                // empty states all show the same initials tile, so a broken link
                                // still leaves a usable avatar.
                                when (painter.state) {
                                    is AsyncImagePainter.State.Success -> SubcomposeAsyncImageContent()
                                    else -> Box(
                                        Modifier.size(64.dp).clip(CircleShape).background(lornetraPrimaryGradient),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Text(
                                            initials,
                                            color = TextPrimary,
                                            fontSize = 20.sp,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    }
                                }
                            }
                        } else {
                            // Clip comes before clickable and background, so both the ripple and
                            // the gradient stay circular.
                            Box(
                                Modifier
                                    .size(64.dp)
                                    .clip(CircleShape)
                                    .clickable(onClick = onProfileClick)
                                    .background(lornetraPrimaryGradient),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    initials,
                                    color = TextPrimary,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    },
                )

                // ── Outstanding invoices alert ───────────────────────────────
                if (invoicesData.outstanding_count > 0) {
                    // The spacer is inside the condition, so no gap is left when the banner is
                    // hidden.
                    Column(Modifier.height(14.dp)) {}
                    // The leading "-" marks the amount as owed. This banner passes "PKR"
                    // explicitly, unlike the hero card amounts.
                    InfoBanner(
                        icon = Icons.Filled.ReceiptLong,
                        title = "-${formatCurrency(invoicesData.outstanding_amount, "PKR")}",
                        subtitle = buildString {
                            // A count of 1 reads "1 outstanding invoice". A count of 3 with 2
                            // overdue reads "3 outstanding invoices • 2 overdue".
                            append("${invoicesData.outstanding_count} outstanding invoice")
                            if (invoicesData.outstanding_count > 1) append("s")
                            if (invoicesData.overdue_count > 0) append(" • ${invoicesData.overdue_count} overdue")
                        },
                        color = lornetraDanger,
                        hazeState = hazeState,
                    )
                }

                Column(Modifier.height(18.dp)) {}

                // ── Quick Actions ────────────────────────────────────────────
                val quickActions: List<QuickAction> = listOf(
                    QuickAction("deposit",     "Add Payment", Icons.Filled.ArrowUpward,          { onNavigateWallet("deposit") }),
                    QuickAction("withdraw",    "Withdraw",   Icons.Filled.ArrowDownward,         { onNavigateWallet("withdraw") }),
                    QuickAction("updates",     "Updates",    Icons.Filled.Campaign,  onShowUpdates),
                    QuickAction("projects",    "Projects",   Icons.Filled.Work,      onViewAllProjects),
                    QuickAction("products",    "My Products",  Icons.Filled.Inventory2,   onShowMyProducts),
                    QuickAction("proposals",   "Proposals",    Icons.Filled.Description,  onShowProposals),
                    QuickAction("orders",      "My Orders",  Icons.Filled.ShoppingBag,           { onNavigateTab(1) }),
                    QuickAction("invoices",    "Invoices",   Icons.Filled.ReceiptLong,           { onNavigateTab(3) }),
                    QuickAction("wallet",      "Wallet",     Icons.Filled.AccountBalanceWallet,  { onNavigateTab(2) }),
                    QuickAction("support",     "Support Chat", Icons.Filled.Headset, { onNavigateTab(4) }),
                    QuickAction("notifications", "Notifications", Icons.Filled.Notifications, onBellClick),
                )
                // Each default key matches a key in quickActions, so renaming a key means changing
                // it in both lists. Tab indices 1 (orders), 2 (wallet), 3 (invoices) and 4
                // (support) are shared with the hero card actions and must stay in step with them.
                QuickActionsSection(
                    role = "client",
                    allActions = quickActions,
                    defaultIds = listOf("deposit", "withdraw", "updates", "projects", "products", "proposals"),
                )

                Column(Modifier.height(20.dp)) {}

                // ── Recent Orders ────────────────────────────────────────────
                SectionCard(
                    title = "Recent Orders",
                    hazeState = hazeState,
                ) {
                    RecentOrderItems(ordersData = ordersData)
                }

                Column(Modifier.height(16.dp)) {}

                // ── Recent Invoices ──────────────────────────────────────────
                SectionCard(
                    title = "Recent Invoices",
                    hazeState = hazeState,
                ) {
                    RecentInvoiceItems(
                        invoicesData = invoicesData,
                        onOpenInvoiceItem = onOpenInvoiceItem,
                    )
                }

                // ── My Projects ──────────────────────────────────────────────
                if (projectsData.recent.isNotEmpty()) {
                    // The projects section and its spacer appear only when there are recent
                    // projects. Orders and invoices always show their cards.
                    Column(Modifier.height(16.dp)) {}
                    SectionCard(
                        title = "My Projects",
                        actionLabel = "View All",
                        onAction = onViewAllProjects,
                        hazeState = hazeState,
                    ) {
                        RecentProjectItems(
                            projectsData = projectsData,
                            onOpenProjectItem = onOpenProjectItem,
                        )
                    }
                }

                // Adds to the 16dp bottom padding, so the last card does not end flush with the
                // screen edge.
                Column(Modifier.height(16.dp)) {}
            } // end scroll column
        } // end Column
    } // end Box
}
