/*
 * Builds a client dashboard: four swipeable pages (home, orders, wallet, chat), an invoices view
 * and several full-screen overlays, all above a floating bottom bar whose centre button opens a
 * sheet of links that open outside the app. DashboardScreen collects the view model's state and
 * calls onLoggedOut once that state reports a logout. DashboardScreenContent owns every piece of
 * navigation state as remembered MutableState objects and passes them by reference to the bar, the
 * body and the home tab's callbacks, which write them directly. Tab numbers 0, 1, 3 and 4 map to
 * pager pages through swipeableTabIndices, while 2 means invoices and has no page.
 * lornetraDashboardContent picks what to draw in a fixed order: loading, error, each overlay flag,
 * the invoices view, then the pager. Home-tab actions set pending invoice ids, project ids and
 * wallet form keys together with the switch, and the screen that opens next reads them.
 */
package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.ui.theme.ChatBadge
import com.lornetra.pms.trivxapp.ui.theme.clientSupportUnread
import com.lornetra.pms.trivxapp.ui.theme.lornetraBorder
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.CoroutineScope
import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import com.lornetra.pms.trivxapp.ui.screens.invoices.InvoicesScreen
import com.lornetra.pms.trivxapp.ui.screens.myproducts.MyProductsScreen
import com.lornetra.pms.trivxapp.ui.screens.notifications.NotificationsScreen
import com.lornetra.pms.trivxapp.ui.screens.profile.ProfileScreen
import com.lornetra.pms.trivxapp.ui.screens.projects.ProjectsScreen
import com.lornetra.pms.trivxapp.ui.screens.proposals.ProposalsScreen
import com.lornetra.pms.trivxapp.ui.screens.updates.UpdatesScreen
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import androidx.compose.foundation.pager.PagerScope
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatScreen
import com.lornetra.pms.trivxapp.ui.screens.orders.OrdersScreen
import com.lornetra.pms.trivxapp.ui.screens.wallet.WalletScreen
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import android.content.Intent
import android.net.Uri
import androidx.compose.material.icons.filled.ChevronRight
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrangeDark
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Work
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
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
import com.lornetra.pms.trivxapp.ui.theme.lornetraPrimaryGradient
import com.lornetra.pms.trivxapp.util.formatCurrency
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.tooling.preview.Preview
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GreetingHeader
import com.lornetra.pms.trivxapp.ui.theme.LornetraAppTheme
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.invoiceStatusColor
import com.lornetra.pms.trivxapp.util.orderStatusColor
import com.lornetra.pms.trivxapp.util.pkrEquivalentText
import com.lornetra.pms.trivxapp.util.statusLabel

/**
 * Bar entries from left to right; each Tab's third argument is the selectedTab value it selects,
 * not its position in the bar. AddAction takes the middle slot, so no bar entry carries index 2,
 * which the body treats as the invoices view; in this file that index comes only from home-tab
 * actions and onInvoiceSelected.
 */
private val bottomNavEntries: List<BottomNavEntry> = listOf(
    BottomNavEntry.Tab("Home", Icons.Filled.Home, 0),
    BottomNavEntry.Tab("Orders", Icons.Filled.ShoppingBag, 1),
    BottomNavEntry.AddAction,
    BottomNavEntry.Tab("Wallet", Icons.Filled.AccountBalanceWallet, 3),
    BottomNavEntry.Tab("Chat", Icons.Filled.Headset, 4),
)

// Tab indices reachable by swiping; index 2 is the add action and is skipped.
private val swipeableTabIndices: List<Int> = listOf(0, 1, 3, 4)

/**
 * Rows of the sheet opened by the centre button, listed in this order by StoreMenuSheetContent;
 * each url is handed to an ACTION_VIEW intent, so it opens outside the app.
 */
private val storeMenuOptions: List<StoreMenuOption> = listOf(
    StoreMenuOption("Store", Icons.Filled.Storefront, "https://shop.example/store"),
    StoreMenuOption("Gigs", Icons.Filled.Handshake, "https://shop.example/gigs"),
    StoreMenuOption("Portfolio", Icons.Filled.Collections, "https://shop.example/portfolio"),
)

/**
 * Binds DashboardViewModel to DashboardScreenContent: it maps the view model's state and its
 * logout and refresh actions onto the content, which keeps all navigation state itself.
 * onBackToAdminClick is passed through to the profile overlay unchanged, so null reaches
 * ProfileScreen as null.
 */
