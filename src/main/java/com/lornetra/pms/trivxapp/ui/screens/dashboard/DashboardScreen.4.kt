package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatScreen
import com.lornetra.pms.trivxapp.ui.screens.orders.OrdersScreen
import com.lornetra.pms.trivxapp.ui.screens.wallet.WalletScreen
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import kotlinx.coroutines.CoroutineScope

// This file holds one section of the dashboard screen: the swipeable tab pages,
// the home tab's callbacks and the open/close helpers for its sheets and dialogs.
// Members used here but declared in other parts of the file:
//   private fun setShowNotifications(showNotifications: MutableState<Boolean>, value: Boolean)
//   private fun setShowUpdates(showUpdates: MutableState<Boolean>, value: Boolean)
//   private fun setShowProjects(showProjects: MutableState<Boolean>, value: Boolean)
//   private fun setShowProfile(showProfile: MutableState<Boolean>, value: Boolean)
//   private fun setShowMyProducts(showMyProducts: MutableState<Boolean>, value: Boolean)
//   private fun setShowProposals(showProposals: MutableState<Boolean>, value: Boolean)
//   private fun readPendingWalletForm(pendingWalletForm: MutableState<String>): String
//   private fun setPendingProjectId(pendingProjectId: MutableState<Int?>, id: Int?)
//   private fun goToTab(pagerState: PagerState, coroutineScope: CoroutineScope, showNotifications: MutableState<Boolean>, showUpdates: MutableState<Boolean>, showProjects: MutableState<Boolean>, showProfile: MutableState<Boolean>, showMyProducts: MutableState<Boolean>, showProposals: MutableState<Boolean>, showMoreSheet: MutableState<Boolean>, pendingInvoiceId: MutableState<String?>, selectedTab: MutableIntState, index: Int)
//   private fun DashboardHomeTab(uiState: DashboardUiState, onTabChange: (Int) -> Unit, onOpenNotifications: () -> Unit, onOpenProjects: () -> Unit, onOpenUpdates: () -> Unit, onOpenWalletForm: (String) -> Unit, onOpenProfile: () -> Unit, onOpenMyProducts: () -> Unit, onOpenProposals: () -> Unit, onMore: (Int) -> Unit, onProjectSelected: (Int) -> Unit)
//   private fun profileOpened(showProfile: MutableState<Boolean>)
//   private fun myProductsOpened(showMyProducts: MutableState<Boolean>)
//   private fun proposalsOpened(showProposals: MutableState<Boolean>)
//   private fun projectSelected(pendingProjectId: MutableState<Int?>, showProjects: MutableState<Boolean>, id: Int)
//   private fun walletFormChanged(pendingWalletForm: MutableState<String>, pagerState: PagerState, coroutineScope: CoroutineScope, showNotifications: MutableState<Boolean>, showUpdates: MutableState<Boolean>, showProjects: MutableState<Boolean>, showProfile: MutableState<Boolean>, showMyProducts: MutableState<Boolean>, showProposals: MutableState<Boolean>, showMoreSheet: MutableState<Boolean>, pendingInvoiceId: MutableState<String?>, selectedTab: MutableIntState, value: String)
//   private fun tabChanged(pagerState: PagerState, coroutineScope: CoroutineScope, showNotifications: MutableState<Boolean>, showUpdates: MutableState<Boolean>, showProjects: MutableState<Boolean>, showProfile: MutableState<Boolean>, showMyProducts: MutableState<Boolean>, showProposals: MutableState<Boolean>, showMoreSheet: MutableState<Boolean>, pendingInvoiceId: MutableState<String?>, selectedTab: MutableIntState, index: Int)

