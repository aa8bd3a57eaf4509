package com.lornetra.pms.trivxapp.ui.screens.myproducts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.MyProductItem
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import dev.chrisbanes.haze.HazeState

/**
 * Page header — back button beside the title.
 */
@Composable
private fun LazyItemScope.MyProductsHeader(
    onBack: () -> Unit
) {
    Row(
        modifier = Modifier.padding(bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
        Text(
            "My Products",
            modifier = Modifier.padding(start = 12.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            color = lornetraDark
        )
    }
}

/**
 * Summary stat tiles: total, active and renewal-due counts.
 */
@Composable
private fun LazyItemScope.MyProductsStats(
    uiState: MyProductsUiState,
    hazeState: HazeState,
    activeCount: Int,
    dueSoonCount: Int
) {
    // Equal weights give each of the three tiles a third of the width left after the two 8.dp
    // gaps.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The total is taken from the product list, while the active and due counts come from the
        // caller, so the three tiles need not add up.
        StatTile(
            value = uiState.products.size.toString(),
            label = "My Products",
            modifier = Modifier.weight(1f),
            hazeState = hazeState
        )
        StatTile(
            value = activeCount.toString(),
            label = "Active",
            modifier = Modifier.weight(1f),
            hazeState = hazeState
        )
        StatTile(
            value = dueSoonCount.toString(),
            label = "Renewal Due",
            modifier = Modifier.weight(1f),
            hazeState = hazeState
        )
    }
}

/**
 * Inline error message line.
 */
@Composable
private fun LazyItemScope.MyProductsError(uiState: MyProductsUiState) {
    // A null message still renders an empty line with its top padding.
    Text(
        text = uiState.errorMessage.orEmpty(),
        modifier = Modifier.padding(top = 8.dp),
        fontSize = 13.sp,
        color = lornetraDanger
    )
}

/**
 * Exposes order_id as Any, the type lazy-list item keys take. If used as a key it has to be unique
 * per item, because a lazy list rejects duplicate keys.
 */
private fun orderIdKey(item: MyProductItem): Any = item.order_id