@Composable
fun DashboardScreen(
    onLoggedOut: () -> Unit,
    onBackToAdminClick: (() -> Unit)? = null,
    viewModel: DashboardViewModel = viewModel(),
) {
    // Every emission of uiState recomposes the screen; the loading, error, refresh and summary
    // fields the body reads all come from this one snapshot.
    val uiState by viewModel.uiState.collectAsState()

    // The effect is keyed on the flag, so it restarts only when loggedOut changes; onLoggedOut
    // therefore runs once for each change to true, not on every recomposition, and a state that is
    // already true at first composition also triggers it.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) onLoggedOut()
    }

    DashboardScreenContent(
        uiState = uiState,
        onLogoutClick = viewModel::logout,
        onBackToAdminClick = onBackToAdminClick,
        onRefresh = viewModel::refresh,
    )
}

/**
 * Holds the dashboard's navigation state: the selected tab, the pager, the overlay flags and what
 * the next screen should open. The bottom bar stays under every tab and overlay.
 */
@Composable
internal fun DashboardScreenContent(
    uiState: DashboardUiState,
    onLogoutClick: () -> Unit,
    onBackToAdminClick: (() -> Unit)? = null,
    onRefresh: () -> Unit = {},
) {
    // Current tab number in the contentIndex scheme: 0 home, 1 orders, 2 invoices, 3 wallet, 4
    // chat. The labels for 0, 1, 3 and 4 come from bottomNavEntries; 2 selects the invoices branch
    // in lornetraDashboardContent.
    val selectedTab = remember { mutableIntStateOf(0) }
    // One page per swipeable tab, four in all; page p stands for tab swipeableTabIndices[p], so
    // page 2 is the wallet (tab 3) and page 3 is chat (tab 4).
    val pagerState = rememberPagerState { swipeableTabIndices.size }
    // Handed to every goToTab call; it is tied to this composable, so coroutines launched in it
    // are cancelled when the dashboard leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Used only by the store sheet, to start ACTION_VIEW activities.
    val context = LocalContext.current
    // Overlay flags: while one is true, its full screen replaces the pager or invoices view. If
    // several are true, only the first in the body's order is drawn: notifications, updates,
    // projects, profile, my products, proposals.
    val showNotifications = remember { mutableStateOf(false) }
    val showUpdates = remember { mutableStateOf(false) }
    val showProjects = remember { mutableStateOf(false) }
    val showProfile = remember { mutableStateOf(false) }
    val showMyProducts = remember { mutableStateOf(false) }
    val showProposals = remember { mutableStateOf(false) }
    // Toggled by the centre button and set false on dismiss; unlike the overlay flags, the sheet
    // is drawn on top of whatever body is showing instead of replacing it.
    val showMoreSheet = remember { mutableStateOf(false) }
    // Invoice to open when the invoices view appears; onInvoiceSelected sets it and InvoicesScreen
    // reads it as initialInvoiceId.
    val pendingInvoiceId = remember { mutableStateOf<Int?>(null) }
    // Project to open inside ProjectsScreen; projectSelected sets it and openProjects clears it,
    // so View All opens the projects overlay with no project chosen.
    val pendingProjectId = remember { mutableStateOf<Int?>(null) }
    // Form key passed from the home tab's deposit and withdraw actions to the wallet page, which
    // clears it after handing it on; null means no key is passed to WalletScreen.
    val pendingWalletForm = remember { mutableStateOf<String?>(null) }

    // A swipe selects the tab of the page it settles on; tab 2 has no page and is left alone.
    LaunchedEffect(pagerState.settledPage) {
        // Runs at first composition, when settled page 0 sets tab 0, and again whenever the
        // settled page changes. Example: settling on page 2 sets tab 3, the wallet. While tab 2 is
        // selected the pager is not drawn, and the guard stops a page change from replacing the
        // invoices selection.
        if (selectedTab.intValue != 2) selectedTab.intValue = swipeableTabIndices[pagerState.settledPage]
    }

    // Bar and body receive the same MutableState objects, so a write from either side, such as a
    // tab click or an overlay closing, recomposes the other. The body also gets the Scaffold
    // padding, which keeps content clear of the bar.
    Scaffold(
        bottomBar = {
            DashboardBottomBar(
                pagerState, coroutineScope, selectedTab, showNotifications, showUpdates, showProjects,
                showProfile, showMyProducts, showProposals, showMoreSheet, pendingInvoiceId,
            )
        },
    ) { padding ->
        lornetraDashboardContent(
            uiState, onLogoutClick, onBackToAdminClick, pagerState, showNotifications, showUpdates,
            showProjects, pendingProjectId, showProfile, showMyProducts, showProposals, selectedTab,
            pendingInvoiceId, onRefresh, coroutineScope, showMoreSheet, pendingWalletForm, context, padding,
        )
    }
}

/**
 * The read happens while the bar is composing, so Compose tracks it and the bar recomposes when
 * the tab changes.
 */
