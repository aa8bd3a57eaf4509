package com.lornetra.pms.trivxapp.ui.screens.dashboard

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lornetra.pms.trivxapp.ui.screens.invoices.InvoicesScreen
import com.lornetra.pms.trivxapp.ui.screens.myproducts.MyProductsScreen
import com.lornetra.pms.trivxapp.ui.screens.notifications.NotificationsScreen
import com.lornetra.pms.trivxapp.ui.screens.profile.ProfileScreen
import com.lornetra.pms.trivxapp.ui.screens.projects.ProjectsScreen
import com.lornetra.pms.trivxapp.ui.screens.proposals.ProposalsScreen
import com.lornetra.pms.trivxapp.ui.screens.updates.UpdatesScreen
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.CoroutineScope

// Scaffold body of the dashboard: lays out loading, error, section and pager views,
// plus the more-options bottom sheet.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun lornetraDashboardContent(
    uiState: DashboardUiState,
    onLogoutClick: () -> Unit,
    onBackToAdminClick: () -> Unit,
    pagerState: PagerState,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    pendingProjectId: MutableState<String?>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    selectedTab: MutableIntState,
    pendingInvoiceId: MutableState<String?>,
    onRefresh: () -> Unit,
    coroutineScope: CoroutineScope,
    showMoreSheet: MutableState<Boolean>,
    pendingWalletForm: MutableState<Boolean>,
    context: Context,
    padding: PaddingValues
) {
    // Body — switches between loading, error, and content
    Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
        // Branch order sets priority: loading hides any error, an error hides every overlay, the
        // overlays hide the invoices tab, and the pager shows only when nothing above matches. If
        // several show flags are set at once, the first listed wins.
        when {
            uiState.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
            uiState.errorMessage != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text(uiState.errorMessage, color = lornetraDanger)
            }
            // Each overlay replaces the whole body, pager included, and its back action clears
            // only its own flag.
            showNotifications.value -> NotificationsScreen(onBack = { dismissNotifications(showNotifications) })
            showUpdates.value       -> UpdatesScreen(onBack = { dismissUpdates(showUpdates) })
            // pendingProjectId is read here on each recomposition and passed on as the project to
            // expand first.
            showProjects.value      -> ProjectsScreen(onBack = { dismissProjects(showProjects) }, initialExpandProjectId = pendingProjectId.value)
            showProfile.value       -> ProfileScreen(onLogoutClick = onLogoutClick, onBack = { dismissProfile(showProfile) }, onBackToAdmin = onBackToAdminClick)
            showMyProducts.value    -> MyProductsScreen(onBack = { dismissMyProducts(showMyProducts) })
            showProposals.value     -> ProposalsScreen(onBack = { dismissProposals(showProposals) })
            // Tab 2 draws invoices in place of the pager rather than as a pager page, so swiping
            // is unavailable while it is selected.
            selectedTab.value == 2  -> InvoicesScreen(initialInvoiceId = pendingInvoiceId.value)
            else -> {
                // The pager's fling is capped at one page, so a hard swipe moves to the
                // neighbouring page instead of skipping ahead. Every page gets the same shared
                // state holders, and the pager scope and page index are passed in so each page can
                // tell which one it is.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    flingBehavior = PagerDefaults.flingBehavior(
                        state = pagerState,
                        pagerSnapDistance = PagerSnapDistance.atMost(1)
                    ),
                    pageContent = { page ->
                        dashboardPage(
                            uiState           = uiState, onRefresh = onRefresh,
                            pagerState        = pagerState, coroutineScope = coroutineScope,
                            showNotifications = showNotifications, showUpdates = showUpdates,
                            showProjects      = showProjects, showProfile = showProfile,
                            showMyProducts    = showMyProducts, showProposals = showProposals,
                            showMoreSheet     = showMoreSheet, pendingInvoiceId = pendingInvoiceId,
                            selectedTab       = selectedTab, pendingProjectId = pendingProjectId,
                            pendingWalletForm = pendingWalletForm, scope = this, page = page
                        )
                    }
                )
            }
        }

        // More-options bottom sheet, shown while showMoreSheet is set
        if (showMoreSheet.value) {
            // The sheet sits outside the when, so it can open over any body state, loading and
            // error included.
            ModalBottomSheet(
                onDismissRequest = { dismissMoreSheet(showMoreSheet) },
                containerColor = lornetraSurface
            ) {
                moreSheetContent(context, showMoreSheet, this)
            }
        }
    }
}
