/*
 * Shows the client's invoices, with the wallet balance and four stat tiles above the list. Tapping
 * a card toggles it as the single selected invoice. An open card with money still owed shows
 * PayInvoicePanel, and the payment messages show below it. Both payment paths are wrapped in
 * confirmer.require before they reach the view model. selectedId starts at initialInvoiceId, and
 * an effect scrolls the list to that invoice once it has loaded. PayInvoicePanel keeps its own
 * form state and checks that an account is chosen before handing the transfer back up.
 */
package com.lornetra.pms.trivxapp.ui.screens.invoices

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.InvoiceListItem
import com.lornetra.pms.trivxapp.ui.screens.lock.rememberSensitiveActionConfirmer
import com.lornetra.pms.trivxapp.ui.screens.wallet.CompanyAccountPicker
import com.lornetra.pms.trivxapp.ui.screens.wallet.FormField
import com.lornetra.pms.trivxapp.ui.screens.wallet.FormMessages
import com.lornetra.pms.trivxapp.ui.screens.wallet.ReceiptPickerButton
import com.lornetra.pms.trivxapp.ui.screens.wallet.SubmitButton
import com.lornetra.pms.trivxapp.ui.theme.EmptyState
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassCard
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.PageHeader
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraDivider
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.invoiceStatusColor
import com.lornetra.pms.trivxapp.util.pkrEquivalentText
import com.lornetra.pms.trivxapp.util.statusLabel
import dev.chrisbanes.haze.HazeState
import java.io.File

/**
 * The client's invoices: stats, the list, and for an open invoice a payment by bank transfer or
 * from the wallet. [initialInvoiceId] opens that invoice first.
 */