private fun selectedTabIndex(selectedTab: MutableIntState): Int = selectedTab.intValue

/**
 * Bar click handler: passes the entry's contentIndex (0, 1, 3 or 4, never 2) to goToTab with every
 * overlay flag and the pending invoice id. Bar clicks and home-tab shortcuts thus switch tabs
 * through the same function.
 */
private fun onTabClick(
    entry: BottomNavEntry.Tab,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
) = goToTab(
    pagerState, coroutineScope, showNotifications, showUpdates, showProjects, showProfile,
    showMyProducts, showProposals, showMoreSheet, pendingInvoiceId, selectedTab, entry.contentIndex,
)

/**
 * Tab icon split out so ChatBadge's content lambda can draw it; its 22dp size matches the plain
 * icon drawn for the other tabs.
 */
@Composable
private fun tabIconContent(entry: BottomNavEntry.Tab, tint: Color) {
    Icon(entry.icon, entry.label, Modifier.size(22.dp), tint = tint)
}

/**
 * Flips the flag rather than setting it; the sheet's own dismissal goes through
 * onMoreSheetDismissed, which always sets it false.
 */
private fun toggleMoreSheet(showMoreSheet: MutableState<Boolean>) {
    showMoreSheet.value = !showMoreSheet.value
}

/**
 * Floating bar used as the Scaffold's bottomBar: a rounded, slightly translucent row of tab items
 * with an empty middle slot, and a round gradient button centred over that slot. It reads
 * selectedTab only to highlight a tab; its writes go through onTabClick and toggleMoreSheet.
 */
@Composable
private fun DashboardBottomBar(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    selectedTab: MutableIntState,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
) {
    // When the invoices view (2) is selected, no tab's contentIndex matches, so every item is
    // drawn unselected.
    val selectedIdx = selectedTabIndex(selectedTab)

    // Floating pill nav bar with the round add button overlapping its top edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 22.dp, top = 6.dp, end = 22.dp, bottom = 20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Pill row — tab items, with an empty slot for the add button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 16.dp,
                    shape = RoundedCornerShape(30.dp),
                    ambientColor = Color.Black.copy(alpha = 0.2f),
                )
                .clip(RoundedCornerShape(30.dp))
                .background(lornetraSurface.copy(alpha = 0.92f))
                .border(1.dp, lornetraBorder, RoundedCornerShape(30.dp))
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Iterates in list order, so the AddAction spacer lands in the middle of the five
            // SpaceEvenly slots, under the raised button.
            bottomNavEntries.forEach { entry ->
                when (entry) {
                    is BottomNavEntry.Tab -> {
                        val isSelected = selectedIdx == entry.contentIndex
                        val tint = if (isSelected) lornetraOrange else lornetraGrayMid
                        // Keyed on pagerState, coroutineScope and entry; the MutableState
                        // arguments are remembered objects whose identity does not change, so the
                        // cached lambda still writes the live state.
                        val onClick = remember(pagerState, coroutineScope, entry) {
                            { onTabClick(entry, pagerState, coroutineScope, showNotifications, showUpdates, showProjects, showProfile, showMyProducts, showProposals, showMoreSheet, pendingInvoiceId, selectedTab) }
                        }
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .clickable(onClick = onClick)
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The chat tab is recognised by its label text, so renaming its label
                            // in bottomNavEntries would drop the unread badge from it.
                            if (entry.label == "Chat") {
                                ChatBadge(clientSupportUnread.value) {
                                    tabIconContent(entry, tint)
                                }
                            } else {
                                Icon(entry.icon, entry.label, Modifier.size(22.dp), tint = tint)
                            }
                            // The label shares the icon's tint and turns semibold when selected,
                            // so selection shows through both colour and weight.
                            Text(
                                entry.label,
                                color = tint,
                                fontSize = 10.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                modifier = Modifier.padding(top = 3.dp),
                            )
                        }
                    }
                    // Keep the slot so SpaceEvenly places tabs correctly around the FAB position.
                    BottomNavEntry.AddAction -> Spacer(Modifier.size(54.dp))
                }
            }
        }

        // FAB — opens the More sheet; centred at the top and lifted 10dp above the pill.
        val onFabClick = remember { { toggleMoreSheet(showMoreSheet) } }
        // Same 54dp as the AddAction spacer, so it covers the gap left in the row. It is drawn
        // after the row in the same Box, so it sits above the row and receives its own taps.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-10).dp)
                .size(54.dp)
                .shadow(6.dp, CircleShape)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(lornetraOrange, lornetraOrangeDark)))
                .clickable(onClick = onFabClick),
            contentAlignment = Alignment.Center,
        ) {
            // "More" is the description accessibility services read for this button.
            Icon(Icons.Filled.Add, "More", Modifier.size(24.dp), tint = Color.White)
        }
    }

}

