package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import kotlinx.coroutines.CoroutineScope

// Click handlers that open the dashboard's sheets and tabs, and the body of the
// "more" options menu. The visibility setters, goToTab and openPostUpdate are
// declared elsewhere in this file.

internal fun showTasksSheet(showTasks: MutableState<Boolean>) = setShowTasks(showTasks, true)

internal fun showInvoicesSheet(showInvoices: MutableState<Boolean>) = setShowInvoices(showInvoices, true)

internal fun showWalletRequestsSheet(showWalletRequests: MutableState<Boolean>) = setShowWalletRequests(showWalletRequests, true)

internal fun showUpdatesSheet(showUpdates: MutableState<Boolean>) = setShowUpdates(showUpdates, true)

internal fun showPerformanceSheet(showPerformance: MutableState<Boolean>) = setShowPerformance(showPerformance, true)

/**
 * Every sheet flag is forwarded unchanged to openPostUpdate. A new flag added there must also be
 * added here and at each call site.
 */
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

internal fun showAddEmployeeSheet(showAddEmployee: MutableState<Boolean>) = setShowAddEmployee(showAddEmployee, true)

internal fun showAddClientSheet(showAddClient: MutableState<Boolean>) = setShowAddClient(showAddClient, true)

/**
 * Arguments go to goToTab by position, so their order must match its parameters exactly. Swapping
 * two MutableState<Boolean> flags would still compile but change the wrong sheet.
 */
internal fun goToTabAction(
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
    page: Int
) = goToTab(
    pagerState,
    coroutineScope,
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
    page
)

/**
 * The More sheet is hidden before the chosen sheet is shown. Both flags change in one call, so
 * afterwards only the chosen sheet is marked visible.
 */
internal fun showLeavesFromMore(showMoreSheet: MutableState<Boolean>, showLeaves: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowLeaves(showLeaves, true)
}

internal fun showWalletFromMore(showMoreSheet: MutableState<Boolean>, showWalletRequests: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowWalletRequests(showWalletRequests, true)
}

internal fun showTransactionsFromMore(showMoreSheet: MutableState<Boolean>, showTransactions: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowTransactions(showTransactions, true)
}

internal fun showTasksFromMore(showMoreSheet: MutableState<Boolean>, showTasks: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowTasks(showTasks, true)
}

internal fun showAssignTaskFromMore(showMoreSheet: MutableState<Boolean>, showAssignTask: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowAssignTask(showAssignTask, true)
}

internal fun showInvoicesFromMore(showMoreSheet: MutableState<Boolean>, showInvoices: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowInvoices(showInvoices, true)
}

internal fun showUpdatesFromMore(showMoreSheet: MutableState<Boolean>, showUpdates: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowUpdates(showUpdates, true)
}

internal fun showPerformanceFromMore(showMoreSheet: MutableState<Boolean>, showPerformance: MutableState<Boolean>) {
    setShowMoreSheet(showMoreSheet, false)
    setShowPerformance(showPerformance, true)
}

internal fun closeMoreSheet(showMoreSheet: MutableState<Boolean>) = setShowMoreSheet(showMoreSheet, false)

@Composable
internal fun ColumnScope.moreMenuOptionsContent(options: List<MoreMenuOption>) {
    // The 12dp here plus each row's 12dp puts items 24dp from the sheet edge. The bottom gets 4dp
    // + 16dp = 20dp. An empty options list draws only this padded column.
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .padding(bottom = 16.dp)
    ) {
        // Rows appear in list order. Each option's onClick is responsible for closing the sheet,
        // for example through one of the FromMore helpers above.
        options.forEach { option ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = option.onClick)
                    .padding(horizontal = 12.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative because the label beside it carries the meaning, so
                // accessibility services announce only the text.
                Icon(
                    imageVector = option.icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = lornetraOrangeDark
                )
                Text(
                    text = option.label,
                    modifier = Modifier.weight(1f).padding(start = 16.dp),
                    color = lornetraDark,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                // The chevron only hints that tapping opens another view, so it has no content
                // description.
                Icon(
                    imageVector = Icons.Filled.ChevronRight,
                    contentDescription = null,
                    tint = lornetraGrayMid
                )
            }
        }
    }
}
