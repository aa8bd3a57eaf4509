package com.lornetra.pms.trivxapp.ui.screens.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Headset
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Each Tab's number matches its position in this list. AddAction sits at position 2, which
 * swipeableTabIndices leaves out, so the two lists must change together.
 */
private val bottomNavEntries: List<BottomNavEntry> = listOf(
    BottomNavEntry.Tab("Home", Icons.Filled.Home, 0),
    BottomNavEntry.Tab("Orders", Icons.Filled.ShoppingBag, 1),
    BottomNavEntry.AddAction,
    BottomNavEntry.Tab("Wallet", Icons.Filled.AccountBalanceWallet, 3),
    BottomNavEntry.Tab("Chat", Icons.Filled.Headset, 4),
)

// Tab indices reachable by swiping; index 2 is the add action and is skipped.
private val swipeableTabIndices: List<Int> = listOf(0, 1, 3, 4)

private val storeMenuOptions: List<StoreMenuOption> = listOf(
    StoreMenuOption("Store", Icons.Filled.Storefront, "https://shop.example/store"),
    StoreMenuOption("Gigs", Icons.Filled.Handshake, "https://shop.example/gigs"),
    StoreMenuOption("Portfolio", Icons.Filled.Collections, "https://shop.example/portfolio"),
)

@Composable
fun DashboardScreen(
    onLoggedOut: () -> Unit,
    onBackToAdminClick: (() -> Unit)? = null,
    viewModel: DashboardViewModel = viewModel(),
) {
    // Recomposes whenever the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on the flag, so onLoggedOut runs once each time loggedOut turns true, not on every
    // recomposition; a false value restarts the effect and does nothing.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) onLoggedOut()
    }

    DashboardScreenContent(
        uiState = uiState,
        onLogoutClick = viewModel::logout,
        onBackToAdminClick = onBackToAdminClick,
        onRefresh = viewModel::refresh,
    )
}