// Scaffold body of the dashboard: lays out loading, error, section and pager views,
// plus the more-options bottom sheet.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun lornetraDashboardContent(
    uiState: DashboardUiState,
    onLogoutClick: () -> Unit,
    onBackToAdminClick: (() -> Unit)?,
    pagerState: PagerState,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    pendingProjectId: MutableState<Int?>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    selectedTab: MutableIntState,
    pendingInvoiceId: MutableState<Int?>,
    onRefresh: () -> Unit,
    coroutineScope: CoroutineScope,
    showMoreSheet: MutableState<Boolean>,
    pendingWalletForm: MutableState<String?>,
    context: Context,
    padding: PaddingValues
) {
    // Body — switches between loading, error, and content
    Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
        // Branches are tested in order and the first true one wins: loading and error hide
        // everything else, then the overlays in fixed priority, then the invoices view, and the
        // pager only when all of these are false. Example: with showProjects and showProfile both
        // true, only ProjectsScreen is drawn.
        when {
            // While isLoading is true, even an open overlay is replaced by the spinner; its flag
            // stays set, so the overlay returns once loading ends.
            uiState.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
            uiState.errorMessage != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text(uiState.errorMessage, color = lornetraDanger)
            }
            // Each overlay's back action clears only its own flag, so closing it returns to the
            // tab still held in selectedTab and pagerState, or to the next overlay whose flag is
            // still true.
            showNotifications.value -> NotificationsScreen(onBack = { hideNotifications(showNotifications) })
            showUpdates.value       -> UpdatesScreen(onBack = { hideUpdates(showUpdates) })
            // initialProjectId is null after openProjects and the chosen id after projectSelected.
            showProjects.value      -> ProjectsScreen(onBack = { hideProjects(showProjects) }, initialProjectId = pendingProjectId.value)
            // When DashboardScreen is the caller, onLogoutClick is DashboardViewModel.logout.
            showProfile.value       -> ProfileScreen(onLogoutClick = onLogoutClick, onBack = { hideProfile(showProfile) }, onBackToAdmin = onBackToAdminClick)
            showMyProducts.value    -> MyProductsScreen(onBack = { hideMyProducts(showMyProducts) })
            showProposals.value     -> ProposalsScreen(onBack = { hideProposals(showProposals) })
            // Tab 2 has no pager page, so the invoices view replaces the pager here instead of
            // being swiped to; the pager leaves composition while it shows.
            selectedTab.value == 2  -> InvoicesScreen(initialInvoiceId = pendingInvoiceId.value)
            else -> {
                // atMost(1) limits each fling to the next or previous page, so a fast swipe from
                // home cannot skip past orders.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    flingBehavior = PagerDefaults.flingBehavior(
                        state = pagerState,
                        pagerSnapDistance = PagerSnapDistance.atMost(1)
                    ),
                    pageContent = { page ->
                        DashboardPageContent(
                            uiState           = uiState, onRefresh = onRefresh,
                            pagerState        = pagerState, coroutineScope = coroutineScope,
                            showNotifications = showNotifications, showUpdates = showUpdates,
                            showProjects      = showProjects, showProfile = showProfile,
                            showMyProducts    = showMyProducts, showProposals = showProposals,
                            showMoreSheet     = showMoreSheet, pendingInvoiceId = pendingInvoiceId,
                            selectedTab       = selectedTab, pendingProjectId = pendingProjectId,
                            pendingWalletForm = pendingWalletForm, pagerScope = this, page = page
                        )
                    }
                )
            }
        }

        // More-options bottom sheet, shown while showMoreSheet is set
        if (showMoreSheet.value) {
            // Placed after the when but inside the same Box, so the sheet can open over any body,
            // including loading and error. A dismiss gesture and a tap on an entry both clear the
            // flag through onMoreSheetDismissed.
            ModalBottomSheet(
                onDismissRequest = { onMoreSheetDismissed(showMoreSheet) },
                containerColor = lornetraSurface
            ) {
                StoreMenuSheetContent(context) { onMoreSheetDismissed(showMoreSheet) }
            }
        }
    }
}

// The swipeable tab pages, the home tab's callbacks and the open/close helpers for its overlays.

private fun setShowNotifications(showNotifications: MutableState<Boolean>, value: Boolean) { showNotifications.value = value }
/**
 * Set helpers used by the open and hide functions below; each writes only the state it is given.
 */
