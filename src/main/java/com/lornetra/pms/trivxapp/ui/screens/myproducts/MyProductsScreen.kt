package com.lornetra.pms.trivxapp.ui.screens.myproducts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lornetra.pms.trivxapp.ui.theme.GlassAccent
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassCard
import com.lornetra.pms.trivxapp.ui.theme.GlassCircleButton
import com.lornetra.pms.trivxapp.ui.theme.GlassDanger
import com.lornetra.pms.trivxapp.ui.theme.GlassHeader
import com.lornetra.pms.trivxapp.ui.theme.GlassInlineFeedbackBanner
import com.lornetra.pms.trivxapp.ui.theme.GlassTextTertiary
import com.lornetra.pms.trivxapp.ui.theme.PageHeader
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.LornetraAppTheme
import java.io.File

@Composable
fun MyProductsScreen(
    onNavigateToCatalog: () -> Unit = {},
    onNavigateBack: () -> Unit = {},
    viewModel: MyProductsViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()

    // The event callbacks only forward to the view model, so the content composable stays usable
    // without Hilt.
    MyProductsScreenContent(
        uiState = uiState,
        onBack = onNavigateBack,
        onSubmitRenewal = { orderId, orderItemId, notes, autoPay, file ->
            viewModel.submitRenewal(orderId, orderItemId, notes, autoPay, file)
        },
        onClearMessages = { viewModel.clearMessages() },
        onRefresh = { viewModel.refresh() }
    )
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun MyProductsScreenContent(
    uiState: MyProductsUiState,
    onBack: () -> Unit,
    onSubmitRenewal: (Int, Int, String, String, File) -> Unit = { _, _, _, _, _ -> },
    onClearMessages: () -> Unit = {},
    onRefresh: () -> Unit = {}
) {
    // Holds an order_item_id, not an order_id, so only one card is open at a time and null means
    // none is open. Plain remember drops this on configuration change, so the open card collapses
    // after rotation.
    var expandedOrderId by remember { mutableStateOf<Int?>(null) }

    // Exact string match, so any other casing or value is not counted as active.
    val activeCount = uiState.products.count { it.status == "active" }
    // Products whose renewal is coming up or already overdue
    val dueSoonCount = uiState.products.count { it.renewal_urgency == "due_soon" || it.renewal_urgency == "expired" }

    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = onRefresh) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    GlassCircleButton(
                        icon = Icons.Default.ArrowBack,
                        contentDescription = "Back",
                        onClick = onBack,
                        modifier = Modifier
                            .semantics { role = Role.Button }
                            .padding(bottom = 4.dp)
                    )
                }

                item {
                    GlassHeader(hazeState = hazeState) {
                        Column(modifier = Modifier.padding(20.dp)) {
                            PageHeader(
                                title = "My Products",
                                subtitle = "Track subscriptions, expiry, and renewal needs."
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            // For example, 5 products with 3 active and 2 due soon or expired
                            // reads "5 products · 3 active · 2 need renewal". The two counts are
                            // separate and can overlap.
                            Text(
                                text = "${uiState.products.size} products · $activeCount active · $dueSoonCount need renewal",
                                style = MaterialTheme.typography.bodySmall,
                                color = GlassTextTertiary
                            )
                        }
                    }
                }

                // The error banner sits above whichever branch follows, so it shows next to the
                // list, the spinner or the empty state.
                if (uiState.errorMessage != null) {
                    item {
                        GlassInlineFeedbackBanner(
                            message = uiState.errorMessage,
                            containerColor = GlassDanger,
                            modifier = Modifier.padding(20.dp)
                        )
                    }
                }

                // The full-card spinner only appears on first load. During a refresh with products
                // already loaded, the list stays visible and pull-to-refresh shows progress.
                if (uiState.isLoading && uiState.products.isEmpty()) {
                    item {
                        GlassCard {
                            LoadingIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(32.dp)
                                    .wrapContentSize(Alignment.Center),
                                color = GlassAccent
                            )
                        }
                    }
                } else if (uiState.products.isEmpty()) {
                    item {
                        GlassCard {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(32.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Decorative only, because the text below carries the meaning for
                                // screen readers.
                                Icon(
                                    Icons.Default.Inventory2,
                                    contentDescription = null,
                                    modifier = Modifier.size(48.dp),
                                    tint = GlassTextTertiary
                                )
                                Spacer(modifier = Modifier.height(16.dp))
                                Text(
                                    text = "You don't have any purchased orders yet.",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = GlassTextTertiary
                                )
                            }
                        }
                    }
                } else {
                    // Keys must be unique across the list, because LazyColumn throws on duplicate
                    // keys. Keying by order_item_id also keeps the expanded card matched to its
                    // item when the list reorders or refreshes.
                    items(uiState.products, key = { it.order_item_id }) { item ->
                        MyProductCard(
                            item = item,
                            hazeState = hazeState,
                            isSubmitting = uiState.isSubmitting,
                            isExpanded = expandedOrderId == item.order_item_id,
                            onToggleExpand = {
                                expandedOrderId = if (expandedOrderId == item.order_item_id) null else item.order_item_id
                                onClearMessages()
                            },
                            onSubmitRenewal = { notes, autoPay, receipt ->
                                onSubmitRenewal(item.order_id, item.order_item_id, notes, autoPay, receipt)
                            },
                            statusMessage = if (expandedOrderId == item.order_item_id) uiState.statusMessage else null
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun MyProductsScreenPreview() {
    // Dynamic color is off so the preview renders the fixed theme palette.
    LornetraAppTheme {
        MyProductsScreenContent(
            uiState = MyProductsUiState(),
            onBack = {}
        )
    }
}
