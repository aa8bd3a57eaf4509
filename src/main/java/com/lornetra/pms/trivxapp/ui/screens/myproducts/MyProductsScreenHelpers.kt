/*
 * Provides the My Products screen entry point and small helpers for its product list and renewal
 * form. MyProductsScreen collects the view model's UI state, starts the first load, and passes
 * that state and the view-model callbacks to MyProductsScreenContent. The mapping helpers turn
 * product type and status strings into icons and colors. The renewal helpers build the duration
 * choices and their labels, draw button contents, and validate form state held in caller-owned
 * MutableState holders before calling onSubmit.
 */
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
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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
    // Each new uiState emission causes a recomposition with the latest value.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so loadInitial runs when the composable enters composition, not on every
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
 * Only "domain" gets its own icon; null and every other type, "hosting" included, fall back to the
 * inventory icon.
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
 * Matching is exact and case-sensitive, so "Active" or any unknown status gets the same gray as
 * "suspended".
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
 * Whole years take the year branch: 12 gives "1 Year", 24 gives "2 Years", 6 gives "6 Months" and
 * 1 gives "1 Month".
 */
internal fun durationLabel(months: Int): String =
    if (months % 12 == 0) "${months / 12} Year${if (months / 12 > 1) "s" else ""}"
    else "$months Month${if (months > 1) "s" else ""}"

@Composable
fun RowScope.RenewProductFormAttachLabel(receiptName: String?) {
               // The icon has no content description, so the Text carries the meaning and shows a
               // prompt until a receipt name exists.
               Icon(Icons.Filled.AttachFile, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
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
               // Clears the earlier error first, so a passing submission leaves no stale message
               // behind.
               localError.value = null
               // Reads the receipt once, so the null check and the onSubmit argument see the same
               // value.
               val file = receiptFile.value 
               // The check order decides which error is shown: account, then reference, then
               // receipt. The note is not checked and may be blank.
               if (selectedAccount.value == null) {
                   localError.value = "Select the bank account you paid into."
               } else if (reference.value.isBlank()) {
                   localError.value = "Enter the transaction/reference ID."
               } else if (file == null) {
                   localError.value = "Please attach your payment screenshot / receipt."
               } else {
                   // The file is non-null on this branch, even though the callback type allows
                   // null.
                   onSubmit(months.value, reference.value, note.value, file)
               }
}
@Composable
fun RowScope.RenewProductFormSubmitLabel(isSubmitting: Boolean) {
               // While a submission is in progress, a small white spinner replaces the button
               // text.
               if (isSubmitting) {
                   CircularProgressIndicator(modifier = Modifier.padding(2.dp), color = Color.White, strokeWidth = 2.dp)
               } else Text("Submit Renewal")
}