private fun setShowUpdates(showUpdates: MutableState<Boolean>, value: Boolean) { showUpdates.value = value }
private fun setShowProjects(showProjects: MutableState<Boolean>, value: Boolean) { showProjects.value = value }
private fun setShowProfile(showProfile: MutableState<Boolean>, value: Boolean) { showProfile.value = value }
private fun setShowMyProducts(showMyProducts: MutableState<Boolean>, value: Boolean) { showMyProducts.value = value }
private fun setShowProposals(showProposals: MutableState<Boolean>, value: Boolean) { showProposals.value = value }
/**
 * A plain read; because the wallet page calls it while composing, Compose tracks the read and that
 * page recomposes when the key changes.
 */
private fun readPendingWalletForm(pendingWalletForm: MutableState<String?>): String? = pendingWalletForm.value
private fun setPendingProjectId(pendingProjectId: MutableState<Int?>, id: Int?) { pendingProjectId.value = id }

@Composable
private fun DashboardPageContent(
    uiState: DashboardUiState,
    onRefresh: () -> Unit,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    pendingProjectId: MutableState<Int?>,
    pendingWalletForm: MutableState<String?>,
    pagerScope: PagerScope,
    page: Int
) {
    // Maps the page to its tab number and switches on that, so the cases match selectedTab and the
    // bar's contentIndex. The list holds only 0, 1, 3 and 4, so for pages 0 to 3 the else branch
    // is never taken.
    when (swipeableTabIndices[page]) {
        // Only the home page has pull-to-refresh; isRefreshing comes from uiState, and onRefresh
        // is the view model's refresh method when DashboardScreen is the caller.
        0 -> LornetraPullToRefresh(
            isRefreshing = uiState.isRefreshing,
            onRefresh = onRefresh
        ) {
            DashboardScreenBody(
                uiState, pagerState, coroutineScope,
                showNotifications, showUpdates, showProjects, showProfile,
                showMyProducts, showProposals, showMoreSheet,
                pendingInvoiceId, selectedTab, pendingProjectId, pendingWalletForm
            )
        }
        1 -> OrdersScreen()
        // The pending wallet form is read on each recomposition of this page, so WalletScreen sees
        // whatever value walletFormChanged last stored; once handed on it is spent, so a shortcut
        // opens its form once and a later visit shows the wallet alone.
        3 -> {
            val openFormKey = readPendingWalletForm(pendingWalletForm)
            WalletScreen(openFormKey = openFormKey)
            // Keyed on openFormKey: when a new key such as "deposit" arrives, WalletScreen
            // receives it in this composition and the effect then writes null, which causes one
            // more recomposition with a null key. The effect relaunches for null and writes null
            // again, which changes nothing.
            LaunchedEffect(openFormKey) { pendingWalletForm.value = null }
        }
        4 -> ChatScreen()
        else -> Unit
    }
}

/**
 * Turns the shared navigation state into the plain callbacks DashboardHomeTab takes. Each callback
 * is remembered, so the home tab gets the same lambda instances across recompositions. Callbacks
 * that reach goToTab are keyed on pagerState and coroutineScope; the others capture only
 * remembered state objects and are remembered without keys.
 */
@Composable
private fun DashboardScreenBody(
    uiState: DashboardUiState,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    pendingProjectId: MutableState<Int?>,
    pendingWalletForm: MutableState<String?>
) {
    // Used by the hero card and quick-action buttons; index is a tab number and may be 2 for
    // invoices.
    val onTabChange = remember(pagerState, coroutineScope) {
        { index: Int ->
            onTabSelected(
                pagerState,
                coroutineScope,
                showNotifications,
                showUpdates,
                showProjects,
                showProfile,
                showMyProducts,
                showProposals,
                showMoreSheet,
                pendingInvoiceId,
                selectedTab,
                index
            )
        }
    }
    val onOpenNotifications = remember { { openNotifications(showNotifications) } }
    val onOpenProjects = remember { { openProjects(pendingProjectId, showProjects) } }
    val onOpenUpdates = remember { { openUpdates(showUpdates) } }
    // Besides the tab state, this also receives pendingWalletForm. The value recorded there is
    // what WalletScreen later reads as openFormKey.
    val onOpenWalletForm = remember(pagerState, coroutineScope) {
        { value: String ->
            onWalletFormSelected(
                pendingWalletForm,
                pagerState,
                coroutineScope,
                showNotifications,
                showUpdates,
                showProjects,
                showProfile,
                showMyProducts,
                showProposals,
                showMoreSheet,
                pendingInvoiceId,
                selectedTab,
                value
            )
        }
    }
    val onOpenProfile = remember { { openProfile(showProfile) } }
    val onOpenMyProducts = remember { { openMyProducts(showMyProducts) } }
    val onOpenProposals = remember { { openProposals(showProposals) } }
    // Opening an invoice goes through onInvoiceSelected rather than onTabSelected/goToTab, so it
    // can set the invoice after the tab change even though it takes the same arguments.
    val onOpenInvoice = remember(pagerState, coroutineScope) {
        { index: Int ->
            onInvoiceSelected(
                pagerState,
                coroutineScope,
                showNotifications,
                showUpdates,
                showProjects,
                showProfile,
                showMyProducts,
                showProposals,
                showMoreSheet,
                pendingInvoiceId,
                selectedTab,
                index
            )
        }
    }
    // Opens the projects overlay on the given project without changing selectedTab, so closing it
    // returns to home.
    val onProjectSelected = remember { { id: Int -> projectSelected(pendingProjectId, showProjects, id) } }
    DashboardHomeTab(
        uiState = uiState,
        onNavigateTab = onTabChange,
        onBellClick = onOpenNotifications,
        onViewAllProjects = onOpenProjects,
        onShowUpdates = onOpenUpdates,
        onProfileClick = onOpenProfile,
        onShowMyProducts = onOpenMyProducts,
        onShowProposals = onOpenProposals,
        onNavigateWallet = onOpenWalletForm,
        onOpenInvoiceItem = onOpenInvoice,
        onOpenProjectItem = onProjectSelected
    )
}

