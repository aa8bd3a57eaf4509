/*
 * Shows one of three views, chosen from the view model's state: a centered spinner while loading,
 * a centered error message, or a pull-to-refresh list. The list holds a back header and one card
 * of notification rows. The view model is started once on entry through autoRefresh, and the pull
 * gesture calls refresh. The screen only reads uiState and never changes it itself.
 */
package com.lornetra.pms.trivxapp.ui.screens.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.util.formatDate

/** Lists the signed-in user's notifications; the view model marks them read after each fetch. */
@Composable
fun NotificationsScreen(onBack: () -> Unit, viewModel: NotificationsViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so autoRefresh starts once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    // Loading is checked before the error, so the spinner hides any error until loading ends. The
    // list shows only once both are clear.
    GlassBackdrop { hazeState ->
        if (uiState.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
        } else if (uiState.errorMessage != null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The !! rests on the null check of the same branch just above.
                Text(uiState.errorMessage!!, color = lornetraDanger)
            }
        } else {
            // isRefreshing drives only the pull indicator. A refresh that leaves isLoading false
            // keeps the current list on screen instead of the full-screen spinner.
            LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::refresh) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item {
                        Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)
                            Text(
                                text = "Notifications",
                                color = lornetraDark,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(start = 12.dp),
                            )
                        }
                    }
                    item {
                        // The count comes from unreadCount as the view model reports it, not from
                        // the list here. For example, 3 gives "3 new" and 0 gives "0 new".
                        SectionCard(title = "${uiState.unreadCount} new", hazeState = hazeState) {
                            // With an empty list this text is drawn inside the card and the loop
                            // below draws nothing, so the card still has a body.
                            if (uiState.notifications.isEmpty()) EmptyStateText("No notifications yet")
                            // Read notifications get the outlined bell and unread ones the filled
                            // bell. A null title falls back to "Notification", and a null message
                            // to an empty subtitle.
                            uiState.notifications.forEach { notification ->
                                ActivityRow(
                                    icon = if (notification.is_read) Icons.Filled.NotificationsNone else Icons.Filled.Notifications,
                                    title = notification.title ?: "Notification",
                                    subtitle = notification.message.orEmpty(),
                                    trailing = formatDate(notification.created_at),
                                    trailingColor = lornetraGrayMid,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
