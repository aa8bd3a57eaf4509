/*
 * Shows the admin invoice list from AdminInvoicesViewModel's uiState flow, refreshing once when
 * the screen first composes and again on each pull-to-refresh. A header row with a back button and
 * the invoice count is always the first list item. Below it comes exactly one body: placeholder
 * rows while loading, the error text, an empty-state message, or one InvoiceRow per invoice.
 * InvoiceRow formats each item through the shared date, currency and status helpers.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.invoices

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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

import com.lornetra.pms.trivxapp.data.model.AdminInvoiceItem
import com.lornetra.pms.trivxapp.ui.theme.EmptyState
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.invoiceStatusColor
import com.lornetra.pms.trivxapp.util.statusLabel

@Composable
fun AdminInvoicesScreen(
    onBack: () -> Unit,
    viewModel: AdminInvoicesViewModel = viewModel(),
) {
    // Collecting the flow as state makes the screen recompose whenever the view model emits a new
    // state object.
    val uiState by viewModel.uiState.collectAsState()

    // The constant Unit key runs this effect once per entry into composition, not on every
    // recomposition, and it uses the same call as pull-to-refresh.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    GlassBackdrop { haze ->
        LornetraPullToRefresh(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.autoRefresh() }
        ) {
            // PaddingValues(20.dp, 16.dp) pads the list 20dp on each side and 16dp top and bottom.
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 4.dp)) {
                        RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)
                        // The count comes from the current list even while loading or showing an
                        // error, so a first load with no data reads "Invoices (0)".
                        Text("Invoices (${uiState.invoices.size})", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
                    }
                }
                when {
                    // Branch order matters: loading wins over an error, and an error wins over an
                    // empty list, so a stale error stays hidden while a reload runs.
                    uiState.isLoading -> item { ShimmerListRow(4) }
                    // The elvis fallback is needed because errorMessage is read through the
                    // delegated uiState, which the compiler cannot smart-cast after the null
                    // check.
                    uiState.errorMessage != null -> item { Text(uiState.errorMessage ?: "", color = lornetraDanger) }
                    // Invoice rows are keyed by id, so ids must be unique within the list or
                    // LazyColumn rejects the items.
                    uiState.invoices.isEmpty() -> item { EmptyState("No invoices") }
                    else -> items(uiState.invoices, key = { it.id }) { inv -> InvoiceRow(inv) }
                }
            }
        }
    }
}

@Composable
private fun InvoiceRow(inv: AdminInvoiceItem) {
    // The left column's weight takes all width left over, pushing the amount and status column to
    // the trailing edge at its natural width.
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(inv.invoice_number ?: "Invoice", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // With client "A" and project "B" this reads "A • B". With no project it reads just
            // "A", and with no client it reads " • B".
            Text("${inv.client_name ?: ""}${inv.project_name?.let { " • $it" } ?: ""}", color = lornetraGrayMid, fontSize = 12.sp)
            Text("Due ${formatDate(inv.due_date)}", color = lornetraGrayMid, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(formatCurrency(inv.final_amount, inv.currency_code), color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // The same status value picks both the label text and its colour.
            Text(statusLabel(inv.status), color = invoiceStatusColor(inv.status), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** [count] plain placeholder rows shown while the first load runs. */
@Composable
private fun ShimmerListRow(count: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each placeholder is a full-width 56dp box drawn only with the surface colour and theme
        // shape.
        repeat(count) { Box(Modifier.fillMaxWidth().height(56.dp).background(lornetraSurface, lornetraShape)) }
    }
}