/**
 * Forwards unchanged to goToTab; the index is used as given, with no check that it lies in 0 to 4.
 */
private fun onTabSelected(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    index: Int
) {
    goToTab(
        pagerState,
        coroutineScope,
        showNotifications,
        showUpdates,
        showProjects,
        showProfile,
        showMyProducts,
        showProposals,
        showMoreSheet,
        pendingInvoiceId,
        selectedTab,
        index
    )
}

/**
 * Opening only sets the flag; which overlay shows, if several are set, is decided by the order in
 * lornetraDashboardContent.
 */
private fun openNotifications(showNotifications: MutableState<Boolean>) {
    setShowNotifications(showNotifications, true)
}

/**
 * Resets the pending project and then shows the projects; the order means the projects are
 * never shown with a stale id.
 */
private fun openProjects(
    pendingProjectId: MutableState<Int?>,
    showProjects: MutableState<Boolean>
) {
    // The pending project id is cleared before the projects are shown, so an id left by an earlier
    // projectSelected call does not carry into this opening.
    setPendingProjectId(pendingProjectId, null)
    setShowProjects(showProjects, true)
}

private fun openUpdates(showUpdates: MutableState<Boolean>) {
    setShowUpdates(showUpdates, true)
}

/**
 * Back handlers for the overlays; each clears one flag, and any other flag still true then takes
 * over according to the body's order.
 */
private fun hideNotifications(showNotifications: MutableState<Boolean>) {
    setShowNotifications(showNotifications, false)
}

private fun hideUpdates(showUpdates: MutableState<Boolean>) {
    setShowUpdates(showUpdates, false)
}

private fun hideProjects(showProjects: MutableState<Boolean>) {
    setShowProjects(showProjects, false)
}

private fun hideProfile(showProfile: MutableState<Boolean>) {
    setShowProfile(showProfile, false)
}

private fun hideMyProducts(showMyProducts: MutableState<Boolean>) {
    setShowMyProducts(showMyProducts, false)
}

private fun hideProposals(showProposals: MutableState<Boolean>) {
    setShowProposals(showProposals, false)
}

// Remembers the chosen wallet form and switches to the wallet tab.
private fun onWalletFormSelected(
    pendingWalletForm: MutableState<String?>,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    form: String,
) {
    // goToTab does not receive pendingWalletForm, so the key is written here. Both writes land
    // before the next composition, where page 2 (tab 3) reads it. Example: Add Payment passes
    // "deposit".
    pendingWalletForm.value = form
    goToTab(
        pagerState, coroutineScope, showNotifications, showUpdates, showProjects, showProfile,
        showMyProducts, showProposals, showMoreSheet, pendingInvoiceId, selectedTab, 3,
    )
}

/**
 * These write their flags directly instead of through the set helpers; the effect is the same.
 */
private fun openProfile(showProfile: MutableState<Boolean>) {
    showProfile.value = true
}

private fun openMyProducts(showMyProducts: MutableState<Boolean>) {
    showMyProducts.value = true
}

private fun openProposals(showProposals: MutableState<Boolean>) {
    showProposals.value = true
}

// Switches to the invoices tab first, then sets the invoice to open there.
private fun onInvoiceSelected(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    id: Int,
) {
    goToTab(
        pagerState, coroutineScope, showNotifications, showUpdates, showProjects, showProfile,
        showMyProducts, showProposals, showMoreSheet, pendingInvoiceId, selectedTab, 2,
    )
    // Becomes InvoicesScreen's initialInvoiceId at the next composition where tab 2 is selected,
    // nothing is loading, no error is set and no overlay flag is true.
    pendingInvoiceId.value = id
}

