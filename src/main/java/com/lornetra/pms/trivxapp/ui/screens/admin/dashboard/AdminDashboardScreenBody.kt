/*
 * Renders the admin dashboard's main area: a spinner while loading, an error message, one
 * full-screen admin sub-screen, or otherwise a swipeable tab pager whose first tab is the home
 * page. Which sub-screen shows is decided by Boolean MutableState flags owned by the caller.
 * Sub-screens close themselves by clearing their flag, and the home page and the "more" sheet open
 * them by setting one. The home page changes tabs by clearing every flag, storing the page in
 * selectedTab and animating the shared PagerState. The "more" sheet is composed after the main
 * content in the same Box, so it draws above whichever branch is showing.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.AssignmentInd
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Task
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lornetra.pms.trivxapp.ui.screens.admin.create.AdminAddClientScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.create.AdminAddEmployeeScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.invoices.AdminInvoicesScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.leaves.AdminLeavesScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.performance.AdminPerformanceScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.tasks.AdminTasksScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.transactions.AdminTransactionsScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.updates.AdminUpdatesScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.wallet.AdminWalletRequestsScreen
import com.lornetra.pms.trivxapp.ui.screens.notifications.NotificationsScreen
import com.lornetra.pms.trivxapp.ui.screens.profile.ProfileScreen
import com.lornetra.pms.trivxapp.ui.screens.tasks.assign.AssignTaskScreen
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.LaunchedEffect
import com.lornetra.pms.trivxapp.ui.screens.admin.chat.AdminChatHomeScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.directory.AdminDirectoryScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.projects.AdminProjectsScreen
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark

// Scaffold content: loading and error states, full-screen sub-screens, otherwise the tab pager,
// with the "more" bottom sheet drawn on top when open.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminDashboardScreenBody(
    uiState: AdminDashboardUiState,
    onRefresh: () -> Unit,
    pagerState: PagerState,
    onImpersonated: (role: String) -> Unit,
    onLogoutClick: () -> Unit,
    onAutoRefresh: () -> Unit,
    showNotifications: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
    selectedTab: MutableIntState,
    showMoreSheet: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    padding: PaddingValues
) {
    // The scaffold's inner padding is applied once here, so every branch below and the sheet
    // overlay share the same inset area.
    Box(
        modifier         = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        // Branches are checked top to bottom and only the first true one renders, so loading hides
        // an error and both hide any open sub-screen. If two flags are true at once, the earlier
        // one wins: with showNotifications and showProfile both set, only notifications shows
        // until it is closed, and then profile appears.
        when {
            // While isLoading is true the pager is not composed at all, so its pages, and the home
            // page's auto-refresh effect, are not running.
            uiState.isLoading -> {
                Box(
                    modifier         = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = lornetraOrange)
                }
            }

            // Only reached when not loading, so an error message shows only after loading has
            // finished.
            uiState.errorMessage != null -> {
                Box(
                    modifier         = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The branch condition has just checked that errorMessage is non-null, and the
                    // !! relies on that check.
                    Text(
                        text  = uiState.errorMessage!!,
                        color = lornetraDanger
                    )
                }
            }

            // ── Screen switching ───────────────────────────────────────
            showNotifications.value -> {
                // Each onBack is wrapped in remember so the same lambda instance is passed on
                // every recomposition. It captures the caller's MutableState, so writing false
                // here recomposes this body and moves the when to the next true flag or to the
                // pager.
                NotificationsScreen(
                    onBack = remember {
                        {
                            showNotifications.value = false }
                    }
                )
            }

            // Profile is the only sub-screen that also gets onLogoutClick, which is passed
            // straight through to the caller.
            showProfile.value -> {
                ProfileScreen(
                    onLogoutClick = onLogoutClick,
                    onBack   = remember { { showProfile.value = false } }
                )
            }

            // Leave requests can be opened from the "more" sheet and from the home page's flag
            // set, and closed here.
            showLeaves.value -> {
                AdminLeavesScreen(
                    onBack = remember {
                        { showLeaves.value = false }
                    }
                )
            }

            // Wallet requests close by clearing their own flag, and no other flag changes.
            showWalletRequests.value -> {
                AdminWalletRequestsScreen(
                    onBack = remember {
                        {
                            showWalletRequests.value = false }
                    }
                )
            }

            // Transactions are shown full screen instead of the pager until onBack clears the
            // flag.
            showTransactions.value -> {
                AdminTransactionsScreen(
                    onBack = remember { { showTransactions.value = false } }
                )
            }

            // Tasks open from the home page or from the "more" sheet, and close through this
            // onBack.
            showTasks.value -> {
                AdminTasksScreen(
                    onBack = remember {
                        { showTasks.value = false }
                    }
                )
            }

            // Invoices follow the same pattern: their flag is set to open and cleared here to
            // close.
            showInvoices.value -> {
                AdminInvoicesScreen(
                    onBack = remember {
                        { showInvoices.value = false }
                    }
                )
            }

            // startWithForm is read from updatesStartWithForm each recomposition, so the screen
            // opens on its form only when the post-update path has set that flag.
            showUpdates.value -> {
                AdminUpdatesScreen(
                    onBack             = remember {
                        {
                            // Going back clears both flags. If updatesStartWithForm stayed true, a
                            // later open from the "Updates" menu entry, which only sets
                            // showUpdates, would also start on the form.
                            showUpdates.value = false; updatesStartWithForm.value = false }
                    },
                    startWithForm = updatesStartWithForm.value,

                )
            }

            // Performance closes by clearing its flag, which returns to the pager or the next open
            // sub-screen.
            showPerformance.value -> {
                AdminPerformanceScreen(
                    onBack = remember {
                        { showPerformance.value = false }
                    }
                )
            }

            // The add-employee form replaces the whole area. Clearing the flag returns to the
            // pager, which keeps its page because pagerState is owned by the caller.
            showAddEmployee.value -> {
                AdminAddEmployeeScreen(
                    onBack = remember {
                        { showAddEmployee.value = false }
                    }
                )
            }

            // Add-client works the same way as add-employee, with its own flag.
            showAddClient.value -> {
                AdminAddClientScreen(
                    onBack = remember {
                        {
                            showAddClient.value = false }
                    }
                )
            }

            // This is the last flag checked, so any other open sub-screen takes precedence over
            // assign-task.
            showAssignTask.value -> {
                // The shared assign-task screen is reused here with isAdmin = true.
                AssignTaskScreen(
                    isAdmin = true,
                    onBack  = remember {
                        {
                            showAssignTask.value = false }
                    }
                )
            }

            else -> {
                // Shown only when nothing above matched. The page count and current page come from
                // the caller's pagerState. PagerSnapDistance.atMost(1) limits a fling to one page
                // in either direction, however fast the swipe.
                HorizontalPager(
                    state           = pagerState,
                    modifier        = Modifier.fillMaxSize(),
                    flingBehavior   = PagerDefaults.flingBehavior(
                        state          = pagerState,
                        pagerSnapDistance = PagerSnapDistance.atMost(1)
                    )
                ) { page ->
                    AdminDashboardPage(
                        page                = page,
                        uiState             = uiState,
                        onRefresh           = onRefresh,
                        onAutoRefresh       = onAutoRefresh,
                        onImpersonated      = onImpersonated,

                        showUpdates         = showUpdates,
                        updatesStartWithForm = updatesStartWithForm,
                        showPerformance     = showPerformance,
                        showAddEmployee     = showAddEmployee,
                        showAddClient       = showAddClient,
                        showAssignTask      = showAssignTask,
                        showTasks       = showTasks,
                        showTransactions = showTransactions,
                        showWalletRequests = showWalletRequests,
                        showInvoices     = showInvoices,
                        showNotifications = showNotifications,
                        showProfile      = showProfile,
                        showLeaves       = showLeaves,
                        selectedTab      = selectedTab,
                        pagerState = pagerState,
                        coroutineScope = coroutineScope
                    )
                }
            }
        }

        // ── More Menu Sheet Overlay ────────────────────────────────────
        if (showMoreSheet.value) {
            // The list and its remembered click lambdas exist only while the sheet is open.
            // Because the remember calls sit inside this if, they are dropped when the sheet
            // closes and created again on the next open. List order is the order the rows appear.
            val options = listOf(
                MoreMenuOption(
                    "Leave Requests", Icons.Filled.CalendarMonth,
                    remember {
                        {
                            // Each option closes the sheet first and then sets its flag. On the
                            // next recomposition the sheet is gone and the when above switches to
                            // that sub-screen.
                            showMoreSheet.value = false; showLeaves.value = true }
                    }
                ),
                MoreMenuOption(
                    "Wallet Requests", Icons.Filled.AccountBalanceWallet,
                    remember { { showMoreSheet.value = false; showWalletRequests.value = true } }
                ),
                MoreMenuOption(
                    "Transactions", Icons.Filled.SwapHoriz,
                    remember {
                        {
                            showMoreSheet.value = false; showTransactions.value = true }
                    }
                ),
                MoreMenuOption(
                    "Tasks", Icons.Filled.Task,
                    remember {
                        { showMoreSheet.value = false; showTasks.value = true }
                    }
                ),
                MoreMenuOption(
                    "Assign Task", Icons.Filled.AssignmentInd,
                    remember {
                        { showMoreSheet.value = false; showAssignTask.value = true }
                    }
                ),
                MoreMenuOption(
                    "Invoices", Icons.Filled.ReceiptLong,
                    remember {
                        { showMoreSheet.value = false; showInvoices.value = true }
                    }
                ),
                MoreMenuOption(
                    "Updates", Icons.Filled.Campaign,
                    remember {
                        { showMoreSheet.value = false; showUpdates.value = true }

                    }
                ),
                MoreMenuOption(
                    "Performance", Icons.Filled.Assessment,
                    remember {
                        { showMoreSheet.value = false; showPerformance.value = true }
                    }
                ),
            )

            // Dismissing by swipe or by tapping the scrim only clears showMoreSheet, which removes
            // the sheet from composition without opening anything.
            ModalBottomSheet(
                onDismissRequest = remember { { showMoreSheet.value = false } },
                containerColor   = lornetraSurface
            ) {
                // The ModalBottomSheet content lambda runs in a ColumnScope, which is the receiver
                // this extension function needs.
                moreMenuOptionsContent(options)
                // Adds empty space below the last option so it does not sit against the bottom
                // edge of the sheet.
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}

/**
 * Picks what one pager page shows by first mapping the pager index through swipeableTabIndices and
 * then switching on the result. 0 is the home page with pull-to-refresh and auto-refresh, 1 is the
 * directory, 2 is projects and 3 is chat. A mapped value outside 0..3 composes nothing for that
 * page.
 */
