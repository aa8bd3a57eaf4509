package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PeopleAlt
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * MoreAction carries no index, so tab indices skip it: Projects is 2 though it sits fourth in the
 * bar.
 */
private val bottomNavEntries: List<BottomNavEntry> = listOf(
    BottomNavEntry.Tab("Home", Icons.Default.Home, 0),
    BottomNavEntry.Tab("Directory", Icons.Default.PeopleAlt, 1),
    BottomNavEntry.MoreAction,
    BottomNavEntry.Tab("Projects", Icons.Default.Work, 2),
    BottomNavEntry.Tab("Chat", Icons.Default.Chat, 3),
)

/**
 * These are tab indices, not positions in bottomNavEntries.
 */
private val swipeableTabIndices = listOf(0, 1, 2, 3)

@Composable
fun AdminDashboardScreen(
    onLoggedOut: () -> Unit,
    onImpersonated: (elysiaToken: String) -> Unit = {},
    viewModel: AdminDashboardViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on the flag so onLoggedOut runs once when loggedOut turns true, not on every
    // recomposition.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) onLoggedOut()
    }

    AdminDashboardScreenContent(
        uiState = uiState,
        onLogout = viewModel::logout,
        onImpersonated = onImpersonated,
        onRefresh = viewModel::refresh,
        onAutoRefresh = viewModel::autoRefresh,
    )
}