// Tab indices that are reachable by swiping the pager, in page order.
private val swipeableTabIndices = listOf(0, 1, 3, 4)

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
    pendingInvoiceId: MutableState<String?>,
    selectedTab: MutableIntState,
    pendingProjectId: MutableState<Int?>,
    pendingWalletForm: MutableState<String>,
    pagerScope: PagerScope,
    page: Int
) {
    // The pager's page is a position, not a tab index; swipeableTabIndices maps it, so page 2
    // shows tab 3 and tab 2 is never a pager page. A page outside 0..3 throws
    // IndexOutOfBoundsException here, so the pager's page count must stay equal to the list size.
    when (swipeableTabIndices[page]) {
        // Only the home tab is wrapped in pull-to-refresh; the other tabs get no refresh gesture
        // from this screen.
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
        // whatever value walletFormChanged last stored.
        3 -> WalletScreen(
            openAddFundsKey = readPendingWalletForm(pendingWalletForm)
        )
        4 -> ChatScreen()
        else -> Unit
    }
}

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
    pendingInvoiceId: MutableState<String?>,
    selectedTab: MutableIntState,
    pendingProjectId: MutableState<Int?>,
    pendingWalletForm: MutableState<String>
) {
    // Keyed only on pagerState and coroutineScope, so this lambda keeps the MutableState holders
    // from the composition that created it. Callers must pass the same holder instances on every
    // recomposition, or tab changes will write to stale state.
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
    // These callbacks use remember with no keys, so each is built once and captures its state
    // holder for the life of this composition. Swapping a holder requires adding it as a key.
    val onOpenNotifications = remember { { openNotifications(showNotifications) } }
    val onOpenProjects = remember { { openProjectPicker(pendingProjectId, showProjects) } }
    val onOpenUpdates = remember { { openUpdates(showUpdates) } }
    // Besides the tab state, this also receives pendingWalletForm. The value recorded there is
    // what WalletScreen later reads as openAddFundsKey.
    val onOpenWalletForm = remember(pagerState, coroutineScope) {
        { value: String ->
            walletFormChanged(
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
    val onOpenProfile = remember { { profileOpened(showProfile) } }
    val onOpenMyProducts = remember { { myProductsOpened(showMyProducts) } }
    val onOpenProposals = remember { { proposalsOpened(showProposals) } }
    // The "more" action goes through tabChanged rather than onTabSelected/goToTab, so it can
    // follow a different path from a plain tab change even though it takes the same arguments.
    val onMore = remember(pagerState, coroutineScope) {
        { index: Int ->
            tabChanged(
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
    val onProjectSelected = remember { { id: Int -> projectSelected(pendingProjectId, showProjects, id) } }
    DashboardHomeTab(
        uiState = uiState,
        onTabChange = onTabChange,
        onOpenNotifications = onOpenNotifications,
        onOpenProjects = onOpenProjects,
        onOpenUpdates = onOpenUpdates,
        onOpenProfile = onOpenProfile,
        onOpenMyProducts = onOpenMyProducts,
        onOpenProposals = onOpenProposals,
        onOpenWalletForm = onOpenWalletForm,
        onMore = onMore,
        onProjectSelected = onProjectSelected
    )
}

/**
 * Thin wrapper that forwards every argument unchanged to goToTab, in the same order.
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
    pendingInvoiceId: MutableState<String?>,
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

private fun openNotifications(showNotifications: MutableState<Boolean>) {
    setShowNotifications(showNotifications, true)
}

/**
 * Resets the pending project and then shows the project picker; the order means the picker is
 * never shown with a stale id.
 */
private fun openProjectPicker(
    pendingProjectId: MutableState<Int?>,
    showProjects: MutableState<Boolean>
) {
    // The pending project id is cleared before the picker is shown, so an id left by an earlier
    // projectSelected call does not carry into this opening.
    setPendingProjectId(pendingProjectId, null)
    setShowProjects(showProjects, true)
}

private fun openUpdates(showUpdates: MutableState<Boolean>) {
    setShowUpdates(showUpdates, true)
}

/**
 * The hide helpers are the counterparts of the open helpers: each sets only its own flag to false
 * and leaves the other sheets and dialogs untouched.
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
