package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.ui.screens.admin.chat.AdminChatHomeScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.directory.AdminDirectoryScreen
import com.lornetra.pms.trivxapp.ui.screens.admin.projects.AdminProjectsScreen
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Maps each pager page to the tab it shows.
private val swipeableTabIndices = listOf(0, 1, 2, 3)

/**
 * Panel visibility flags are hoisted and passed in as MutableState, so the home tab can open and
 * close panels owned by the caller.
 */
@Composable
private fun adminDashboardPage(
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
    // Every pager page index must be within swipeableTabIndices, or this lookup throws. If the
    // pager's page count grows, add an entry here with a matching branch below.
    when (swipeableTabIndices[page]) {
        0 -> {
            // Runs each time page 0 enters composition, not once per screen. If the pager disposes
            // the page after swiping away, returning to it triggers another auto-refresh.
            LaunchedEffect(Unit) {
                onAutoRefresh()
            }
            // Only the home page gets pull-to-refresh. onRefresh is the manual gesture, while
            // onAutoRefresh fires from the effect above.
            LornetraPullToRefresh(
                isRefreshing = uiState.isRefreshing,
                onRefresh = onRefresh
            ) {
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
        // Only the directory page receives the impersonation callback.
        1 -> AdminDirectoryScreen(onImpersonated = onImpersonated)
        2 -> AdminProjectsScreen()
        3 -> AdminChatHomeScreen()
    }
}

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
    // onDismissAll and onPageChanged clear the same set of flags. A new panel flag must be added
    // to both, or it can stay open across a tab switch.
    AdminHomeTab(
        uiState = uiState,
        onNotifications = { showNotifications.value = true },
        onProfile = { showProfile.value = true },
        onTransactions = { showTransactions.value = true },
        onTasks = { showTasks.value = true },
        onInvoices = { showInvoices.value = true },
        onWalletRequests = { showWalletRequests.value = true },
        onUpdates = { showUpdates.value = true },
        onPerformance = { showPerformance.value = true },
        onDismissAll = {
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
        },
        onAddEmployee = { showAddEmployee.value = true },
        onAddClient = { showAddClient.value = true },
        onPageChanged = { newPage ->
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
                // animateScrollToPage suspends, so it needs the launched coroutine. selectedTab is
                // already updated above, so the tab selection changes before the scroll animation
                // ends.
                pagerState.animateScrollToPage(newPage)
            }
        }
    )
}
