package com.lornetra.pms.trivxapp.ui.screens.admin.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.ui.theme.ChatBadge
import com.lornetra.pms.trivxapp.ui.theme.adminChatTotal
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.CoroutineScope

// Admin bottom navigation bar: a floating row of tabs with a raised
// "More" button centered above it.
@Composable
private fun AdminBottomNavBar(
    anyOverlayShown: Boolean,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    selectedTab: MutableIntState,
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
    showMoreSheet: MutableState<Boolean>
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 22.dp, top = 6.dp, end = 22.dp, bottom = 20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // ── Floating pill ────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(30.dp),
                    ambientColor = Color.Black.copy(alpha = 0.20f))
                .clip(RoundedCornerShape(30.dp))
                .background(lornetraSurface.copy(alpha = 0.92f))
                .border(1.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(30.dp))
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The order of bottomNavEntries sets the left-to-right order of the tabs, spread
            // evenly across the pill.
            bottomNavEntries.forEach { entry ->
                when (entry) {
                    is BottomNavEntry.Tab -> {
                        // While any overlay is shown, no tab is highlighted, even though
                        // selectedTab keeps its value.
                        val isSelected = selectedTabIndex(selectedTab) == entry.contentIndex && !anyOverlayShown
                        // One color drives both the icon tint and the label, so the selected tab
                        // changes both together.
                        val color = if (isSelected) lornetraOrange else lornetraGrayMid
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .clickable {
                                    onTabClick(entry, pagerState, coroutineScope, showNotifications, showProfile,
                                        showLeaves, showWalletRequests, showTransactions, showTasks,
                                        showInvoices, showUpdates, showPerformance, showAddEmployee,
                                        showAddClient, showAssignTask, updatesStartWithForm, selectedTab)
                                }
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The "Chat" tab wraps its icon in a badge
                            // showing the admin's chat total.
                            if (entry.label == "Chat") {
                                // The badge is chosen by matching the label text, so renaming the
                                // "Chat" label drops the badge without any error.
                                ChatBadge(adminChatTotal) { TabIcon(entry, color) }
                            } else {
                                Icon(
                                    imageVector        = entry.icon,
                                    contentDescription = entry.label,
                                    modifier           = Modifier.size(22.dp),
                                    tint               = color
                                )
                            }
                            // SemiBold is used only for the highlighted tab, so it also turns off
                            // while an overlay is open.
                            Text(
                                text       = entry.label,
                                color      = color,
                                fontSize   = 10.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                modifier   = Modifier.padding(top = 3.dp)
                            )
                        }
                    }
                    // This 54.dp must match the raised button's size, or the button will overlap
                    // the neighbouring tabs or leave an uneven gap.
                    BottomNavEntry.MoreAction -> {
                        // Leaves room for the raised "More" button.
                        Spacer(Modifier.size(54.dp))
                    }
                }
            }
        }

        // Drawn after the pill so it paints on top of it. The -10.dp offset does not change
        // layout, so the button rises 10.dp above the pill's top edge, which is 4.dp past the
        // outer 6.dp top padding. It only lines up with the gap if MoreAction sits in the middle
        // of bottomNavEntries.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-10).dp)
                .size(54.dp)
                .shadow(6.dp, CircleShape)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(lornetraOrange, lornetraOrangeDark)))
                .clickable { openMoreSheet(showMoreSheet) },
            contentAlignment = Alignment.Center
        ) {
            // Screen readers announce this description as the button's name, since the icon has no
            // text.
            Icon(Icons.Filled.Add, contentDescription = "More",
                modifier = Modifier.size(24.dp),
                tint = Color.White)
        }
    }
}
