/*
 * Shows an admin list of client updates and an inline form for posting a new one.
 * AdminUpdatesScreen reads the view model's uiState, calls autoRefresh once on entry and again on
 * each pull-to-refresh, and builds one LazyColumn holding the header, the form toggle, the
 * optional form, messages and the list. NewUpdateForm keeps its own field state, checks it, and
 * passes client id, title, description and date string up. The screen forwards these to
 * viewModel.submitUpdate along with a callback that hides the form. pickDate opens the platform
 * date dialog and returns a yyyy-MM-dd string, and UpdateRow draws a single update.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.updates

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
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
import com.lornetra.pms.trivxapp.data.model.AdminClientItem
import com.lornetra.pms.trivxapp.data.model.AdminUpdateItem
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import com.lornetra.pms.trivxapp.util.formatDate
import dev.chrisbanes.haze.HazeState
import java.util.Calendar
import java.util.Locale

@Composable
fun AdminUpdatesScreen(
    onBack: () -> Unit,
    startWithForm: Boolean = false,
    viewModel: AdminUpdatesViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the toggle survives recomposition; startWithForm is read only when this state
    // is first created, so changing the argument later has no effect.
    var showForm by remember { mutableStateOf(startWithForm) }

    // Keyed on Unit, so it runs once when the screen enters composition rather than on every
    // recomposition; pull-to-refresh calls the same autoRefresh.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::autoRefresh) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(
                    modifier = Modifier.padding(bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RoundIconButton(Icons.Filled.ArrowBack, "Back", onClick = onBack)
                    Text("Client Updates", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = lornetraDark, modifier = Modifier.padding(start = 12.dp))
                }
            }
            item {
                Button(
                    onClick = { viewModel.clearMessages(); showForm = !showForm },
                    modifier = Modifier.fillMaxWidth(),
                    shape = lornetraShape,
                    colors = ButtonDefaults.buttonColors(containerColor = lornetraOrange, contentColor = Color.White),
                ) { Text(if (showForm) "Cancel" else "Post New Update", fontSize = 14.sp, fontWeight = FontWeight.Medium) }
            }
            // When hidden, NewUpdateForm leaves composition and its remembered fields are dropped,
            // so reopening the form starts with everything empty.
            if (showForm) {
                item {
                    // The trailing lambda given to submitUpdate sets showForm to false, which
                    // closes the form and clears its fields; the view model decides when that
                    // lambda runs.
                    NewUpdateForm(
                        clients       = uiState.clients,
                        isSubmitting  = uiState.isSubmitting,
                        submitError   = uiState.submitError,
                        onSubmit      = { clientId, title, desc, date ->
                            viewModel.submitUpdate(clientId, title, desc, date) { showForm = false }
                        },
                    )
                }
            }
            // Sits outside the showForm branch, so a success message can stay visible after the
            // form has closed.
            if (uiState.submitSuccess != null) {
                item { Text(uiState.submitSuccess ?: "", fontSize = 13.sp, color = lornetraSuccess) }
            }
            // The count comes from the current list, so it can show a stale or zero value while
            // loading or when an error is shown.
            item { Text("Recent Updates (${uiState.updates.size})", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = lornetraDark, modifier = Modifier.padding(top = 4.dp, bottom = 2.dp)) }
            // Loading takes priority over an error, and an error over an empty list; rows are
            // drawn only when none of the three applies.
            if (uiState.isLoading) { item { CircularProgressIndicator(modifier = Modifier.padding(16.dp)) } }
            else if (uiState.errorMessage != null) { item { Text(uiState.errorMessage ?: "", color = lornetraDanger) } }
            else if (uiState.updates.isEmpty()) { item { Text("No updates yet.", fontSize = 13.sp, color = lornetraGrayMid) } }
            else {
                // Keys let Compose keep each row's identity across refreshes, and a LazyColumn
                // requires them to be unique within the list.
                items(uiState.updates, key = { it.id }) { update ->
                    UpdateRow(update)
                }
            }
        }
        } // LornetraPullToRefresh
    }
}

@Composable
private fun NewUpdateForm(
    clients       : List<AdminClientItem>,
    isSubmitting  : Boolean,
    submitError   : String?,
    onSubmit      : (Int, String, String, String) -> Unit,
) {
    val context = LocalContext.current
    // Stays null until a client is tapped in the list below, and the submit checks rely on that.
    var selectedClient   by remember { mutableStateOf<AdminClientItem?>(null) }
    var showClientList   by remember { mutableStateOf(false) }
    var title            by remember { mutableStateOf("") }
    var shortDescription by remember { mutableStateOf("") }
    var updateDate       by remember { mutableStateOf("") }
    // Holds only client-side validation messages; it is reset on every submit press before the
    // checks run.
    var localError       by remember { mutableStateOf<String?>(null) }

    Column(
        modifier            = Modifier.fillMaxWidth().background(lornetraSurface, lornetraShape).padding(16.dp),
    ) {
        Text("Post New Update", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = lornetraDark)

        // Client selector
        Column(modifier = Modifier.padding(top = 12.dp)) {
            // The field is disabled so it does not take input itself; the tap lands on this Box's
            // clickable, which opens or closes the inline list.
            Box(modifier = Modifier.fillMaxWidth().clickable { showClientList = !showClientList }) {
                OutlinedTextField(
                    value         = selectedClient?.name ?: "",
                    onValueChange = {},
                    enabled       = false,
                    readOnly      = true,
                    label         = { Text("Client") },
                    modifier      = Modifier.fillMaxWidth(),
                    shape         = lornetraShape,
                    colors        = OutlinedTextFieldDefaults.colors(
                        disabledTextColor   = lornetraDark,
                        disabledBorderColor = lornetraGrayMid.copy(alpha = 0.4f),
                        disabledLabelColor  = lornetraGrayMid,
                    ),
                )
            }
            // The inline list is capped at 220dp by heightIn, so a long client list scrolls inside
            // the inner LazyColumn instead of stretching the form.
            if (showClientList) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 220.dp)
                        .padding(top = 6.dp)
                        .background(lornetraSurface, lornetraShape),
                ) {
                    LazyColumn {
                        // Picking a client stores it and closes the list; a client with no name
                        // shows as a blank row but can still be chosen.
                        items(clients, key = { it.id }) { client ->
                            DropdownMenuItem(
                                text    = { Text(client.name ?: "") },
                                onClick = { selectedClient = client; showClientList = false },
                            )
                        }
                    }
                }
            }
        }

        // Title
        Column(modifier = Modifier.padding(top = 10.dp)) {
            OutlinedTextField(
                value         = title,
                onValueChange = { title = it },
                label         = { Text("Update Title") },
                modifier      = Modifier.fillMaxWidth(),
                shape         = lornetraShape,
            )
        }

        // Short description
        Column(modifier = Modifier.padding(top = 10.dp)) {
            OutlinedTextField(
                value         = shortDescription,
                onValueChange = { shortDescription = it },
                label         = { Text("Short Description") },
                modifier      = Modifier.fillMaxWidth(),
                shape         = lornetraShape,
            )
        }

        // Date picker trigger
        Column(modifier = Modifier.padding(top = 10.dp)) {
            // Same disabled-field pattern as the client selector; the chosen date string replaces
            // updateDate, which the field then displays.
            Box(modifier = Modifier.clickable { pickDate(context) { updateDate = it } }) {
                OutlinedTextField(
                    value         = updateDate,
                    onValueChange = {},
                    enabled       = false,
                    readOnly      = true,
                    label         = { Text("Update Date") },
                    trailingIcon  = { Icon(Icons.Filled.DateRange, null) },
                    modifier      = Modifier.fillMaxWidth(),
                    shape         = lornetraShape,
                    colors        = OutlinedTextFieldDefaults.colors(
                        disabledTextColor         = lornetraDark,
                        disabledBorderColor       = lornetraGrayMid.copy(alpha = 0.4f),
                        disabledTrailingIconColor = lornetraGrayMid,
                        disabledLabelColor        = lornetraGrayMid,
                    ),
                )
            }
        }

        // A local validation message wins over the server's submitError, so only one message is
        // shown at a time.
        if (localError != null || submitError != null) {
            Text(localError ?: submitError ?: "", fontSize = 12.sp, color = lornetraDanger, modifier = Modifier.padding(top = 8.dp))
        }

        Column(modifier = Modifier.padding(top = 12.dp)) {
            Button(
                onClick  = {
                    localError = null
                    when {
                        // The checks run in order and only the first failure is reported; the
                        // short description is never required and may be sent blank.
                        selectedClient == null -> localError = "Please select a client."
                        title.isBlank()        -> localError = "Please enter a title."
                        updateDate.isBlank()   -> localError = "Please select a date."
                        else -> onSubmit(selectedClient!!.id, title, shortDescription, updateDate)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled  = !isSubmitting,
                shape    = lornetraShape,
                colors   = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White),
            ) {
                // While isSubmitting is true the button is disabled and a small white spinner
                // takes the place of the label, which blocks repeated posts.
                if (isSubmitting) CircularProgressIndicator(modifier = Modifier.padding(2.dp), strokeWidth = 2.dp, color = Color.White)
                else Text("Post Update")
            }
        }
    }
}

/**
 * Opens the platform DatePickerDialog set to today's date from Calendar. The dialog reports the
 * month starting from zero, hence m + 1; for example, month index 0 with day 9 becomes "01" and
 * "09". Locale.US keeps the digits in ASCII whatever the device locale, and onPicked runs only
 * when a date is confirmed.
 */
