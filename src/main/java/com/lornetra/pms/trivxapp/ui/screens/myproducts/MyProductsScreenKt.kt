package com.lornetra.pms.trivxapp.ui.screens.myproducts

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Domain
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess

@Composable
fun MyProductsScreen(
    onBack: () -> Unit,
    viewModel: MyProductsViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so this runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadInitial() }

    MyProductsScreenContent(
        uiState = uiState,
        onBack = onBack,
        onSubmitRenewal = viewModel::submitRenewal,
        onClearMessages = viewModel::clearMessages,
        onRefresh = viewModel::refresh
    )
}

/**
 * Type strings match exactly and case-sensitively; only "domain" gets its own icon.
 */
private fun productTypeIcon(type: String): ImageVector = when (type) {
    "domain" -> Icons.Default.Domain
    else     -> Icons.Default.Inventory2
}

private fun productTypeColor(type: String): Color = when (type) {
    "domain"  -> Color(0xFF3B82F6)
    "hosting" -> lornetraSuccess
    else      -> lornetraOrange
}

/**
 * Unknown statuses share the suspended gray.
 */
private fun statusColor(status: String): Color = when (status) {
    "active"    -> lornetraSuccess
    "expired"   -> lornetraDanger
    "suspended" -> lornetraGrayMid
    else        -> lornetraGrayMid
}

// baseMonths < 12 → [1,3,6,12,24,36]; baseMonths >= 12 → [12,24,36,48,60]
private fun allowedDurations(baseMonths: Int): List<Int> =
    if (baseMonths < 12) listOf(1, 3, 6, 12, 24, 36)
    else listOf(12, 24, 36, 48, 60)

/**
 * Multiples of 12 are shown in years, anything else in months, e.g. 24 gives "2 Years", 12 gives
 * "1 Year" and 6 gives "6 Months".
 */
private fun durationLabel(months: Int): String =
    if (months % 12 == 0) "${months / 12} Year${if (months / 12 > 1) "s" else ""}"
    else "$months Month${if (months > 1) "s" else ""}"
