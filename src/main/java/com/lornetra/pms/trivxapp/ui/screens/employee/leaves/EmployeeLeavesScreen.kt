/*
 * Shows the employee's leave requests and a form that either creates a new request or edits a
 * pending one. The screen collects the view model's state and keeps the form fields in local
 * state. It shows a spinner while loading, the error text when there is one, and otherwise a
 * pull-to-refresh list. The list runs, in order: the header, three status counts, the form card,
 * and the requests. Tapping Edit on a row copies that leave into the form through fill, which sets
 * editingId. The form button then calls updateLeave instead of submitLeave. A new non-null
 * submitSuccess empties the form, and so does deleting the leave that is being edited.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.leaves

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.LeaveItem
import com.lornetra.pms.trivxapp.ui.screens.tasks.assign.pickDate
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateCard
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassCard
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.invoiceStatusColor
import com.lornetra.pms.trivxapp.util.statusLabel

/**
 * The employee's leave requests: counts by status, a form that requests a leave or edits a pending
 * one, and the list, where pending requests can be edited or deleted.
 */
@Composable
fun EmployeeLeavesScreen(
    onBack: () -> Unit,
    viewModel: EmployeeLeavesViewModel = viewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new uiState.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Because the key is Unit, autoRefresh is launched once when the screen enters composition,
    // not on each recomposition. It is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    // Form state; editingId is the pending leave being edited, null for a new request.
    var editingId by remember { mutableStateOf<Int?>(null) }
    // These fields use plain remember, not rememberSaveable, so a half-filled form does not
    // survive activity recreation.
    var startDate by remember { mutableStateOf("") }
    var endDate by remember { mutableStateOf("") }
    var reason by remember { mutableStateOf("") }
    // With a leave, fill copies its id, dates and reason into the form. With null, it sets
    // editingId to null and every field to "". Through orEmpty, a null field on a leave also
    // becomes "": a leave whose reason is null fills the reason box with nothing.
    fun fill(leave: LeaveItem?) {
        editingId = leave?.id
        startDate = leave?.start_date.orEmpty()
        endDate = leave?.end_date.orEmpty()
        reason = leave?.reason.orEmpty()
    }
    // A saved request or edit empties the form.
    LaunchedEffect(uiState.submitSuccess) { if (uiState.submitSuccess != null) fill(null) }

    // The hazeState this lambda receives is passed to every StatTile, SectionCard and GlassCard
    // below.
    GlassBackdrop { hazeState ->
        when {
            // The branch order matters: isLoading wins, so an error stays hidden while loading is
            // true. Only the last branch offers pull to refresh, so the error view has no refresh
            // gesture.
            uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
            uiState.errorMessage != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // uiState is a delegated property, so the null check above gives no smart cast; !!
                // re-reads the same value instead.
                Text(uiState.errorMessage!!, color = lornetraDanger)
            }
            else -> LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::refresh) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    item {
                        Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                            Text("My Leaves", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
                        }
                    }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The counts come from uiState.stats as supplied, not from counting
                            // the leaves list below.
                            StatTile(uiState.stats.pending.toString(), "Pending", Modifier.weight(1f), hazeState)
                            StatTile(uiState.stats.approved.toString(), "Approved", Modifier.weight(1f), hazeState)
                            StatTile(uiState.stats.rejected.toString(), "Rejected", Modifier.weight(1f), hazeState)
                        }
                    }
                    item {
                        // The title and button text follow editingId. The Cancel action appears
                        // only while editing, and it clears both the form and the view model's
                        // messages.
                        SectionCard(
                            title = if (editingId == null) "Request Leave" else "Edit Leave",
                            actionLabel = if (editingId == null) null else "Cancel",
                            onAction = { fill(null); viewModel.clearMessages() },
                            hazeState = hazeState,
                        ) {
                            // pickDate writes its chosen value straight into the field as a
                            // string. Nothing here checks that the end date comes after the start
                            // date.
                            DateField("Start Date", startDate) { pickDate(context) { startDate = it } }
                            DateField("End Date", endDate) { pickDate(context) { endDate = it } }
                            OutlinedTextField(
                                value = reason,
                                onValueChange = { reason = it },
                                label = { Text("Reason") },
                                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                                shape = lornetraShape,
                            )
                            // The error and success texts are read independently, so both show if
                            // both are set.
                            uiState.submitError?.let { Text(it, color = lornetraDanger, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)) }
                            uiState.submitSuccess?.let { Text(it, color = lornetraSuccess, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)) }
                            // editingId is copied to a local val first, because a delegated var
                            // cannot be smart-cast after the null check. The reason is trimmed;
                            // the dates are sent exactly as picked. The button is disabled while
                            // isSubmitting is true, which stops a second tap from sending a
                            // duplicate request.
                            Button(
                                onClick = {
                                    val id = editingId
                                    if (id == null) viewModel.submitLeave(startDate, endDate, reason.trim())
                                    else viewModel.updateLeave(id, startDate, endDate, reason.trim())
                                },
                                enabled = !uiState.isSubmitting,
                                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                                shape = lornetraShape,
                                colors = ButtonDefaults.buttonColors(containerColor = lornetraOrange, contentColor = Color.White),
                            ) {
                                Text(if (editingId == null) "Submit Request" else "Save Changes")
                            }
                        }
                    }
                    item {
                        // The count in the heading is the size of the loaded leaves list, which
                        // can differ from the stat tiles above.
                        Text("My Requests (${uiState.leaves.size})", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
                    }
                    if (uiState.leaves.isEmpty()) {
                        item { EmptyStateCard("No leave requests yet.") }
                    } else {
                        // Keying items by id keeps each row's composition tied to its leave across
                        // refreshes. LazyColumn rejects duplicate keys, so the ids must be unique.
                        items(uiState.leaves, key = { it.id }) { leave ->
                            GlassCard(hazeState) {
                                // onEdit clears the old messages before loading the leave into the
                                // form. The lambda given to deleteLeave empties the form only if,
                                // when it runs, editingId still equals the deleted leave's id.
                                LeaveRow(
                                    leave = leave,
                                    enabled = !uiState.isSubmitting,
                                    onEdit = { viewModel.clearMessages(); fill(leave) },
                                    onDelete = { viewModel.deleteLeave(leave.id) { if (editingId == leave.id) fill(null) } },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders a date as a tappable field. onValueChange ignores input, so the shown text changes only
 * when the caller updates value.
 */
@Composable
private fun DateField(label: String, value: String, onClick: () -> Unit) {
    // The field is disabled so taps reach the Box, which opens the date picker.
    Box(modifier = Modifier.fillMaxWidth().padding(top = 6.dp).clickable(onClick = onClick)) {
        // The disabled colours are overridden so the field keeps a readable border, label and text
        // even though enabled is false.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            label = { Text(label) },
            modifier = Modifier.fillMaxWidth(),
            shape = lornetraShape,
            colors = OutlinedTextFieldDefaults.colors(
                disabledBorderColor = lornetraGrayMid.copy(alpha = 0.4f),
                disabledLabelColor = lornetraGrayMid,
                disabledTextColor = lornetraDark,
            ),
        )
    }
}

/**
 * Shows one leave: its date span and status, then the reason and decision note when present, and
 * Edit and Delete links when the status is pending.
 */
@Composable
private fun LeaveRow(leave: LeaveItem, enabled: Boolean, onEdit: () -> Unit, onDelete: () -> Unit) {
    // The raw date strings are compared. Identical strings show one formatted date; otherwise both
    // dates are formatted and joined with an en dash.
    val days = if (leave.start_date == leave.end_date) formatDate(leave.start_date)
    else "${formatDate(leave.start_date)} – ${formatDate(leave.end_date)}"
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(days, color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The status colour comes from invoiceStatusColor, the same mapping the invoices
            // screen uses.
            Text(statusLabel(leave.status), color = invoiceStatusColor(leave.status), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // isNullOrBlank lets the compiler treat reason as a non-null String inside the if. Both
        // optional lines are skipped when they are empty or whitespace.
        if (!leave.reason.isNullOrBlank()) Text(leave.reason, color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        if (!leave.decision_note.isNullOrBlank()) Text(leave.decision_note, color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        // Only a pending request can still be changed.
        if (leave.status == "pending") {
            // The two links sit at the right edge, 16dp apart. Both are disabled while a submit is
            // running.
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.End)) {
                Text("Edit", color = lornetraOrangeDark, fontSize = 13.sp, fontWeight = FontWeight.Medium, modifier = Modifier.clickable(enabled = enabled, onClick = onEdit))
                Text("Delete", color = lornetraDanger, fontSize = 13.sp, fontWeight = FontWeight.Medium, modifier = Modifier.clickable(enabled = enabled, onClick = onDelete))
            }
        }
    }
}
