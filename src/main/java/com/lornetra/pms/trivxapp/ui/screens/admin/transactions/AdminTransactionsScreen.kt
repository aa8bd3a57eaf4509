/*
 * Shows an admin list of wallet transactions drawn from AdminTransactionsViewModel's UI state,
 * inside a glass backdrop and a pull-to-refresh container. Inside is a header with a back button
 * and the row count, a horizontally scrolling row of source-type filter chips, and one body
 * section picked from loading, error, empty or the transaction rows. User actions go back to the
 * view model through refresh and setSourceTypeFilter, and the screen redraws from whatever state
 * the view model emits next.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.transactions

import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.AdminTransactionItem
import com.lornetra.pms.trivxapp.ui.theme.EmptyState
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.FilterChip
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrange
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel
import com.lornetra.pms.trivxapp.util.walletAmountPrefix
import com.lornetra.pms.trivxapp.util.walletDirectionColor

/**
 * The default viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
 * recompositions and pull-to-refresh all talk to the same view model.
 */
@Composable
fun AdminTransactionsScreen(
    onBack: () -> Unit,
    viewModel: AdminTransactionsViewModel = viewModel()
) {
    // Reading uiState through the by delegate subscribes this composable, so each new state value
    // recomposes the count, the chip selection and the body.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, this runs autoRefresh once when the screen enters composition, not on every
    // recomposition, and its coroutine is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(
            isRefreshing = uiState.isRefreshing,
            onRefresh = viewModel::refresh
        ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Header
            item {
                Row(
                    modifier = Modifier.padding(bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    RoundIconButton(
                        icon = Icons.Filled.ArrowBack,
                        contentDescription = "Back",
                        onClick = onBack
                    )
                    Text(
                        "Transactions (${uiState.transactions.size})",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = LornetraDark,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
            }

            // Source type filter
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A null key stands for "All", so with no filter set the "All" chip is the one
                    // shown as selected.
                    sourceTypeFilters.forEach { (key, label) ->
                        FilterChip(
                            label = label,
                            selected = uiState.sourceTypeFilter == key,
                            onClick = { viewModel.setSourceTypeFilter(key) }
                        )
                    }
                }
            }

            // Loading
            if (uiState.isLoading) {
                // The branch order sets priority: loading beats error, and error beats empty. A
                // state with isLoading true and an errorMessage set shows only the spinner.
                item { loadingPlaceholder() }
            } else if (uiState.errorMessage != null) {
                item {
                    // This branch is only reached with a non-null errorMessage, so the
                    // empty-string fallback only satisfies the type and is never shown.
                    Text(uiState.errorMessage ?: "", color = LornetraDanger)
                }
            } else if (uiState.transactions.isEmpty()) {
                item { emptyPlaceholder() }
            } else {
                // Keying rows by id lets the list keep each row's identity when filtering or
                // refreshing reorders items. Ids must be unique, because LazyColumn fails on
                // duplicate keys.
                items(uiState.transactions, key = { it.id }) { txnItem ->
                    TransactionRow(txn = txnItem)
                }
            }
        }
    }
    }
}

@Composable
private fun TransactionRow(txn: AdminTransactionItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The title falls back from label to type and then to the literal "Transaction" when
            // both are null.
            Text(txn.label ?: txn.type ?: "Transaction", color = LornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // With account_name "Cash" and source_type "expense" this shows "Cash • " followed by
            // statusLabel("expense"). A null account gives a line starting with the bullet, and
            // both null give an empty line.
            Text(
                "${txn.account_name ?: ""}${txn.source_type?.let { " • ${statusLabel(it)}" } ?: ""}",
                color = LornetraGrayMid, fontSize = 12.sp
            )
            // isNullOrBlank smart-casts description to non-null for the Text below and hides
            // whitespace-only descriptions.
            if (!txn.description.isNullOrBlank()) {
                Text(txn.description, color = LornetraGrayMid, fontSize = 11.sp, maxLines = 1)
            }
            Text(formatDate(txn.transaction_date), color = LornetraGrayMid, fontSize = 11.sp)
        }
        // Both the sign prefix and the color come from direction, so the amount shown is the
        // formatted raw amount with its sign taken from direction.
        Text(
            "${walletAmountPrefix(txn.direction)}${formatCurrency(txn.amount)}",
            color = walletDirectionColor(txn.direction),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun loadingPlaceholder() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = LornetraOrange) }
}

@Composable
private fun emptyPlaceholder() = EmptyState("No transactions")

/**
 * Each pair maps the filter key passed to setSourceTypeFilter to the chip label, and the list
 * order is the chip order on screen.
 */
private val sourceTypeFilters = listOf(
    null to "All",
    "expense" to "Expense",
    "invoice" to "Invoice",
    "salary" to "Salary",
    "project_income" to "Project Income",
    "project_expense" to "Project Expense",
    "loan_give" to "Loan Given",
    "loan_take" to "Loan Taken",
    "transfer" to "Transfer"
)
