package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.ui.theme.adminChatTotal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tab indices that are shown as swipeable pager pages; a tab's position in this list is its page index.
 */
private val swipeableTabIndices = listOf(0, 1, 2, 3)

/**
 * No-op callbacks for places that need a handler but have nothing to do.
 */
internal fun emptyStringAction(it: String) = Unit

internal fun emptyAction1() = Unit

internal fun emptyAction2() = Unit

private fun selectedTabIndex(selectedTab: MutableIntState): Int = selectedTab.intValue

private fun setSelectedTabIndex(selectedTab: MutableIntState, index: Int) {
    selectedTab.intValue = index
}

private fun notificationsShown(state: MutableState<Boolean>): Boolean = state.value

private fun setNotificationsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun profileShown(state: MutableState<Boolean>): Boolean = state.value

private fun setProfileShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun leavesShown(state: MutableState<Boolean>): Boolean = state.value

private fun setLeavesShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun walletRequestsShown(state: MutableState<Boolean>): Boolean = state.value

private fun setWalletRequestsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun transactionsShown(state: MutableState<Boolean>): Boolean = state.value

private fun setTransactionsShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun tasksShown(state: MutableState<Boolean>): Boolean = state.value

private fun setTasksShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun invoicesShown(state: MutableState<Boolean>): Boolean = state.value

private fun setInvoicesShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun updatesShown(state: MutableState<Boolean>): Boolean = state.value

private fun setUpdatesShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun performanceShown(state: MutableState<Boolean>): Boolean = state.value

private fun setPerformanceShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun addEmployeeShown(state: MutableState<Boolean>): Boolean = state.value

private fun setAddEmployeeShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun addClientShown(state: MutableState<Boolean>): Boolean = state.value

private fun setAddClientShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun assignTaskShown(state: MutableState<Boolean>): Boolean = state.value

private fun setAssignTaskShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun moreSheetShown(state: MutableState<Boolean>): Boolean = state.value

private fun setMoreSheetShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun updatesStartWithFormShown(state: MutableState<Boolean>): Boolean = state.value

private fun setUpdatesStartWithFormShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Badge count for admin chat, read from getAdminChatTotal on each call.
 */
internal fun adminChatTotalBadge(): Int = adminChatTotal

/**
 * Number of pager pages, which is 4 with the current list.
 */
internal fun swipeableTabCount(): Int = swipeableTabIndices.size

/**
 * Sets every overlay flag to false, including updatesStartWithForm. The more sheet flag is not
 * part of this reset.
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
 * Switches to a tab. It closes every overlay first so none stays over the new tab, then records
 * the selection and moves the pager if the tab has a page.
 */
private fun goToTab(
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
    setSelectedTabIndex(selectedTab, index)
    // indexOf gives the page for a tab, or -1 when the tab is not swipeable. Index 2 maps to page
    // 2, while an index outside 0..3 leaves the pager where it is and only the selected tab
    // changes.
    val pageIdx = swipeableTabIndices.indexOf(index)
    // Scrolling only when the page differs avoids starting an animation to the page already shown.
    if (pageIdx >= 0 && pageIdx != pagerState.currentPage) {
        // animateScrollToPage suspends, so it runs in the given scope; the selected tab index is
        // already set before the scroll finishes.
        coroutineScope.launch { pagerState.animateScrollToPage(pageIdx) }
    }
}

/**
 * Opens the updates overlay in form mode after closing all other overlays.
 */
private fun openPostUpdate(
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
    // This must come after resetOverlays, which clears the same flag; in the other order the
    // updates overlay would open without the form.
    setUpdatesStartWithFormShown(updatesStartWithForm, true)
    setUpdatesShown(showUpdates, true)
}
