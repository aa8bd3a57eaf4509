/*
 * Renders the admin screen for reviewing wallet deposit and withdrawal requests, letting the admin
 * approve, reject or mark them paid. The stateful entry point collects
 * `AdminWalletRequestsUiState` from `AdminWalletRequestsViewModel`, starts its auto-refresh and
 * passes view-model method references down to a stateless content composable. The content
 * composable keeps only the selected tab locally and draws everything else from the state. It
 * shows a header, a pending-count tile, an optional action error, two tab chips and then a
 * spinner, a load error or the selected list. Each row matches its request id against
 * `uiState.processingKey` to disable its buttons while that request is in flight.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.wallet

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.AdminDepositItem
import com.lornetra.pms.trivxapp.data.model.AdminWithdrawalItem
import com.lornetra.pms.trivxapp.ui.theme.FilterChip
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassCard
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel

/**
 * Stateful wrapper that owns the view model, which comes by default from `viewModel()` scoped to
 * the current owner, and adapts it to `AdminWalletRequestsScreenContent`.
 */
@Composable
fun AdminWalletRequestsScreen(
    onBack: () -> Unit,
    viewModel: AdminWalletRequestsViewModel = viewModel()
) {
    // Each new `uiState` emission recomposes the content below, so every change the view model
    // makes to loading, lists or processing state reaches the screen through this one value.
    val uiState by viewModel.uiState.collectAsState()

    // The `Unit` key makes this block run once when the screen enters composition, not on every
    // recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        viewModel.autoRefresh()
    }

    // The handlers are passed as method references, so each row's click goes straight to the
    // matching view-model call with the request id.
    AdminWalletRequestsScreenContent(
        uiState = uiState,
        onBack = onBack,
        onApproveDeposit = viewModel::approveDeposit,
        onRejectDeposit = viewModel::rejectDeposit,
        onApproveWithdrawal = viewModel::approveWithdrawal,
        onRejectWithdrawal = viewModel::rejectWithdrawal,
        onPayWithdrawal = viewModel::payWithdrawal,
        onRefresh = viewModel::refresh
    )
}

/**
 * Stateless screen body: it reads only `uiState` and reports clicks through callbacks. Every
 * handler except `onBack` defaults to a no-op, so a caller that omits one gets buttons that do
 * nothing when clicked.
 */