@Composable
private fun AdminDashboardPage(
    page: Int,
    uiState: AdminDashboardUiState,
    onRefresh: () -> Unit,
    onAutoRefresh: () -> Unit,
    onImpersonated: (String) -> Unit,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    selectedTab: MutableIntState
) {
    // The pager index and the tab id can differ. For example, if swipeableTabIndices[2] were 3,
    // pager page 2 would show chat.
    when (swipeableTabIndices[page]) {
        0 -> {
            // The Unit key starts the effect once each time the home page enters composition. It
            // is cancelled when the page leaves composition, for instance when the pager stops
            // laying it out, and starts again when the page comes back.
            LaunchedEffect(Unit) {
                adminDashboardAutoRefresh(onAutoRefresh)
            }
            // Pull-to-refresh uses isRefreshing, not isLoading, so the pager and home content stay
            // visible while a manual refresh runs.
            LornetraPullToRefresh(
                isRefreshing = uiState.isRefreshing,
                onRefresh = onRefresh
            ) {
                // Builds the home tab and connects its buttons to the shared panel flags, the
                // selected tab and the pager.
                adminDashboardHomePage(
                    uiState = uiState,
                    pagerState = pagerState,
                    coroutineScope = coroutineScope,
                    showNotifications = showNotifications,
                    showAddEmployee = showAddEmployee,
                    showAddClient = showAddClient,
                    showUpdates = showUpdates,
                    updatesStartWithForm = updatesStartWithForm,
                    showTasks = showTasks,
                    showInvoices = showInvoices,
                    showProfile = showProfile,
                    showTransactions = showTransactions,
                    showPerformance = showPerformance,
                    showLeaves = showLeaves,
                    showWalletRequests = showWalletRequests,
                    showAssignTask = showAssignTask,
                    selectedTab = selectedTab
                )
            }
        }
        // Directory impersonation is passed straight up through onImpersonated with the role
        // string it supplies.
        1 -> AdminDirectoryScreen(onImpersonated = onImpersonated)
        2 -> AdminProjectsScreen()
        3 -> AdminChatHomeScreen()
    }
}

