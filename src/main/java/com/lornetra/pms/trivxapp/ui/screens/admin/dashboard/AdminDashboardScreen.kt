/*
 * Builds the admin dashboard screen in Compose: AdminDashboardScreen collects the view model's UI
 * state, hands it on with logout and refresh callbacks, and calls onLoggedOut once that state
 * reports a logout. AdminDashboardScreenContent owns the selected tab index and one boolean flag
 * per overlay screen, all held with remember. It passes those same MutableState objects to the
 * bottom bar, the back handler and the body, so any of them can read or flip a flag. Tab changes
 * go through goToTab, which clears every overlay flag before moving the pager, and openPostUpdate
 * clears them the same way before opening the updates overlay in form mode. The home tab turns the
 * summaries in the UI state into cards, using a default model instance whenever a summary is null.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.activity.compose.BackHandler
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PeopleAlt
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.lornetra.pms.trivxapp.ui.theme.AdminChatBadgePoller
import com.lornetra.pms.trivxapp.ui.theme.NewMessageAlerts
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.ui.theme.adminChatTotal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Task
import androidx.compose.material.icons.filled.TrendingDown
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.ui.platform.LocalInspectionMode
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
import androidx.compose.foundation.layout.ColumnScope
import com.lornetra.pms.trivxapp.data.model.AdminDashboardTransactionPreview
import com.lornetra.pms.trivxapp.ui.theme.GreetingHeader
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.walletAmountPrefix
import com.lornetra.pms.trivxapp.util.walletDirectionColor
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess

/**
 * Entries are drawn left to right in this order, so MoreAction sits third of five. That places its
 * spacer in the middle of the evenly spaced row, under the raised button. Each Tab's third
 * argument is the tab index that goToTab receives on click.
 */
private val bottomNavEntries: List<BottomNavEntry> = listOf(
    BottomNavEntry.Tab("Home", Icons.Default.Home, 0),
    BottomNavEntry.Tab("Directory", Icons.Default.PeopleAlt, 1),
    BottomNavEntry.MoreAction,
    BottomNavEntry.Tab("Projects", Icons.Default.Work, 2),
    BottomNavEntry.Tab("Chat", Icons.Default.Chat, 3),
)

/**
 * Maps pager page to tab index. Page and tab index are the same here (page 2 is tab 2), but code
 * that converts between them still goes through indexOf and get on this list. Every Tab
 * contentIndex in bottomNavEntries must appear here, or clicking that tab scrolls nowhere.
 */
internal val swipeableTabIndices = listOf(0, 1, 2, 3)

@Composable
fun AdminDashboardScreen(
    onLoggedOut: () -> Unit,
    onImpersonated: (role: String) -> Unit = {},
    viewModel: AdminDashboardViewModel = viewModel(),
) {
    // Re-reads on each emission of the view model's state flow, which recomposes everything below.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on the flag, so the effect restarts only when loggedOut changes value; a state that
    // stays true does not call onLoggedOut a second time.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) onLoggedOut()
    }

    // Passes method references, so the content composable needs no view model and can be driven by
    // a hand-built state.
    AdminDashboardScreenContent(
        uiState = uiState,
        onLogoutClick = viewModel::logout,
        onImpersonated = onImpersonated,
        onRefresh = viewModel::refresh,
        onAutoRefresh = viewModel::autoRefresh,
    )
}