@Composable
fun InvoicesScreen(initialInvoiceId: Int? = null, viewModel: InvoicesViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // Because the key is Unit, autoRefresh starts once per entry into composition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }
    // Keyed on initialInvoiceId: a different argument resets the selection to that id, while the
    // same argument keeps the user's current choice.
    var selectedId by remember(initialInvoiceId) { mutableStateOf(initialInvoiceId) }
    val listState = rememberLazyListState()
    // Each payment below goes through this confirmer, which is given the prompt text shown here.
    val confirmer = rememberSensitiveActionConfirmer("Confirm it's you to pay this invoice")

    // Brings the invoice asked for into view once the list holds it (the list starts after the
    // header and the stats).
    LaunchedEffect(initialInvoiceId, uiState.invoices.size) {
        // indexOfFirst gives -1 when no invoice matches, including when initialInvoiceId is null,
        // so no scroll happens then. The offset of 2 skips the header and stats items: an invoice
        // at index 3 is list item 5. The effect runs again whenever the invoice count changes, so
        // a refresh that changes the count scrolls back to it.
        val index = uiState.invoices.indexOfFirst { it.id == initialInvoiceId }
        if (index >= 0) listState.scrollToItem(index + 2)
    }

    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::refresh) {
            // The arguments are positional: modifier, list state, then 20dp horizontal and 16dp
            // vertical padding.
            LazyColumn(Modifier.fillMaxSize(), listState, PaddingValues(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The wallet amount is formatted without a currency code. The invoice amounts
                // below pass their own code.
                item { PageHeader("Invoices", "Wallet available ${formatCurrency(uiState.walletAvailable)}") }
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            StatTile("${uiState.stats.total}", "Total", Modifier.weight(1f), hazeState)
                            StatTile("${uiState.stats.paid}", "Paid", Modifier.weight(1f), hazeState)
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            StatTile("${uiState.stats.outstanding}", "Outstanding", Modifier.weight(1f), hazeState)
                            StatTile("${uiState.stats.overdue}", "Overdue", Modifier.weight(1f), hazeState)
                        }
                    }
                }
                when {
                    // Loading, error and empty states replace only the invoice rows; the header
                    // and stats stay visible. Loading is checked before the error.
                    uiState.isLoading -> item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = lornetraOrange) }
                    }
                    uiState.errorMessage != null -> item { Text(uiState.errorMessage ?: "", color = lornetraDanger) }
                    uiState.invoices.isEmpty() -> item { EmptyState("No invoices yet") }
                    else -> items(uiState.invoices, key = { it.id }) { invoice ->
                        val open = selectedId == invoice.id
                        // Tapping the open card closes it. Tapping another card opens that one,
                        // and the previous card closes because only one id is held.
                        InvoiceCard(invoice, hazeState, onClick = {
                            // A new choice drops the last payment's messages.
                            viewModel.clearPaymentMessages()
                            selectedId = if (open) null else invoice.id
                        }) {
                            if (open) {
                                // A fully paid invoice opens with only the messages, and no
                                // payment panel.
                                if (invoice.remaining_amount > 0) {
                                    PayInvoicePanel(
                                        invoice = invoice,
                                        uiState = uiState,
                                        onPayFromWallet = { confirmer.require { viewModel.payInvoiceFromWallet(invoice.id) } },
                                        onPayByTransfer = { accountId, reference, receipt ->
                                            confirmer.require { viewModel.payInvoice(invoice.id, accountId, reference, receipt) }
                                        },
                                    )
                                }
                                // The payment messages belong to the whole screen, but they appear
                                // only under the open card, and they are cleared on every tap.
                                FormMessages(uiState.paymentError, uiState.paymentSuccess)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun InvoiceCard(invoice: InvoiceListItem, hazeState: HazeState, onClick: () -> Unit, expanded: @Composable () -> Unit) {
    GlassCard(hazeState) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // "Invoice" is shown when the invoice has no number.
                Text(invoice.invoice_number ?: "Invoice", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                invoice.project_name?.let { Text(it, color = lornetraGrayMid, fontSize = 12.sp) }
                Text("Due ${formatDate(invoice.due_date)}", color = lornetraGrayMid, fontSize = 11.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatCurrency(invoice.amount, invoice.currency_code), color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // The second, smaller amount line appears only when pkrEquivalentText returns a
                // non-null string.
                pkrEquivalentText(invoice.amount, invoice.currency_code, invoice.exchange_rate)?.let { Text(it, color = lornetraGrayMid, fontSize = 10.sp) }
                // The remaining amount is shown only for a part-paid invoice. With amount 100, a
                // remaining amount of 40 is shown, but 100 or 0 is not.
                if (invoice.remaining_amount > 0 && invoice.remaining_amount < invoice.amount) {
                    Text("Remaining ${formatCurrency(invoice.remaining_amount, invoice.currency_code)}", color = lornetraGrayMid, fontSize = 11.sp)
                }
                Text(statusLabel(invoice.status), color = invoiceStatusColor(invoice.status), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        expanded()
    }
}

/** Pay from the wallet when it covers the remaining amount, or by bank transfer with a receipt. */
@Composable
private fun PayInvoicePanel(
    invoice: InvoiceListItem,
    uiState: InvoicesUiState,
    onPayFromWallet: () -> Unit,
    onPayByTransfer: (Int, String, File?) -> Unit,
) {
    // This state lives only while the panel is composed. Closing the card, or the remaining amount
    // reaching 0, discards it, so reopening starts blank.
    var accountId by remember { mutableStateOf<Int?>(null) }
    var reference by remember { mutableStateOf("") }
    var receipt by remember { mutableStateOf<File?>(null) }
    var localError by remember { mutableStateOf<String?>(null) }
    val remaining = formatCurrency(invoice.remaining_amount, invoice.currency_code)

    HorizontalDivider(Modifier.padding(vertical = 10.dp), color = lornetraDivider)
    // The wallet holds PKR; the remaining amount is in the invoice's currency.
    if (uiState.walletAvailable >= invoice.remaining_amount * invoice.exchange_rate) {
        // The wallet button is disabled while any payment is submitting.
        SubmitButton("Pay $remaining from Wallet", !uiState.isSubmittingPayment, lornetraOrange, onPayFromWallet)
    } else {
        Text("Your wallet (${formatCurrency(uiState.walletAvailable)}) does not cover $remaining.", color = lornetraGrayMid, fontSize = 12.sp)
    }

    Text("Or pay by bank transfer", color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 14.dp))
    // The chosen account is kept only in this panel, as an id. It starts as null.
    CompanyAccountPicker(uiState.bankAccounts, accountId) { accountId = it }
    FormField("Transaction reference", reference) { reference = it }
    // The receipt picker gets an "invoice_" name built from the invoice id and reports the chosen
    // File, or null, back to receipt.
    ReceiptPickerButton("invoice_${invoice.id}", receipt) { receipt = it }
    // localError shows only this panel's own check; the view model's results appear through the
    // FormMessages call in the screen.
    FormMessages(localError, null)
    SubmitButton(if (uiState.isSubmittingPayment) "Submitting…" else "Submit Payment", !uiState.isSubmittingPayment) {
        val id = accountId
        // With no account chosen, only the error is set. Otherwise null.also calls onPayByTransfer
        // with the trimmed reference and the optional receipt, then clears localError.
        localError = if (id == null) "Choose the account you paid into." else null.also { onPayByTransfer(id, reference.trim(), receipt) }
    }
}
