package com.lornetra.pms.trivxapp.ui.screens.dashboard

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
import androidx.compose.runtime.remember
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
import com.lornetra.pms.trivxapp.ui.theme.clientSupportUnread
import com.lornetra.pms.trivxapp.ui.theme.lornetraBorder
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.CoroutineScope

@Composable
private fun DashboardScreenBody(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    selectedTab: MutableIntState,
    showNotifications: MutableState<Boolean>,
    showUpdates: MutableState<Boolean>,
    showProjects: MutableState<Boolean>,
    showProfile: MutableState<Boolean>,
    showMyProducts: MutableState<Boolean>,
    showProposals: MutableState<Boolean>,
    showMoreSheet: MutableState<Boolean>,
    pendingInvoiceId: MutableState<String?>,
) {
    val selectedIdx = selectedTabIndex(selectedTab)

    // Floating pill nav bar with the round add button overlapping its top edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 22.dp, top = 6.dp, end = 22.dp, bottom = 20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Pill row — tab items, with an empty slot for the add button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 16.dp,
                    shape = RoundedCornerShape(30.dp),
                    ambientColor = Color.Black.copy(alpha = 0.2f),
                )
                .clip(RoundedCornerShape(30.dp))
                .background(lornetraSurface.copy(alpha = 0.92f))
                .border(1.dp, lornetraBorder, RoundedCornerShape(30.dp))
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            bottomNavEntries.forEach { entry ->
                when (entry) {
                    is BottomNavEntry.Tab -> {
                        val isSelected = selectedIdx == entry.contentIndex
                        val tint = if (isSelected) lornetraOrange else lornetraGrayMid
                        val onClick = remember(pagerState, coroutineScope, entry) {
                            { onTabClick(entry, pagerState, coroutineScope, showNotifications, showUpdates, showProjects, showProfile, showMyProducts, showProposals, showMoreSheet, pendingInvoiceId, selectedTab) }
                        }
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .clickable(onClick = onClick)
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            if (entry.label == "Chat") {
                                ChatBadge(clientSupportUnread.value) {
                                    tabIconContent(entry, tint)
                                }
                            } else {
                                Icon(entry.icon, entry.label, Modifier.size(22.dp), tint = tint)
                            }
                            Text(
                                entry.label,
                                color = tint,
                                fontSize = 10.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                modifier = Modifier.padding(top = 3.dp),
                            )
                        }
                    }
                    // Keep the slot so SpaceEvenly places tabs correctly around the FAB position.
                    BottomNavEntry.AddAction -> Spacer(Modifier.size(54.dp))
                }
            }
        }

        // FAB — opens the More sheet; centred at the top and lifted 10dp above the pill.
        val onFabClick = remember { { toggleMoreSheet(showMoreSheet) } }
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-10).dp)
                .size(54.dp)
                .shadow(6.dp, CircleShape)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(lornetraOrange, lornetraOrangeDark)))
                .clickable(onClick = onFabClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Add, "More", Modifier.size(24.dp), tint = Color.White)
        }
    }

}