@Composable
fun AdminDashboardScreenContent(
    uiState: AdminDashboardUiState,
    onLogoutClick: () -> Unit,
    onImpersonated: (String) -> Unit = { _ -> },
    onRefresh: () -> Unit = {},
    onAutoRefresh: () -> Unit = {}
) {
    // Plain remember, not a saveable variant, so the tab and all flags below start fresh whenever
    // this composition is rebuilt from scratch.
    val selectedTab = remember { mutableIntStateOf(0) }
    // One flag per overlay. The nav bar, back handler and body all share these same instances, and
    // the overlay flags are meant to be cleared together through resetOverlays.
    val showNotifications = remember { mutableStateOf(false) }
    val showProfile = remember { mutableStateOf(false) }
    val showLeaves = remember { mutableStateOf(false) }
    val showWalletRequests = remember { mutableStateOf(false) }
    val showTransactions = remember { mutableStateOf(false) }
    val showTasks = remember { mutableStateOf(false) }
    val showInvoices = remember { mutableStateOf(false) }
    val showUpdates = remember { mutableStateOf(false) }
    val showPerformance = remember { mutableStateOf(false) }
    val showAddEmployee = remember { mutableStateOf(false) }
    val showAddClient = remember { mutableStateOf(false) }
    val showAssignTask = remember { mutableStateOf(false) }
    // Kept apart from the overlay flags: it is not part of anyOverlayShown and resetOverlays does
    // not touch it.
    val showMoreSheet = remember { mutableStateOf(false) }
    // Modifier for showUpdates. When set, the updates overlay is expected to open on its posting
    // form; openPostUpdate turns it on and resetOverlays turns it off.
    val updatesStartWithForm = remember { mutableStateOf(false) }

    // Chat badge polling and new-message alerts for Admin
    AdminChatBadgePoller()
    NewMessageAlerts { 0 }

    // indexOf returns -1 for a tab missing from swipeableTabIndices; coerceAtLeast(0) then falls
    // back to page 0. With the starting tab 0, the page is 0. rememberPagerState reads this value
    // only when it first creates its state.
    val initialPage = swipeableTabIndices.indexOf(selectedTab.intValue).coerceAtLeast(0)
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { swipeableTabIndices.size }
    )
    // Scope tied to this composition. goToTab and the back handler launch page animations in it,
    // because animateScrollToPage suspends.
    val coroutineScope = rememberCoroutineScope()

    // Sync pagerState → selectedTab
    LaunchedEffect(pagerState.currentPage) {
        // Keeps the tab index in step with swipes. For example, swiping to page 3 sets selectedTab
        // to swipeableTabIndices[3], which is 3. It also runs after programmatic scrolls,
        // repeating the value goToTab already set.
        selectedTab.intValue = swipeableTabIndices[pagerState.currentPage]
    }

    // Whether any overlay screen is shown
    val anyOverlayShown = showNotifications.value || showProfile.value || showLeaves.value ||
            showWalletRequests.value || showTransactions.value || showTasks.value ||
            showInvoices.value || showUpdates.value || showPerformance.value ||
            showAddEmployee.value || showAddClient.value || showAssignTask.value

    // anyOverlayShown is recomputed on every recomposition from the twelve overlay flags, leaving
    // out showMoreSheet and updatesStartWithForm. Both the back handler and the nav bar rely on
    // it. AdminBottomNavBar takes its flags positionally, so the argument order must match its
    // parameter list exactly.
    Scaffold(
        bottomBar = {
            // PopBack dismisses the overlay screens
            OverlayPopBackHandler(
                pagerState = if (!anyOverlayShown) pagerState else null,
                coroutineScope = coroutineScope,
                selectedTab = selectedTab
            ) {
                // The dismiss lambda clears all twelve overlay flags, plus the form flag and the
                // more sheet, so one back press closes whatever is open.
                showNotifications.value = false
                showProfile.value = false
                showLeaves.value = false
                showWalletRequests.value = false
                showTransactions.value = false
                showTasks.value = false
                showInvoices.value = false
                showUpdates.value = false
                showPerformance.value = false
                showAddEmployee.value = false
                showAddClient.value = false
                showAssignTask.value = false
                updatesStartWithForm.value = false
                showMoreSheet.value = false
            }
            AdminBottomNavBar(
                anyOverlayShown, pagerState, coroutineScope, selectedTab, showNotifications, showProfile, showLeaves,
                showWalletRequests, showTransactions, showTasks, showInvoices, showUpdates, showPerformance,
                showAddEmployee, showAddClient, showAssignTask, updatesStartWithForm, showMoreSheet
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        AdminDashboardScreenBody(
            padding = paddingValues,
            uiState = uiState,
            pagerState = pagerState,
            showNotifications = showNotifications,
            showProfile = showProfile,
            showLeaves = showLeaves,
            showWalletRequests = showWalletRequests,
            showTransactions = showTransactions,
            showTasks = showTasks,
            showInvoices = showInvoices,
            showUpdates = showUpdates,
            updatesStartWithForm = updatesStartWithForm,
            showPerformance = showPerformance,
            showAddEmployee = showAddEmployee,
            showAddClient = showAddClient,
            showAssignTask = showAssignTask,
            onAutoRefresh = onAutoRefresh,
            onRefresh = onRefresh,
            onImpersonated = onImpersonated,
            onLogoutClick = onLogoutClick,
            coroutineScope = coroutineScope,
            selectedTab = selectedTab,
            showMoreSheet = showMoreSheet
        )
    }
}

/**
 * Back closes the open overlay ([pagerState] is null while one shows); with none open it returns
 * from another tab to Home, and on Home it is left to the system.
 */
@Composable
private fun OverlayPopBackHandler(
    pagerState: PagerState?,
    coroutineScope: CoroutineScope,
    selectedTab: MutableIntState,
    onDismiss: () -> Unit,
) {
    // Enabled while an overlay is open (signalled by a null pagerState) or while the pager is off
    // page 0. On Home with nothing open it is disabled, and the press passes to the next handler
    // or the system.
    BackHandler(enabled = pagerState == null || pagerState.currentPage != 0) {
        // Overlay first: if one is open, back only dismisses it and leaves the pager where it is.
        if (pagerState == null) onDismiss() else {
            // The tab index is set right away so the bar highlights Home before the animation
            // finishes. The pager sync effect then writes the same value once the page settles.
            selectedTab.intValue = swipeableTabIndices[0]
            coroutineScope.launch { pagerState.animateScrollToPage(0) }
        }
    }
}

/**
 * Thin accessors over the shared state, so callers in this file read and write the tab index
 * through one place.
 */
private fun selectedTabIndex(selectedTab: MutableIntState): Int = selectedTab.intValue

private fun setSelectedTabIndex(selectedTab: MutableIntState, index: Int) {
    selectedTab.intValue = index
}

/**
 * Each setter below writes one overlay flag. The internal ones are visible to other files in this
 * module; the private ones are not.
 */
private fun setNotificationsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setProfileShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setLeavesShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setWalletRequestsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setTransactionsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setTasksShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setInvoicesShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setUpdatesShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setPerformanceShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setAddEmployeeShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setAddClientShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setAssignTaskShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setUpdatesStartWithFormShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Clears the twelve overlay flags and the form flag. It leaves selectedTab and showMoreSheet
 * unchanged, which is why callers move the tab separately.
 */
private fun resetOverlays(
    showNotifications: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
) {
    setNotificationsShown(showNotifications, false)
    setProfileShown(showProfile, false)
    setLeavesShown(showLeaves, false)
    setWalletRequestsShown(showWalletRequests, false)
    setTransactionsShown(showTransactions, false)
    setTasksShown(showTasks, false)
    setInvoicesShown(showInvoices, false)
    setUpdatesShown(showUpdates, false)
    setPerformanceShown(showPerformance, false)
    setAddEmployeeShown(showAddEmployee, false)
    setAddClientShown(showAddClient, false)
    setAssignTaskShown(showAssignTask, false)
    setUpdatesStartWithFormShown(updatesStartWithForm, false)
}

/**
 * Switches to a tab with every overlay closed. Order matters: overlays are cleared first, then the
 * tab index is written, then the pager scrolls.
 */
internal fun goToTab(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
    selectedTab: MutableIntState,
    index: Int,
) {
    resetOverlays(
        showNotifications = showNotifications,
        showProfile = showProfile,
        showLeaves = showLeaves,
        showWalletRequests = showWalletRequests,
        showTransactions = showTransactions,
        showTasks = showTasks,
        showInvoices = showInvoices,
        showUpdates = showUpdates,
        showPerformance = showPerformance,
        showAddEmployee = showAddEmployee,
        showAddClient = showAddClient,
        showAssignTask = showAssignTask,
        updatesStartWithForm = updatesStartWithForm
    )
    // Written before the scroll check, so the highlighted tab changes even when the pager does not
    // move.
    setSelectedTabIndex(selectedTab, index)
    // Example: index 2 gives pageIdx 2. If the pager is already on page 2, nothing is launched. An
    // index missing from swipeableTabIndices gives -1, which also skips the scroll.
    val pageIdx = swipeableTabIndices.indexOf(index)
    if (pageIdx >= 0 && pageIdx != pagerState.currentPage) {
        coroutineScope.launch { pagerState.animateScrollToPage(pageIdx) }
    }
}

/**
 * Opens the updates overlay directly on its posting form. All other overlays are cleared first, so
 * only this one remains shown.
 */
internal fun openPostUpdate(
    showNotifications: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
) {
    resetOverlays(
        showNotifications = showNotifications,
        showProfile = showProfile,
        showLeaves = showLeaves,
        showWalletRequests = showWalletRequests,
        showTransactions = showTransactions,
        showTasks = showTasks,
        showInvoices = showInvoices,
        showUpdates = showUpdates,
        showPerformance = showPerformance,
        showAddEmployee = showAddEmployee,
        showAddClient = showAddClient,
        showAssignTask = showAssignTask,
        updatesStartWithForm = updatesStartWithForm
    )
    // Sets the form flag alongside showUpdates. A plain setUpdatesShown call elsewhere leaves the
    // flag false, so the overlay opens without the form.
    setUpdatesStartWithFormShown(updatesStartWithForm, true)
    setUpdatesShown(showUpdates, true)
}

// Admin bottom navigation bar: a floating row of tabs with a raised
// "More" button centered above it.
@Composable
private fun AdminBottomNavBar(
    anyOverlayShown: Boolean,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    selectedTab: MutableIntState,
    showNotifications: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>
) {
    // The outer box stacks two children: the pill row, and the circular button aligned to the top
    // center and drawn after it, so the button sits on top.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 22.dp, top = 6.dp, end = 22.dp, bottom = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // ── Floating pill ────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(30.dp),
                    ambientColor = Color.Black.copy(alpha = 0.20f))
                .clip(RoundedCornerShape(30.dp))
                .background(lornetraSurface.copy(alpha = 0.92f))
                .border(1.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(30.dp))
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Walks the five entries in list order. Tabs become clickable columns, and the
            // MoreAction slot becomes an empty gap.
            bottomNavEntries.forEach { entry ->
                when (entry) {
                    is BottomNavEntry.Tab -> {
                        // No tab is highlighted while an overlay is open, even though selectedTab
                        // still holds the last tab.
                        val isSelected = selectedTabIndex(selectedTab) == entry.contentIndex && !anyOverlayShown
                        // The one computed colour tints both the icon and the label, so they
                        // always match.
                        val color = if (isSelected) lornetraOrange else lornetraGrayMid
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .clickable {
                                    // Routes through goToTab, so tapping a tab also closes any
                                    // open overlay, including the one above the current tab.
                                    entry.onClick(pagerState, coroutineScope, showNotifications, showProfile,
                                        showLeaves, showWalletRequests, showTransactions, showTasks,
                                        showInvoices, showUpdates, showPerformance, showAddEmployee,
                                        showAddClient, showAssignTask, updatesStartWithForm, selectedTab)
                                }
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The "Chat" tab wraps its icon in a badge
                            // showing the admin's chat total.
                            if (entry.label == "Chat") {
                                // The only tab wrapped this way is picked by matching its label
                                // text, so renaming the "Chat" label would drop the badge.
                                ChatBadge(adminChatTotal) { entry.TabIcon(color) }
                            } else {
                                // Draws the same icon that TabIcon produces, but without the badge
                                // wrapper.
                                Icon(
                                    imageVector        = entry.icon,
                                    contentDescription = entry.label,
                                    modifier           = Modifier.size(22.dp),
                                    tint               = color
                                )
                            }
                            // Bold text doubles as the selection cue besides the colour.
                            Text(
                                text       = entry.label,
                                color      = color,
                                fontSize   = 10.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                modifier   = Modifier.padding(top = 3.dp)
                            )
                        }
                    }
                    // The spacer is 54dp, the same as the raised button's size, so the gap and the
                    // button line up horizontally.
                    BottomNavEntry.MoreAction -> {
                        // Leaves room for the raised "More" button.
                        Spacer(Modifier.size(54.dp))
                    }
                }
            }
        }

        // Shifted up 10dp from the top of the padded box so it rises above the pill. Its size must
        // stay equal to the MoreAction spacer.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-10).dp)
                .size(54.dp)
                .shadow(6.dp, CircleShape)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(lornetraOrange, lornetraOrangeDark)))
                .clickable { showMoreSheet.open() },
            contentAlignment = Alignment.Center
        ) {
            // White plus icon on the gradient circle. The text "More" serves only as its
            // accessibility description.
            Icon(Icons.Filled.Add, contentDescription = "More",
                modifier = Modifier.size(24.dp),
                tint = Color.White)
        }
    }
}