private fun projectSelected(
    pendingProjectId: MutableState<Int?>,
    showProjects: MutableState<Boolean>,
    id: Int,
) {
    // Both values are read in the same composition, so ProjectsScreen starts with this id and
    // never sees the flag without it.
    pendingProjectId.value = id
    showProjects.value = true
}

/**
 * Used by both the sheet's dismiss request and its entries; it sets false rather than toggling, so
 * a repeated call leaves the sheet closed.
 */
private fun onMoreSheetDismissed(showMoreSheet: MutableState<Boolean>) {
    showMoreSheet.value = false
}

/**
 * Lists storeMenuOptions as full-width tappable rows: a leading icon, the label filling the middle
 * and a trailing chevron. Both icons have no content description, so accessibility reads only the
 * label.
 */
@Composable
private fun StoreMenuSheetContent(context: Context, onDismiss: () -> Unit) {
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp).padding(bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        storeMenuOptions.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The sheet is closed first, then the url goes to the system as
                        // ACTION_VIEW, which picks an app such as a browser to show it.
                        onDismiss()
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
                    }
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(item.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = LornetraOrangeDark)
                // weight(1f) gives the label all remaining width, which pushes the chevron to the
                // end of the row.
                Text(
                    item.label,
                    modifier = Modifier.weight(1f).padding(start = 16.dp),
                    color = LornetraDark,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
                Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = LornetraGrayMid)
            }
        }
    }
}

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
    // A missing summary falls back to a default-constructed one, so the cards below never check
    // for null. For example, a null wallet shows WalletSummary's default available and spendable
    // values.
    val walletData   = uiState.wallet   ?: WalletSummary()
    val ordersData   = uiState.orders   ?: OrdersSummary()
    val projectsData = uiState.projects ?: ProjectsSummary()
    val invoicesData = uiState.invoices ?: InvoicesSummary()

    // Falls back from full_name to username, then to an empty string when there is no user.
    val name     = uiState.user?.full_name ?: uiState.user?.username ?: ""
    // Initials are the uppercased first letters of the first two words. The name is split on
    // single spaces and empty pieces are dropped, so "ada  king lovelace" gives "AK", "cher" gives
    // "C" and an empty name gives an empty string.
    val initials = name.trim().split(" ").filter { it.isNotBlank() }.take(2)
                      .joinToString("") { it.first().uppercase() }
    // The user's avatar, prefixed with the media host path.
    val pictureUrl = uiState.user?.profile_picture
        ?.takeIf { it.isNotBlank() }
        ?.let { RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it") }
    // True in Android Studio previews. The remember below has no key because inspection mode is
    // fixed for a given composition; every card then receives the null haze state.
    val isPreview = LocalInspectionMode.current
    // No haze state in the preview.
    val hazeState = remember { if (!isPreview) HazeState() else null }

    // Layered Box: the gradient backdrop is drawn first and registered as the haze source, and the
    // scrolling column is drawn over it. The cards are handed that same hazeState.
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
                // Empty fixed-height columns serve as vertical spacers throughout this column.
                Column(Modifier.height(6.dp)) {}

                HomeGreeting(name, initials, pictureUrl, onBellClick, onProfileClick)

                // ── Wallet hero ──────────────────────────────────────────────
                BalanceHeroCard(
                    title = "Wallet Balance",
                    amount = formatCurrency(walletData.available),
                    subtitle = "Spendable ${formatCurrency(walletData.spendable)}",
                    action1 = Icons.Filled.ShoppingBag to "My Orders",
                    onAction1 = { onNavigateTab(1) },
                    action2 = Icons.Filled.ReceiptLong to "Invoices",
                    onAction2 = { onNavigateTab(2) },
                    hazeState = hazeState,
                    isGlass = true,
                    avatarContent = {
                        // Falls back to the brand-gradient initials tile
                        // when there's no picture or while it loads.
                        if (pictureUrl != null) {
                            // SubcomposeAsyncImage lets the content lambda switch on
                            // painter.state. Any state other than Success, whether loading, error
                            // or empty, shows the initials tile, so a failed load looks the same
                            // as no picture.
                            SubcomposeAsyncImage(
                                model = pictureUrl,
                                contentDescription = "Profile",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .size(64.dp)
                                    .clip(CircleShape)
                                    .clickable(onClick = onProfileClick),
                            ) {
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
                            // Without a picture the tile itself takes the profile click; with a
                            // picture, the image's modifier carries it.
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
                    Column(Modifier.height(14.dp)) {}
                    // The title is the outstanding amount formatted in PKR with a minus in front.
                    // Subtitle example: outstanding_count 3 and overdue_count 1 give "3
                    // outstanding invoices • 1 overdue"; a count of 1 with none overdue gives "1
                    // outstanding invoice".
                    InfoBanner(
                        icon = Icons.Filled.ReceiptLong,
                        title = "-${formatCurrency(invoicesData.outstanding_amount, "PKR")}",
                        subtitle = buildString {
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
                    QuickAction("invoices",    "Invoices",   Icons.Filled.ReceiptLong,           { onNavigateTab(2) }),
                    QuickAction("wallet",      "Wallet",     Icons.Filled.AccountBalanceWallet,  { onNavigateTab(3) }),
                    QuickAction("support",     "Support Chat", Icons.Filled.Headset, { onNavigateTab(4) }),
                    QuickAction("notifications", "Notifications", Icons.Filled.Notifications, onBellClick),
                )
                // Each default key matches a key in quickActions, so renaming a key means changing
                // it in both lists. Tab indices 1 (orders), 2 (invoices), 3 (wallet) and 4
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
                    recentOrdersContent(ordersData)
                }

                Column(Modifier.height(16.dp)) {}

                // ── Recent Invoices ──────────────────────────────────────────
                SectionCard(
                    title = "Recent Invoices",
                    hazeState = hazeState,
                ) {
                    // Tapping an invoice row passes its id to onOpenInvoiceItem, which
                    // DashboardScreenBody routes through onInvoiceSelected to the invoices view.
                    recentInvoicesContent(
                        invoices = invoicesData,
                        onOpenInvoiceItem = onOpenInvoiceItem,
                    )
                }

                // ── My Projects ──────────────────────────────────────────────
                if (projectsData.recent.isNotEmpty()) {
                    // The spacer is inside the check, so when there are no recent projects neither
                    // a gap nor the card appears; orders and invoices instead show an empty-state
                    // line.
                    Column(Modifier.height(16.dp)) {}
                    SectionCard(
                        title = "My Projects",
                        actionLabel = "View All",
                        onAction = onViewAllProjects,
                        hazeState = hazeState,
                    ) {
                        recentProjectsContent(
                            projects = projectsData,
                            onOpenProjectItem = onOpenProjectItem,
                        )
                    }
                }

                Column(Modifier.height(16.dp)) {}
            } // end scroll column
        } // end Column
    } // end Box
}

/**
 * Wraps GreetingHeader and substitutes "U" when the initials are blank, for example when the user
 * has no name; the hero card's tile gets the initials unchanged.
 */
@Composable
private fun HomeGreeting(
    name: String,
    initials: String,
    pictureUrl: String?,
    onBellClick: () -> Unit,
    onProfileClick: () -> Unit,
) {
    GreetingHeader(
        name = name,
        initials = initials.ifBlank { "U" },
        pictureUrl = pictureUrl,
        onBellClick = onBellClick,
        onProfileClick = onProfileClick,
    )
}

// Section card bodies shown on the home tab.
@Composable
private fun ColumnScope.recentOrdersContent(orders: OrdersSummary) {
    // An empty list shows an empty-state line instead of an empty card body.
    if (orders.recent.isEmpty()) {
        EmptyStateText("No orders yet.")
    } else {
        orders.recent.forEach { order ->
            val icon = if (order.type == "gig") Icons.Filled.Work else Icons.Filled.ShoppingBag
            // Rows follow list order and have no click action; gig orders get the work icon, all
            // others the bag. Subtitle example: a subtitle of "Logo design" gives "Logo design • "
            // followed by the formatted created_at, while a null subtitle leaves only the date.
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
        // Each invoice row shows "#" plus its number, the amount in its own currency and, beneath
        // it, pkrEquivalentText built from the amount, currency and exchange rate. The trailing
        // colour follows the invoice status.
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
    // Called only when recent is non-empty, so there is no empty-state branch here. Subtitle
    // example: 3 of 5 milestones at 60 percent reads "3/5 milestones • 60%". A null name shows
    // "Project", and only the status "active" gets the success colour.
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

/**
 * Design-time preview: DashboardPreviewContent.sampleDashboard drawn inside LornetraAppTheme.
 */
@Preview
@Composable
private fun DashboardScreenPreview() {
    LornetraAppTheme(content = DashboardPreviewContent.sampleDashboard)
}

@Preview
@Composable
private fun DashboardScreenLoadingPreview() {
    // Same theme wrapper as the preview above, with loadingDashboard as the content.
    LornetraAppTheme(content = DashboardPreviewContent.loadingDashboard)
}
