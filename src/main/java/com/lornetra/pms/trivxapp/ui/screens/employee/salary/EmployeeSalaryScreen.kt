/*
 * Renders the employee salary screen in Compose. A stateful entry point collects the view model's
 * UI state, starts automatic refresh, and passes the state to a stateless content composable. That
 * content picks one of three views: a spinner, an error message, or a pull-to-refresh list. The
 * list shows a header with a back button, then the salary plan card or an empty card, a section
 * title, and one row per salary slip built by the private helpers below.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PriceCheck
import androidx.compose.material3.CircularProgressIndicator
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

import com.lornetra.pms.trivxapp.data.model.SalarySlipItem
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateCard
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel

@Composable
fun EmployeeSalaryScreen(
    onBack: () -> Unit,
    viewModel: EmployeeSalaryViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on Unit, this effect starts once when the screen enters composition and does not
    // restart on recomposition. It runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }
    // Passing the refresh method reference keeps the content composable free of the view model, so
    // it can be driven by a hand-built state.
    EmployeeSalaryScreenContent(uiState = state, onBack = onBack, onRefresh = viewModel::refresh)
}

@Composable
fun EmployeeSalaryScreenContent(
    uiState: EmployeeSalaryUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit = {},
) {
    GlassBackdrop { hazeState ->
        when {
            uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }

            uiState.errorMessage != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(uiState.errorMessage, color = lornetraDanger)
            }

            else -> LornetraPullToRefresh(
                isRefreshing = uiState.isRefreshing,
                onRefresh = onRefresh,
            ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    Row(
                        modifier = Modifier.padding(bottom = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)
                        Text("My Salary", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
                    }
                }
                val plan = uiState.plan
                if (plan != null) {
                    item {
                        // A null plan name falls back to the title "Salary Plan".
                        SectionCard(title = plan.plan_name ?: "Salary Plan", hazeState = hazeState) {
                            DetailRow("Amount", formatCurrency(plan.total_amount, "PKR"))
                            DetailRow("Frequency", statusLabel(plan.frequency))
                            // The two date rows are skipped when their values are null, so the
                            // card can show as few as two rows.
                            plan.next_due_date?.let { DetailRow("Next Due", formatDate(it)) }
                            plan.last_processed_date?.let { DetailRow("Last Paid", formatDate(it)) }
                        }
                    }
                } else {
                    item { EmptyStateCard("No salary plan set up yet") }
                }
                item {
                    Text(
                        text = "PAYMENT RUNS",
                        color = lornetraDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 1.sp,
                        modifier = Modifier.padding(top = 16.dp),
                    )
                }
                if (uiState.slips.isEmpty()) {
                    item { EmptyStateCard("No payment run history yet") }
                } else {
                    // Keying items by slip id lets LazyColumn keep each row's identity across
                    // refreshes. Compose rejects duplicate keys at runtime, so ids must be unique
                    // within the list.
                    items(uiState.slips, key = { it.id }) { slip -> SlipRow(slip) }
                }
            }
            }
        }
    }
}

@Composable
private fun SlipRow(slip: SalarySlipItem) {
    // Overpayment also counts as full payment, but a zero total never does. For example, paid
    // 50000 of 50000 gives "Paid in full" with the success color. Paid 30000 of 50000 gives the
    // "Paid … of …" text in the dark color. A slip with total 0.0 and paid 0.0 also shows the
    // partial text.
    val fullyPaid = slip.paid_amount >= slip.total_amount && slip.total_amount > 0.0
    ActivityRow(
        icon = Icons.Filled.PriceCheck,
        title = formatDate(slip.slip_date),
        subtitle = if (fullyPaid) "Paid in full"
        else "Paid ${formatCurrency(slip.paid_amount, "PKR")} of ${formatCurrency(slip.total_amount, "PKR")}",
        trailing = formatCurrency(slip.total_amount, "PKR"),
        trailingColor = if (fullyPaid) lornetraSuccess else lornetraDark,
    )
}

@Composable
private fun DetailRow(label: String, value: String) {
    // SpaceBetween pushes the label to the left edge and the value to the right. Top alignment
    // keeps both starting on the same line if the value wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = lornetraGrayMid, fontSize = 13.sp)
        Text(value, color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
