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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.MyProductItem
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import dev.chrisbanes.haze.HazeState
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import java.io.File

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
internal fun productTypeIcon(type: String?): ImageVector = when (type) {
    "domain" -> Icons.Default.Domain
    else     -> Icons.Default.Inventory2
}

internal fun productTypeColor(type: String?): Color = when (type) {
    "domain"  -> Color(0xFF3B82F6)
    "hosting" -> lornetraSuccess
    else      -> lornetraOrange
}

/**
 * Unknown statuses share the suspended gray.
 */
internal fun statusColor(status: String): Color = when (status) {
    "active"    -> lornetraSuccess
    "expired"   -> lornetraDanger
    "suspended" -> lornetraGrayMid
    else        -> lornetraGrayMid
}

// baseMonths < 12 → [1,3,6,12,24,36]; baseMonths >= 12 → [12,24,36,48,60]
internal fun allowedDurations(baseMonths: Int): List<Int> =
    if (baseMonths < 12) listOf(1, 3, 6, 12, 24, 36)
    else listOf(12, 24, 36, 48, 60)

/**
 * Multiples of 12 are shown in years, anything else in months, e.g. 24 gives "2 Years", 12 gives
 * "1 Year" and 6 gives "6 Months".
 */
internal fun durationLabel(months: Int): String =
    if (months % 12 == 0) "${months / 12} Year${if (months / 12 > 1) "s" else ""}"
    else "$months Month${if (months > 1) "s" else ""}"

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

@Composable
fun RowScope.RenewProductFormAttachLabel(receiptName: String?) {
               Icon(Icons.Filled.AttachFile, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
               // With no receipt chosen, the asterisk marks the field as required.
               Text(receiptName ?: "Attach Payment Receipt *")
}
// Validates the renewal form; submits it or shows the first missing field as an error.
fun renewProductFormSubmit(
    onSubmit: (Int, String, String, File?) -> Unit,
    localError: MutableState<String?>,
    receiptFile: MutableState<File?>,
    selectedAccount: MutableState<CompanyAccount?>,
    reference: MutableState<String>,
    months: MutableIntState,
    note: MutableState<String>
) {
               // Clears any earlier message first, so a valid submit leaves no stale error.
               localError.value = null
               // Read once into a local so the null check and the value passed to onSubmit are the
               // same file, and the compiler can treat it as non-null there.
               val file = receiptFile.value 
               // Checks run in this order, and only the first failure is shown. Months and note
               // are never checked, so an empty note is passed as-is.
               if (selectedAccount.value == null) {
                   localError.value = "Select the bank account you paid into."
               } else if (reference.value.isBlank()) {
                   localError.value = "Enter the transaction/reference ID."
               } else if (file == null) {
                   localError.value = "Please attach your payment screenshot / receipt."
               } else {
                   onSubmit(months.value, reference.value, note.value, file)
               }
}
@Composable
fun RowScope.RenewProductFormSubmitLabel(isSubmitting: Boolean) {
               if (isSubmitting) {
                   // The spinner takes the label's place while a submit is in progress.
                   CircularProgressIndicator(modifier = Modifier.padding(2.dp), color = Color.White, strokeWidth = 2.dp)
               } else Text("Submit Renewal")
}
