package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

// Coroutine body run by the dashboard content to trigger an automatic refresh.
internal suspend fun adminDashboardAutoRefresh(
    onAutoRefresh: () -> Unit,
) {
    // Calls the callback once, with no delay or repetition.
    onAutoRefresh()
}