@Composable
fun AdminWalletRequestsScreenContent(
    uiState: AdminWalletRequestsUiState,
    onBack: () -> Unit,
    onApproveDeposit: (Int) -> Unit = {},
    onRejectDeposit: (Int) -> Unit = {},
    onApproveWithdrawal: (Int) -> Unit = {},
    onRejectWithdrawal: (Int) -> Unit = {},
    onPayWithdrawal: (Int) -> Unit = {},
    onRefresh: () -> Unit = {}
) {
    // 0 selects deposits, and any other value falls to the withdrawals branch. `remember` keeps
    // the choice across recompositions, but it resets to deposits whenever this composable is
    // recreated.
    var selectedTab by remember { mutableIntStateOf(0) }

    // The `hazeState` supplied by the backdrop is threaded into the stat tile and every request
    // card so they render against the same backdrop.
    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(
            isRefreshing = uiState.isRefreshing,
            onRefresh = onRefresh
        ) {
            // Each section goes into the lazy list as a separate item, so the header, the tile and
            // the tabs scroll along with the requests instead of staying pinned.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Header
                item {
                    Row(
                        modifier = Modifier.padding(bottom = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                        Text(
                            text = "Wallet Requests",
                            modifier = Modifier.padding(start = 12.dp),
                            color = lornetraDark,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Pending count
                item {
                    // The count comes straight from `uiState.pendingCount`, not from the lists, so
                    // it is the same on both tabs.
                    StatTile(
                        value = uiState.pendingCount.toString(),
                        label = "Pending Approval",
                        modifier = Modifier.fillMaxWidth(),
                        hazeState = hazeState
                    )
                }

                // Action errors
                if (uiState.actionError != null) {
                    // An action error sits above the tabs and stays visible alongside the lists,
                    // unlike `errorMessage`, which takes the place of the list content below.
                    item {
                        Text(
                            text = uiState.actionError,
                            color = lornetraDanger,
                            fontSize = 12.sp
                        )
                    }
                }

                // Filter Tabs
                item {
                    Row(
                        modifier = Modifier.padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Chip counts use the full list sizes, including requests that are no
                        // longer pending, and they show even while loading.
                        FilterChip(
                            label = "Deposits (${uiState.deposits.size})",
                            selected = selectedTab == 0,
                            onClick = { selectedTab = 0 }
                        )
                        FilterChip(
                            label = "Withdrawals (${uiState.withdrawals.size})",
                            selected = selectedTab == 1,
                            onClick = { selectedTab = 1 }
                        )
                    }
                }

                // Content
                when {
                    // The branches are checked in order: loading wins over a load error, and a
                    // load error wins over either tab's content. So while `isLoading` is true only
                    // the spinner appears, whatever the lists hold.
                    uiState.isLoading -> {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(32.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(color = lornetraOrange)
                            }
                        }
                    }
                    // A failed load with no requests to show says so, rather than "No ... requests".
                    uiState.errorMessage != null -> {
                        item { Text(uiState.errorMessage, color = lornetraDanger, fontSize = 13.sp) }
                    }
                    // Only the selected tab's list is emitted. Switching tabs swaps the items
                    // rather than hiding them.
                    selectedTab == 0 -> {
                        if (uiState.deposits.isEmpty()) {
                            item { Text("No deposit requests", color = lornetraGrayMid, fontSize = 13.sp) }
                        } else {
                            // Keys are prefixed by kind, so deposit 7 becomes "d7" and withdrawal
                            // 7 becomes "w7", and the two kinds never share a key. The processing
                            // check builds "deposit-7" for the same request, so the view model
                            // must set `processingKey` in exactly that form for the buttons to
                            // disable.
                            items(uiState.deposits, key = { "d${it.id}" }) { deposit ->
                                GlassCard(hazeState = hazeState) {
                                    DepositRow(
                                        deposit = deposit,
                                        isProcessing = uiState.processingKey == "deposit-${deposit.id}",
                                        onApprove = { onApproveDeposit(deposit.id) },
                                        onReject = { onRejectDeposit(deposit.id) }
                                    )
                                }
                            }
                        }
                    }
                    else -> {
                        if (uiState.withdrawals.isEmpty()) {
                            item { Text("No withdrawal requests", color = lornetraGrayMid, fontSize = 13.sp) }
                        } else {
                            // The busy key follows the withdrawal pattern: withdrawal 7 is busy
                            // only when `processingKey` equals "withdrawal-7". Because there is a
                            // single key, at most one row across both lists is disabled at a time.
                            items(uiState.withdrawals, key = { "w${it.id}" }) { withdrawal ->
                                GlassCard(hazeState = hazeState) {
                                    WithdrawalRow(
                                        withdrawal = withdrawal,
                                        isProcessing = uiState.processingKey == "withdrawal-${withdrawal.id}",
                                        onApprove = { onApproveWithdrawal(withdrawal.id) },
                                        onReject = { onRejectWithdrawal(withdrawal.id) },
                                        onPay = { onPayWithdrawal(withdrawal.id) }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}


/**
 * Card body for one deposit: client name and date on the left, amount on the right, then the
 * status line or action buttons from `StatusOrActions`.
 */
@Composable
private fun DepositRow(
    deposit: AdminDepositItem,
    isProcessing: Boolean,
    onApprove: () -> Unit,
    onReject: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                // A null client name is shown as the generic "Client". An empty string is kept as
                // it is.
                Text(deposit.client_name ?: "Client", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(formatDate(deposit.created_at), color = lornetraGrayMid, fontSize = 12.sp)
            }
            // Deposit amounts are drawn in the success colour, while withdrawal amounts use the
            // danger colour.
            Text(formatCurrency(deposit.amount), color = lornetraSuccess, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }

        // Deposits have no pay step, so the shared pending-or-label helper covers every deposit
        // status.
        StatusOrActions(deposit.status, isProcessing, onApprove, onReject)
    }
}

/**
 * Card body for one withdrawal. It handles its own status actions because withdrawals have a
 * third, "approved", stage that offers a pay button.
 */
@Composable
private fun WithdrawalRow(
    withdrawal: AdminWithdrawalItem,
    isProcessing: Boolean,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onPay: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(withdrawal.client_name ?: "Client", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(formatDate(withdrawal.created_at), color = lornetraGrayMid, fontSize = 12.sp)
            }
            Text(formatCurrency(withdrawal.amount), color = lornetraDanger, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }

        // The bank line appears only when `bank_name` is non-null and non-blank. A missing title
        // or account number becomes an empty segment, so a withdrawal with only a bank name
        // renders as " • BankName • ".
        if (!withdrawal.bank_name.isNullOrBlank()) {
            Text(
                "${withdrawal.account_title ?: ""} • ${withdrawal.bank_name} • ${withdrawal.account_number ?: ""}",
                color = lornetraGrayMid,
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 2.dp)
            )
        }

        // Status drives a two-step flow: "pending" offers Reject and Approve, "approved" offers
        // Mark as Paid, and any other value, including null, shows only its label. Matching is
        // exact, so "Pending" falls to the label branch.
        when (withdrawal.status) {
            "pending" -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // In this pending row, processing only disables both buttons. Neither button
                    // swaps in a spinner.
                    Button(
                        onClick = onReject,
                        modifier = Modifier.weight(1f),
                        enabled = !isProcessing,
                        shape = lornetraShape,
                        colors = ButtonDefaults.buttonColors(containerColor = lornetraDanger, contentColor = Color.White)
                    ) { Text("Reject", fontSize = 13.sp) }
                    Button(
                        onClick = onApprove,
                        modifier = Modifier.weight(1f),
                        enabled = !isProcessing,
                        shape = lornetraShape,
                        colors = ButtonDefaults.buttonColors(containerColor = lornetraOrange, contentColor = Color.White)
                    ) { Text("Approve", fontSize = 13.sp) }
                }
            }
            "approved" -> {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        onClick = onPay,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isProcessing,
                        shape = lornetraShape,
                        colors = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White)
                    ) {
                        // While the pay request is in flight, the button is disabled and the label
                        // is replaced by a small white spinner.
                        if (isProcessing) CircularProgressIndicator(modifier = Modifier.padding(2.dp), color = Color.White, strokeWidth = 2.dp)
                        else Text("Mark as Paid", fontSize = 13.sp)
                    }
                }
            }
            else -> {
                // Final or unknown statuses show only the text from `statusLabel`, always in the
                // neutral grey, so a rejected withdrawal is not coloured red here.
                Text(
                    statusLabel(withdrawal.status),
                    modifier = Modifier.padding(top = 6.dp),
                    color = lornetraGrayMid,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * Status line shared by deposit rows: "pending" gets Reject and Approve buttons, and every other
 * status gets a label.
 */
@Composable
private fun StatusOrActions(
    status: String?,
    isProcessing: Boolean,
    onApprove: () -> Unit,
    onReject: () -> Unit
) {
    // A null status matches no string and falls to the label branch, where it is passed to
    // `statusLabel` as null.
    when (status) {
        "pending" -> Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons share the same `enabled` flag, so starting either action locks the pair
            // until `processingKey` no longer names this request.
            Button(
                onClick = onReject,
                modifier = Modifier.weight(1f),
                enabled = !isProcessing,
                shape = lornetraShape,
                colors = ButtonDefaults.buttonColors(containerColor = lornetraDanger, contentColor = Color.White)
            ) { Text("Reject", fontSize = 13.sp) }
            Button(
                onClick = onApprove,
                modifier = Modifier.weight(1f),
                enabled = !isProcessing,
                shape = lornetraShape,
                colors = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White)
            ) {
                // Only the Approve button shows the spinner during processing. Reject keeps its
                // text and is simply disabled.
                if (isProcessing) CircularProgressIndicator(modifier = Modifier.padding(2.dp), color = Color.White, strokeWidth = 2.dp)
                else Text("Approve", fontSize = 13.sp)
            }
        }
        else -> {
            // This label is red only for the exact status "rejected". Every other non-pending
            // status is grey.
            Text(
                statusLabel(status),
                modifier = Modifier.padding(top = 6.dp),
                color = if (status == "rejected") lornetraDanger else lornetraGrayMid,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
