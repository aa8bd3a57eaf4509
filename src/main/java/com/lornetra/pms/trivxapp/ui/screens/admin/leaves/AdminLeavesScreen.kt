/*
 * Shows the admin list of leave requests, split into pending and decided groups, with approve and
 * reject buttons on pending entries. AdminLeavesScreen collects the view model's state, starts
 * autoRefresh from a one-time effect, and passes the state and method references to the stateless
 * AdminLeavesScreenContent, which can also be driven by a hand-built state. The content filters
 * leaves by their status string and lays out a header, a pending-count tile, any action error, the
 * pending section and a history section in one LazyColumn inside pull-to-refresh. AdminLeaveRow
 * formats each request's dates and shows buttons only for pending rows, disabling them while that
 * row's id equals processingId.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.leaves

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.AdminLeaveItem
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.LornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.LornetraShape
import com.lornetra.pms.trivxapp.ui.theme.LornetraSuccess
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel

@Composable
fun AdminLeavesScreen(
    onBack:    () -> Unit,
    viewModel: AdminLeavesViewModel = viewModel()
) {
    // collectAsState recomposes this screen on every new state the view model emits, so the
    // content below always reflects the latest value.
    val uiState by viewModel.uiState.collectAsState()
    // The Unit key means autoRefresh is launched once when the screen enters composition and is
    // not restarted on recomposition; the coroutine is cancelled when the screen leaves
    // composition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }
    AdminLeavesScreenContent(
        uiState    = uiState,
        onBack     = onBack,
        onApprove  = viewModel::approve,
        onReject   = viewModel::reject,
        onRefresh  = viewModel::refresh
    )
}

@Composable
fun AdminLeavesScreenContent(
    uiState:   AdminLeavesUiState,
    onBack:    () -> Unit,
    onApprove: (Int) -> Unit = {},
    onReject:  (Int) -> Unit = {},
    onRefresh: () -> Unit = {}
) {
    // The two filters are complementary, so every leave lands in exactly one list. The comparison
    // is case-sensitive: a status of "Pending" would appear under history.
    val pending    = uiState.leaves.filter { it.status == "pending" }
    val decided    = uiState.leaves.filter { it.status != "pending" }

    GlassBackdrop { hazeState ->
    LornetraPullToRefresh(
        isRefreshing = uiState.isRefreshing,
        onRefresh    = onRefresh) {
    LazyColumn(
        modifier            = Modifier.fillMaxSize(),
        contentPadding      = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Row(
                modifier           = Modifier.padding(bottom = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment  = Alignment.CenterVertically
            ) {
                RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                Text("Leave Requests",
                    color      = LornetraDark,
                    fontSize   = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier   = Modifier.padding(start = 12.dp))
            }
        }

        // Pending count banner
        item {
            // The tile shows uiState.pendingCount, a separate value from pending.size used in the
            // section header, so the two numbers come from different sources.
            StatTile(
                value    = uiState.pendingCount.toString(),
                label    = "Pending Approval",
                modifier = Modifier.fillMaxWidth(),
                hazeState = hazeState
            )
        }

        if (uiState.actionError != null) {
            item { Text(uiState.actionError, color = LornetraDanger, fontSize = 12.sp) }
        }

        // Pending section
        item {
            Text("Pending (${pending.size})",
                color      = LornetraDark,
                fontSize   = 14.sp,
                fontWeight = FontWeight.SemiBold,
                modifier   = Modifier.padding(top = 4.dp, bottom = 2.dp))
        }

        // The branches are checked in order: loading beats an error, and an error beats an empty
        // list. With isLoading true and errorMessage set, only the spinner shows. The history
        // section sits outside this chain and still renders while loading or after an error.
        if (uiState.isLoading) {
            item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        } else if (uiState.errorMessage != null) {
            // A failed load with nothing to show says so, rather than "No pending requests."
            item { Text(uiState.errorMessage, color = LornetraDanger, fontSize = 14.sp) }
        } else if (pending.isEmpty()) {
            item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { Text("No pending requests.", color = LornetraGrayMid, fontSize = 14.sp) } }
        } else {
            // Keying by id keeps each row's identity when the list changes. LazyColumn keys must
            // be unique across all items, so an id must not appear in both pending and decided.
            items(pending.size, key = { pending[it].id }) { i ->
                AdminLeaveRow(
                    leave        = pending[i],
                    isProcessing = uiState.processingId == pending[i].id,
                    onApprove    = { onApprove(pending[i].id) },
                    onReject     = { onReject(pending[i].id) }
                )
            }
        }

        // History section
        if (decided.isNotEmpty()) {
            item {
                Text("History (${decided.size})",
                    color      = LornetraDark,
                    fontSize   = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier   = Modifier.padding(top = 12.dp, bottom = 2.dp))
            }
                // History rows get no-op callbacks and isProcessing false; their buttons are never
                // drawn because AdminLeaveRow shows them only for the "pending" status.
                items(decided.size, key = { decided[it].id }) { i ->
                AdminLeaveRow(
                    leave        = decided[i],
                    isProcessing = false,
                    onApprove    = {},
                    onReject     = {}
                )
            }
        }
    }
    }
    }
}

@Composable
private fun AdminLeaveRow(
    leave:        AdminLeaveItem,
    isProcessing: Boolean,
    onApprove:    () -> Unit,
    onReject:     () -> Unit
) {
    // Null dates become empty strings, so equal values, including both null, give one formatted
    // date, and different values give "start – end". Any exception thrown by formatDate leaves the
    // date line empty instead of failing the row.
    val days = try {
        val s = leave.start_date ?: ""
        val e = leave.end_date ?: ""
        if (s == e) formatDate(s) else "${formatDate(s)} – ${formatDate(e)}"
    } catch(_: Exception) { "" }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier           = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment  = Alignment.CenterVertically
        ) {
            Column {
                // A missing employee name falls back to the generic label so the row never shows a
                // blank title.
                Text(leave.employee_name ?: "Employee",
                    color      = LornetraDark,
                    fontSize   = 14.sp,
                    fontWeight = FontWeight.Medium)
                Text(days, color = LornetraGrayMid, fontSize = 12.sp)
            }
            val sl = statusLabel(leave.status)
            // Colour follows the raw status: approved is green, rejected is red, and anything
            // else, including pending or an unknown value, is orange. The text itself comes from
            // statusLabel.
            Text(sl, color = when(leave.status) { "approved" -> LornetraSuccess; "rejected" -> LornetraDanger; else -> LornetraOrange },
                fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // isNullOrBlank also skips whitespace-only reasons, and its contract lets reason be used
        // as non-null on the next line.
        if (!leave.reason.isNullOrBlank()) {
            Text(leave.reason, color = LornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        }

        if (leave.status == "pending") {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons are disabled while this row is processing, so a second approve or
                // reject on the same row cannot start. Other rows stay enabled because
                // processingId holds a single id.
                Button(
                    onClick  = onReject,
                    enabled  = !isProcessing,
                    modifier = Modifier.weight(1f),
                    shape = LornetraShape, 
                    colors   = ButtonDefaults.buttonColors(containerColor = LornetraDanger, contentColor = Color.White)
                ) { Text("Reject", fontSize = 13.sp) }
                Button(
                    onClick  = onApprove,
                    enabled  = !isProcessing,
                    modifier = Modifier.weight(1f),
                    shape = LornetraShape, 
                    colors   = ButtonDefaults.buttonColors(containerColor = LornetraSuccess, contentColor = Color.White)
                ) {
                    // The spinner replaces the Approve label whenever this row is processing,
                    // including when the action in progress is a reject.
                    if (isProcessing) CircularProgressIndicator(Modifier.padding(2.dp), Color.White, strokeWidth = 2.dp)
                    else Text("Approve", fontSize = 13.sp)
                }
            }
        }
    }
}
