/*
 * Renders the Orders tab from the view model's state. It shows a spinner while loading, the error
 * if one is set, and otherwise a pull-to-refresh list of a page header, four count tiles and one
 * card listing the orders. autoRefresh starts once when the screen enters composition, and the
 * pull gesture calls refresh. The screen only reads state and writes nothing back.
 */
package com.lornetra.pms.trivxapp.ui.screens.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.PageHeader
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.orderStatusColor
import com.lornetra.pms.trivxapp.util.statusLabel

/** The Orders tab: order counts and every order of the client, newest first. */
@Composable
fun OrdersScreen(viewModel: OrdersViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so this runs once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    // Branch order matters: isLoading wins over errorMessage, which wins over the list.
    GlassBackdrop { hazeState ->
        if (uiState.isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
        } else if (uiState.errorMessage != null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(uiState.errorMessage!!, color = lornetraDanger)
            }
        } else {
            LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::refresh) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item { PageHeader("My Orders") }
                    item {
                        // Each tile has weight 1f, so the four split the row width equally. The
                        // counts come from stats as given and are not counted from orders here.
                        val stats = uiState.stats
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            StatTile("${stats.total}", "Total", Modifier.weight(1f), hazeState)
                            StatTile("${stats.active}", "Active", Modifier.weight(1f), hazeState)
                            StatTile("${stats.completed}", "Completed", Modifier.weight(1f), hazeState)
                            StatTile("${stats.pending}", "Pending", Modifier.weight(1f), hazeState)
                        }
                    }
                    item {
                        SectionCard(title = "All Orders", hazeState = hazeState) {
                            // With no orders the card shows only this text, since the loop below
                            // then adds no rows.
                            if (uiState.orders.isEmpty()) EmptyStateText("No orders yet.")
                            // Only the type "gig" gets the work icon; every other value gets the
                            // shopping bag. The subtitle drops null and blank parts before joining
                            // with bullets. For example, an order number "A-7", a null subtitle
                            // and a blank date give just "A-7", with no stray separators. Both the
                            // trailing color and the small label under the amount come from the
                            // same status.
                            uiState.orders.forEach { order ->
                                ActivityRow(
                                    icon = if (order.type == "gig") Icons.Filled.Work else Icons.Filled.ShoppingBag,
                                    title = order.title,
                                    subtitle = listOfNotNull(order.order_number, order.subtitle, formatDate(order.created_at))
                                        .filter { it.isNotBlank() }.joinToString(" • "),
                                    trailing = formatCurrency(order.amount),
                                    trailingColor = orderStatusColor(order.status),
                                    trailingSub = statusLabel(order.status),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
