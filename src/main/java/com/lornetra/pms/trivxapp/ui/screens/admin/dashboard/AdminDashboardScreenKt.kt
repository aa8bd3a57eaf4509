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
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.CoroutineScope

// Scaffold content: loading and error states, full-screen sub-screens, otherwise the tab pager,
// with the "more" bottom sheet drawn on top when open.
@Composable
private fun AdminDashboardScreenBody(
    uiState: AdminDashboardUiState,
    onRefresh: () -> Unit,
    pagerState: PagerState,
    onImpersonated: (token: String) -> Unit,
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
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    padding: PaddingValues
) {
    // Applies the scaffold's inner padding once, so every branch below and the sheet sit inside
    // the bars.
    Box(
        modifier         = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        // Order sets priority: loading, then error, then the first sub-screen flag that is set,
        // and the pager only when every flag is false. The flags are separate states, so if two
        // are true the earlier branch wins and the later one only shows after the first is closed.
        when {
            // While loading, the spinner replaces any open sub-screen too. The show flags keep
            // their values, so that sub-screen comes back once loading ends.
            uiState.isLoading -> {
                Box(
                    modifier         = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = com.lornetra.pms.trivxapp.ui.theme.lornetraOrange)
                }
            }

            // An error hides both the sub-screens and the pager until errorMessage is cleared.
            uiState.errorMessage != null -> {
                Box(
                    modifier         = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The branch condition has already ruled out a null message here.
                    Text(
                        text  = uiState.errorMessage!!,
                        color = lornetraDanger
                    )
                }
            }

            // ── Screen switching ───────────────────────────────────────
            showNotifications.value -> {
                // Each onBack is remembered with no keys, so it keeps one lambda instance across
                // recompositions and writes to the state object captured on first composition. If
                // the caller ever passes a different MutableState, the lambda still writes to the
                // old one.
                NotificationsScreen(
                    onBack = remember {
                        {
                            showNotifications.value = false }
                    }
                )
            }

            showProfile.value -> {
                com.lornetra.pms.trivxapp.ui.screens.profile.ProfileScreen(
                    onLogoutClick = onLogoutClick,
                    onBack   = remember { { showProfile.value = false } }
                )
            }

            showLeaves.value -> {
                AdminLeavesScreen(
                    onBack = remember {
                        { showLeaves.value = false }
                    }
                )
            }

            showWalletRequests.value -> {
                AdminWalletRequestsScreen(
                    onBack = remember {
                        {
                            showWalletRequests.value = false }
                    }
                )
            }

            showTransactions.value -> {
                AdminTransactionsScreen(
                    onBack = remember { { showTransactions.value = false } }
                )
            }

            showTasks.value -> {
                AdminTasksScreen(
                    onBack = remember {
                        { showTasks.value = false }
                    }
                )
            }

            showInvoices.value -> {
                AdminInvoicesScreen(
                    onBack = remember {
                        { showInvoices.value = false }
                    }
                )
            }

            // The Updates screen can open on its create form, and the pager pages may set
            // updatesStartWithForm before opening it.
            showUpdates.value -> {
                AdminUpdatesScreen(
                    onBack             = remember {
                        {
                            // Going back also resets the form flag. The "Updates" option in the
                            // sheet never sets it, so it relies on this reset to open on the list.
                            showUpdates.value = false; updatesStartWithForm.value = false }
                    },
                    startWithCreateForm = updatesStartWithForm.value,

                )
            }

            showPerformance.value -> {
                AdminPerformanceScreen(
                    onBack = remember {
                        { showPerformance.value = false }
                    }
                )
            }

            showAddEmployee.value -> {
                AdminAddEmployeeScreen(
                    onBack = remember {
                        { showAddEmployee.value = false }
                    }
                )
            }

            showAddClient.value -> {
                AdminAddClientScreen(
                    onBack = remember {
                        {
                            showAddClient.value = false }
                    }
                )
            }

            showAssignTask.value -> {
                com.lornetra.pms.trivxapp.ui.screens.tasks.assign.AssignTaskScreen(
                    isAdmin = true,
                    onBack  = remember {
                        {
                            showAssignTask.value = false }
                    }
                )
            }

            else -> {
                // The pager is drawn only when no sub-screen is open. Every page gets the same
                // flags so any page can open a sub-screen or move the pager through selectedTab
                // and coroutineScope.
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
            // Drawn after the when block inside the same Box, so the sheet sits on top of whatever
            // branch is showing, sub-screens included. The list order is the order of rows in the
            // sheet.
            val options = listOf(
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Leave Requests", Icons.Filled.CalendarMonth,
                    remember {
                        {
                            // Each option closes the sheet first, then sets its own flag. On the
                            // next recomposition that flag's branch above replaces the pager.
                            showMoreSheet.value = false; showLeaves.value = true }
                    }
                ),
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Wallet Requests", Icons.Filled.AccountBalanceWallet,
                    remember { { showMoreSheet.value = false; showWalletRequests.value = true } }
                ),
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Transactions", Icons.Filled.SwapHoriz,
                    remember {
                        {
                            showMoreSheet.value = false; showTransactions.value = true }
                    }
                ),
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Tasks", Icons.Filled.Task,
                    remember {
                        { showMoreSheet.value = false; showTasks.value = true }
                    }
                ),
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Assign Task", Icons.Filled.AssignmentInd,
                    remember {
                        { showMoreSheet.value = false; showAssignTask.value = true }
                    }
                ),
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Invoices", Icons.Filled.ReceiptLong,
                    remember {
                        { showMoreSheet.value = false; showInvoices.value = true }
                    }
                ),
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Updates", Icons.Filled.Campaign,
                    remember {
                        { showMoreSheet.value = false; showUpdates.value = true }

                    }
                ),
                com.lornetra.pms.trivxapp.ui.screens.admin.dashboard.MoreMenuOption(
                    "Performance", Icons.Filled.Assessment,
                    remember {
                        { showMoreSheet.value = false; showPerformance.value = true }
                    }
                ),
            )

            // Dismissing by swipe or by tapping the scrim only clears showMoreSheet and opens
            // nothing.
            ModalBottomSheet(
                onDismissRequest = remember { { showMoreSheet.value = false } },
                containerColor   = lornetraSurface
            ) {
                // The whole padded row is the click target, so a tap anywhere across the width
                // runs that option's action.
                options.forEach { option ->
                    Row(
                        modifier          = Modifier
                            .fillMaxWidth()
                            .clickable { option.onClick() }
                            .padding(
                                horizontal = 24.dp,
                                vertical   = 16.dp
                            ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                    }
                }
                // Leaves space under the last row so it doesn't sit at the sheet's bottom edge.
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}