/**
 * Connects each AdminHomeTab callback to the dashboard state. Most callbacks set a single panel
 * flag to true. Post-update goes through postUpdateAction. Tab navigation clears all thirteen
 * flags, stores the page and scrolls the pager. These lambdas are not remembered, so new instances
 * are passed to AdminHomeTab on every recomposition.
 */
@Composable
private fun adminDashboardHomePage(
    uiState: AdminDashboardUiState,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showAddEmployee: MutableState<Boolean>,
    showAddClient: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    updatesStartWithForm: MutableState<Boolean>,
    showTasks: MutableState<Boolean>,
    showInvoices: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showTransactions: MutableState<Boolean>,
    showPerformance: MutableState<Boolean>,
    showLeaves: MutableState<Boolean>,
    showWalletRequests: MutableState<Boolean>,
    showAssignTask: MutableState<Boolean>,
    selectedTab: MutableIntState
) {
    // onNavigateTab clears every panel flag. A new panel flag must be added there, or it can stay
    // open across a tab switch.
    AdminHomeTab(
        uiState = uiState,
        onBellClick = { showNotifications.value = true },
        onProfileClick = { showProfile.value = true },
        onShowTransactions = { showTransactions.value = true },
        onShowTasks = { showTasks.value = true },
        onShowInvoices = { showInvoices.value = true },
        onShowWalletRequests = { showWalletRequests.value = true },
        onShowUpdates = { showUpdates.value = true },
        onShowPerformance = { showPerformance.value = true },
        onPostUpdate = {
            postUpdateAction(showNotifications, showProfile, showLeaves, showWalletRequests, showTransactions, showTasks,
                showInvoices, showUpdates, showPerformance, showAddEmployee, showAddClient, showAssignTask, updatesStartWithForm)
        },
        onAddEmployee = { showAddEmployee.value = true },
        onAddClient = { showAddClient.value = true },
        onNavigateTab = { newPage ->
            // Close every open panel before switching to the chosen tab.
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
            selectedTab.intValue = newPage
            coroutineScope.launch {
                // animateScrollToPage is a suspend function, so it runs in the caller's
                // coroutineScope. selectedTab is set before the animation starts, so it already
                // holds newPage while the scroll is in progress. The same number is used as a
                // pager page index in both places, not as a swipeableTabIndices value.
                pagerState.animateScrollToPage(newPage)
            }
        }
    )
}

