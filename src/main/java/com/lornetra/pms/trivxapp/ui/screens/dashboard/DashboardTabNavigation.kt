package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Tab indices that have a page in the horizontal pager, in page order.
private val swipeableTabIndices = listOf(0, 1, 3, 4)

// Closes every open overlay, clears the pending invoice, selects the tab and
// scrolls the pager to it when the tab has a pager page.
internal fun goToTab(
    pagerState: PagerState,
    scope: CoroutineScope,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<Int?>,
    selectedTab: MutableIntState,
    index: Int,
) {
    showNotifications.value = false
    showUpdates.value = false
    showProjects.value = false
    showProfile.value = false
    showMyProducts.value = false
    showProposals.value = false
    showMoreSheet.value = false
    pendingInvoiceId.value = null
    selectedTab.intValue = index
    // Tab 3 maps to page 2; tab 2 has no page, so indexOf gives -1 and the pager stays where it
    // is.
    val pagerIndex = swipeableTabIndices.indexOf(index)
    if (pagerIndex >= 0 && pagerIndex != pagerState.currentPage) {
        // animateScrollToPage suspends, so it runs in a coroutine; selectedTab is already set, so
        // the tab switches before the scroll finishes.
        scope.launch { pagerState.animateScrollToPage(pagerIndex) }
    }
}