private fun pickDate(context: Context, onPicked: (String) -> Unit) {
    val cal = Calendar.getInstance()
    DatePickerDialog(
        context,
        { _, y, m, d -> onPicked("%04d-%02d-%02d".format(Locale.US, y, m + 1, d)) },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH),
    ).show()
}

@Composable
private fun UpdateRow(update: AdminUpdateItem) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            // weight(1f) gives the pin and title all the leftover width, so the date stays pinned
            // to the right edge.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                if (update.is_pinned) Icon(Icons.Filled.PushPin, null, tint = lornetraOrangeDark, modifier = Modifier.padding(end = 6.dp))
                Text(update.title ?: "Update", fontSize = 14.sp, fontWeight = FontWeight.Medium, color = lornetraDark)
            }
            // The raw update_date is passed through formatDate for display; that helper decides
            // how the value appears.
            Text(formatDate(update.update_date), fontSize = 11.sp, color = lornetraGrayMid)
        }
        Text(
            text     = buildString { append(update.client_name ?: ""); if (update.project_name != null) append(" • ${update.project_name}") },
            modifier = Modifier.padding(top = 2.dp),
            fontSize = 12.sp,
            color    = lornetraGrayMid,
        )
        // The description line is left out when it is null, empty or only whitespace, so no empty
        // gap appears under the row.
        if (!update.short_description.isNullOrBlank()) {
            Text(update.short_description, modifier = Modifier.padding(top = 2.dp), fontSize = 12.sp, color = lornetraGrayMid)
        }
    }
}
