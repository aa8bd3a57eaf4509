package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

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
 * The tab's label doubles as the icon's content description, so screen readers announce the same
 * text the tab shows. The icon is fixed at 22 dp, and the caller picks the tint, so one composable
 * serves every tab state.
 */
@Composable
private fun BottomNavEntry.Tab.TabIcon(color: Color) =
  Icon(imageVector = icon, contentDescription = label, modifier = Modifier.size(22.dp), tint = color)

// Shows the more sheet.
private fun MutableState<Boolean>.open() {
  // This only ever writes true, so calling it while the sheet is already showing leaves it open;
  // it never closes the sheet.
  value = true
}