// Click handler for a bottom navigation tab, the composable that draws a tab's
// icon, and the handler that opens the more sheet.

// Switches the pager to this tab's content page.
private fun BottomNavEntry.Tab.onClick(
    pagerState: PagerState,
    scope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
    selectedTab: MutableIntState,
) =
  goToTab(
    pagerState,
    scope,
    showNotifications,
    showProfile,
    showLeaves,
    showWalletRequests,
    showTransactions,
    showTasks,
    showInvoices,
    showUpdates,
    showPerformance,
    showAddEmployee,
    showAddClient,
    showAssignTask,
    updatesStartWithForm,
    selectedTab,
    contentIndex,
  )

/**
 * Used only inside the chat badge, and kept the same size and tint as the plain icons so all tabs
 * look alike.
 */
@Composable
private fun BottomNavEntry.Tab.TabIcon(color: Color) =
  Icon(imageVector = icon, contentDescription = label, modifier = Modifier.size(22.dp), tint = color)

// Shows the more sheet.
private fun MutableState<Boolean>.open() {
  // Extension on any Boolean state, used here only for the more sheet flag.
  value = true
}

// Lays out the admin home tab: balance, stat tiles, quick actions,
// task overview and the recent sections.
@Composable
internal fun AdminHomeTab(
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
    // Each null summary is replaced by the model's no-argument instance, so the cards below always
    // have values to show while data is missing.
    val finance = uiState.finance ?: AdminFinanceSummary()
    val directory = uiState.directory ?: AdminDirectorySummary()
    val taskCounts = uiState.taskCounts ?: AdminTaskCounts()
    val invoiceSummary = uiState.invoiceSummary ?: AdminInvoiceSummary()
    val performanceHighlight = uiState.performanceHighlight ?: AdminPerformanceHighlight()
    // full_name is used whenever it is non-null, even if blank. Otherwise username is used, and
    // when there is no user at all the name is empty.
    val accountDisplayName = uiState.user?.full_name ?: uiState.user?.username.orEmpty()
    // Takes the first letter of the first two words. For example, " alpha  beta gamma" trims,
    // splits on single spaces, drops the empty piece and keeps "alpha" and "beta", giving "AB". An
    // empty name gives "", which the greeting header replaces.
    val adminInitials = accountDisplayName.trim()
        .split(" ")
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString(separator = "") { it.take(1).uppercase() }
    // A null or blank file name yields a null URL. Otherwise the name is appended to a fixed media
    // path and resolved by RetrofitClient.mediaUrl.
    val accountPictureUrl = uiState.user?.profile_picture
        ?.takeIf { it.isNotBlank() }
        ?.let { RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it") }
    // True when rendered by tooling such as a preview, not on a device.
    val isPreview = LocalInspectionMode.current
    // No haze effect in previews
    val hazeState = remember { if (!isPreview) HazeState() else null }
    // The gradient backdrop and the scrolling content are siblings, so the content is drawn over
    // the backdrop.
    Box(modifier = Modifier.fillMaxSize()) {
    // The backdrop is registered as the haze source only when a HazeState exists. The cards
    // receive the same state through their hazeState argument.
    Box(modifier = Modifier.fillMaxSize().background(Brush.linearGradient(lornetraBackdropColors)).then(if (hazeState != null) Modifier.hazeSource(hazeState) else Modifier))
    Column(modifier = Modifier.fillMaxSize()) {
        // Vertical scroll is applied before padding, so the padding scrolls with the content.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 16.dp)) {
            // Empty columns with a fixed height act as vertical gaps between sections throughout
            // this tab.
            Column(modifier = Modifier.height(6.dp)) {}

            // Both trend actions open the transactions overlay. The amounts come from the daily
            // income and expense figures, each formatted with formatCurrency.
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
                    greetingHeaderContent(
                        name = accountDisplayName,
                        initials = adminInitials,
                        pictureUrl = accountPictureUrl,
                        onBellClick = onBellClick,
                        onProfileClick = onProfileClick,
                    )
                },
            )

            Column(modifier = Modifier.height(18.dp)) {}
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile has weight 1f, so the three tiles split the row width equally
                // regardless of number length.
                StatTile(value = directory.employee_count.toString(), label = "Employees", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = directory.client_count.toString(), label = "Clients", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = directory.active_project_count.toString(), label = "Active Projects", modifier = Modifier.weight(1f), hazeState = hazeState)
            }

            Column(modifier = Modifier.height(20.dp)) {}
            // Rebuilt on each recomposition. The string ids are what defaultIds refers to, so an
            // id must not change without updating that list. The last three tab shortcuts call
            // onNavigateTab with indices 1, 2 and 3.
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
                QuickAction("directory", "Directory", Icons.Filled.PeopleAlt, { navigateToTab1(onNavigateTab) }),
                QuickAction("projects", "Projects", Icons.Filled.Work, { navigateToTab2(onNavigateTab) }),
                QuickAction("chat", "Chat", Icons.Filled.Chat, { navigateToTab3(onNavigateTab) }),
                QuickAction("notifications", "Notifications", Icons.Filled.Notifications, onBellClick),
            )
            // Every id listed in defaultIds also appears in adminQuickActions above.
            QuickActionsSection(
                role = "admin",
                allActions = adminQuickActions,
                defaultIds = listOf("post_update", "invoices", "wallet_requests", "add_staff", "transactions"),
            )

            Column(modifier = Modifier.height(20.dp)) {}
            Text("Tasks Overview", color = lornetraDark, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 10.dp))
            // The whole row is a single click target that opens the tasks overlay, so the tiles
            // themselves need no handlers.
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onShowTasks),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The pending count is shown under the label "New", and under_review under
                // "Review".
                StatTile(value = taskCounts.pending.toString(), label = "New", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = taskCounts.in_progress.toString(), label = "In Progress", modifier = Modifier.weight(1f), hazeState = hazeState)
                StatTile(value = taskCounts.under_review.toString(), label = "Review", modifier = Modifier.weight(1f), hazeState = hazeState)
            }

            Column(modifier = Modifier.height(20.dp)) {}
            // Every section card's "View All" opens the matching overlay through the same callback
            // its quick action uses.
            SectionCard(title = "Recent Transactions", actionLabel = "View All", onAction = onShowTransactions, hazeState = hazeState) {
                recentTransactionsSection(uiState)
            }

            Column(modifier = Modifier.height(14.dp)) {}
            SectionCard(title = "Invoices", actionLabel = "View All", onAction = onShowInvoices, hazeState = hazeState) {
                InvoiceSummaryContent(invoiceSummary)
            }

            Column(modifier = Modifier.height(14.dp)) {}
            SectionCard(title = "Team Performance", actionLabel = "View All", onAction = onShowPerformance, hazeState = hazeState) {
                AdminHomeTabAttendanceSummary(performanceHighlight)
            }

            Column(modifier = Modifier.height(14.dp)) {}
            SectionCard(title = "Recent Updates", actionLabel = "View All", onAction = onShowUpdates, hazeState = hazeState) {
                AdminHomeTabRecentUpdates(uiState)
            }

            Column(modifier = Modifier.height(16.dp)) {}
        }
    }
    }
}