// The post-update click handler and the body of the "more" options menu. The
// visibility setters, goToTab and openPostUpdate are declared in
// AdminDashboardScreen.kt.

internal fun postUpdateAction(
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
    updatesStartWithForm: MutableState<Boolean>
) = openPostUpdate(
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

/**
 * Draws one full-width tappable row per option, with a leading icon, the label and a trailing
 * chevron. An empty list produces an empty column apart from its padding.
 */
@Composable
internal fun ColumnScope.moreMenuOptionsContent(options: List<MoreMenuOption>) {
    // The two padding modifiers add up, so the bottom inset is 4 + 16 = 20 dp.
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .padding(bottom = 16.dp)
    ) {
        // clickable is applied before the row's padding, so the whole padded row, including its 14
        // dp top and bottom space, responds to taps.
        options.forEach { option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = option.onClick)
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon's contentDescription is null, so accessibility services announce only
                // the label text of the row.
                Icon(
                    imageVector = option.icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = lornetraOrangeDark
                )
                // weight(1f) gives the label all the width left over, which pushes the chevron to
                // the right edge whatever the label's length.
                Text(
                    text = option.label,
                    modifier = Modifier.weight(1f).padding(start = 16.dp),
                    color = lornetraDark,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                // The chevron is drawn in a muted colour and has no click handler of its own, so
                // taps on it go to the row.
                Icon(
                    imageVector = Icons.Filled.ChevronRight,
                    contentDescription = null,
                    tint = lornetraGrayMid
                )
            }
        }
    }
}
