package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.lornetra.pms.trivxapp.ui.theme.AdminChatBadgePoller
import com.lornetra.pms.trivxapp.ui.theme.NewMessageAlerts

// Swipeable tabs in order
private val swipeableTabIndices = listOf(0, 1, 2, 3)

/**
 * This overload owns all overlay flags and passes the state holders themselves to the inner
 * overload, which can set them.
 */
@Composable
fun AdminDashboardScreenContent(
    uiState: AdminDashboardUiState,
    onLogoutClick: () -> Unit,
    onImpersonated: (String) -> Unit = { _ -> },
    onRefresh: () -> Unit = {},
    onAutoRefresh: () -> Unit = {}
) {
    val selectedTab = remember { mutableIntStateOf(0) }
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
    // showMoreSheet is left out of anyOverlayShown, so an open sheet alone still lets pagerState
    // reach the back handler.
    val showMoreSheet = remember { mutableStateOf(false) }
    // This is not an overlay flag and is not counted in anyOverlayShown. It is reset together with
    // the overlays on dismiss.
    val updatesStartWithForm = remember { mutableStateOf(false) }

    // Chat badge polling and new-message alerts for Admin
    AdminChatBadgePoller()
    NewMessageAlerts { 0 }

    // indexOf gives -1 for a tab id not in swipeableTabIndices; coerceAtLeast(0) then opens page
    // 0. With the list 0..3, page index and tab id are equal.
    val initialPage = swipeableTabIndices.indexOf(selectedTab.intValue).coerceAtLeast(0)
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { swipeableTabIndices.size }
    )
    val coroutineScope = rememberCoroutineScope()

    // Sync pagerState → selectedTab
    LaunchedEffect(pagerState.currentPage) {
        // This reruns on each page change and maps the page index back to a tab id, so a swipe
        // updates selectedTab.
        selectedTab.intValue = swipeableTabIndices[pagerState.currentPage]
    }

    // Whether any overlay screen is shown
    val anyOverlayShown = showNotifications.value || showProfile.value || showLeaves.value ||
            showWalletRequests.value || showTransactions.value || showTasks.value ||
            showInvoices.value || showUpdates.value || showPerformance.value ||
            showAddEmployee.value || showAddClient.value || showAssignTask.value

    // pagerState is handed to OverlayPopBackHandler only while no overlay is shown; otherwise it
    // gets null.
    Scaffold(
        bottomBar = {
            // PopBack dismisses the overlay screens
            OverlayPopBackHandler(
                pagerState = if (!anyOverlayShown) pagerState else null,
                coroutineScope = coroutineScope,
                selectedTab = selectedTab
            ) {
                // Dismiss clears every flag at once, including showMoreSheet and
                // updatesStartWithForm, so no overlay or form mode survives a back press.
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
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        AdminDashboardScreenContent(
            paddingValues = paddingValues,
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