/**
 * Kept as a separate function so the header lambda passed to BalanceHeroCard stays short.
 */
@Composable
private fun greetingHeaderContent(
    name: String,
    initials: String,
    pictureUrl: String?,
    onBellClick: () -> Unit,
    onProfileClick: () -> Unit
) {
    GreetingHeader(
        name = name,
        // Falls back to "A" when no initials could be built
        initials = initials.ifBlank { "A" },
        pictureUrl = pictureUrl,
        onBellClick = onBellClick,
        onProfileClick = onProfileClick
    )
}

/**
 * Each helper fixes a tab index matching a contentIndex in bottomNavEntries: 1 for Directory, 2
 * for Projects and 3 for Chat.
 */
private fun navigateToTab1(onNavigateTab: (Int) -> Unit) { onNavigateTab(1) }

private fun navigateToTab2(onNavigateTab: (Int) -> Unit) { onNavigateTab(2) }

private fun navigateToTab3(onNavigateTab: (Int) -> Unit) { onNavigateTab(3) }

@Composable
private fun ColumnScope.recentTransactionsSection(
    uiState: AdminDashboardUiState
) {
    // An empty list shows a single placeholder line instead of an empty card.
    if (uiState.recentTransactions.isEmpty()) {
        Text(text = "No transactions yet.", color = LornetraGrayMid, fontSize = 12.sp)
    } else {
        // One row per preview with the label and date on the left and the signed amount on the
        // right.
        uiState.recentTransactions.forEach { row: AdminDashboardTransactionPreview ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = row.label ?: "Transaction",
                        color = LornetraDark,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = formatDate(row.transaction_date),
                        color = LornetraGrayMid,
                        fontSize = 11.sp
                    )
                }
                // Both the sign prefix and the colour are derived from the same direction value,
                // so they agree.
                Text(
                    text = walletAmountPrefix(row.direction) + formatCurrency(row.amount),
                    color = walletDirectionColor(row.direction),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

// Draws the invoice totals inside a section card: a row with the total invoice
// count on the left and the outstanding amount and count on the right.
@Composable
private fun InvoiceSummaryContent(invoiceSummary: AdminInvoiceSummary) {
    // SpaceBetween pushes the count to the left edge and the outstanding figures to the right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            Text(
                text = invoiceSummary.total_count.toString(),
                color = lornetraDark,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text("Total Invoices", color = lornetraGrayMid, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            // The outstanding amount is always drawn in the danger colour, whatever its value,
            // zero included.
            Text(
                text = formatCurrency(invoiceSummary.outstanding_amount),
                color = lornetraDanger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "${invoiceSummary.outstanding_count} outstanding",
                color = lornetraGrayMid,
                fontSize = 11.sp
            )
        }
    }
}

// Section card content: attendance summary row shown on the admin home tab.
@Composable
private fun ColumnScope.AdminHomeTabAttendanceSummary(performance: AdminPerformanceHighlight) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Formats to one decimal place with the format's default locale. For example, 82.36 shows
        // as "82.4%". Values of 75.0 or more use the success colour, so exactly 75.0 is green and
        // 74.9 is not.
        Text(
            text = "%.1f%%".format(performance.avg_attendance_percentage),
            color = if (performance.avg_attendance_percentage >= 75.0) lornetraSuccess else lornetraOrangeDark,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        )
        Column(modifier = Modifier.padding(start = 12.dp)) {
            Text("Average attendance", color = lornetraGrayMid, fontSize = 12.sp)
            // The employee count is printed as stored, with no singular form for one employee.
            Text(
                "${performance.employee_count} employees this month",
                color = lornetraGrayMid,
                fontSize = 11.sp
            )
        }
    }
}

@Composable
private fun ColumnScope.AdminHomeTabRecentUpdates(uiState: AdminDashboardUiState) {
    // Same empty handling as the transactions section: a placeholder line when there are no
    // updates.
    if (uiState.recentUpdates.isEmpty()) {
        Text("No updates posted yet.", color = lornetraGrayMid, fontSize = 12.sp)
    } else {
        uiState.recentUpdates.forEach { update ->
            Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                Text(
                    text = update.title ?: "Update",
                    color = lornetraDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    text = "${update.client_name ?: ""} • ${formatDate(update.update_date)}",
                    color = lornetraGrayMid,
                    fontSize = 11.sp
                )
            }
        }
    }
}
