/*
 * Two admin screens create a client or an employee account on one shared form. Each screen clears
 * its view model's old messages on entry and passes the five field values to submit by index.
 * PersonForm holds the typed text and empties it only when the callback handed to submit is
 * called. The employee screen adds a role picker whose choice is sent with the fields.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.create

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.FilterChip
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess

@Composable
fun AdminAddClientScreen(onBack: () -> Unit, viewModel: AdminAddClientViewModel = viewModel()) {
    // collectAsState recomposes on each new state, so the form's spinner and messages follow the
    // latest emission.
    val uiState by viewModel.uiState.collectAsState()
    // The view model outlives this screen, so a message from an earlier visit is cleared on entry.
    LaunchedEffect(Unit) { viewModel.clearMessages() }
    // The indices follow PersonForm's label order, so v[0] is the username and v[4] the password.
    // onDone goes to the view model, which decides when the form is emptied.
    PersonForm("Add Client", "Create Client", uiState.isSubmitting, uiState.submitError, uiState.submitSuccess, onBack) { v, onDone ->
        viewModel.submit(v[0], v[1], v[2], v[3], v[4], onDone)
    }
}

@Composable
fun AdminAddEmployeeScreen(onBack: () -> Unit, viewModel: AdminAddEmployeeViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    // The chosen role is held here and not in the view model, so it starts as null each time the
    // screen enters composition. Null means no role and is passed to submit as it is.
    var roleId by remember { mutableStateOf<Int?>(null) }
    // The key Unit never changes, so the clearing runs once per entry and not on recomposition.
    LaunchedEffect(Unit) { viewModel.clearMessages() }
    // The submit callback resets roleId before running the form's onDone, so after a create both
    // the fields and the chosen role are empty.
    PersonForm(
        "Add Staff", "Create Employee", uiState.isSubmitting, uiState.submitError, uiState.submitSuccess, onBack,
        extraFields = {
            if (uiState.roles.isNotEmpty()) {
                // The role row appears only when the view model has roles. With an empty list
                // submit still runs, and roleId stays null.
                Text("Role", color = lornetraGrayMid, fontSize = 13.sp)
                // horizontalScroll lets the chips run past the screen width instead of wrapping.
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping the selected chip clears the choice and tapping another replaces it,
                    // so at most one role is chosen. A role with no name shows as "Role".
                    uiState.roles.forEach { role ->
                        FilterChip(role.name ?: "Role", roleId == role.id) { roleId = if (roleId == role.id) null else role.id }
                    }
                }
            }
        },
    ) { v, onDone ->
        viewModel.submit(v[0], v[1], v[2], v[3], v[4], roleId) { roleId = null; onDone() }
    }
}

/**
 * The fields both create screens share, in the order the view models' submit takes them:
 * username, email, full name, phone, password. onSubmit gets their values and a callback that
 * empties the form once the account is created.
 */
@Composable
private fun PersonForm(
    title: String,
    submitLabel: String,
    isSubmitting: Boolean,
    submitError: String?,
    submitSuccess: String?,
    onBack: () -> Unit,
    extraFields: @Composable () -> Unit = {},
    onSubmit: (List<String>, () -> Unit) -> Unit,
) {
    // This list sets the field order and the indices the screens read. The "Password" label is
    // matched by its text to mask that field.
    val labels = listOf("Username", "Email", "Full Name", "Phone", "Password")
    // remember keeps the typed text across recompositions, but it is lost when the form leaves
    // composition. The list starts with one empty string per label.
    val values = remember { mutableStateListOf("", "", "", "", "") }

    GlassBackdrop { _ ->
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(bottom = 4.dp)) {
                RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                Text(title, color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
            }
            // Each field writes back to its own index, so labels and values must keep the same
            // length.
            labels.forEachIndexed { i, label ->
                OutlinedTextField(
                    value = values[i],
                    onValueChange = { values[i] = it },
                    label = { Text(label) },
                    singleLine = true,
                    visualTransformation = if (label == "Password") PasswordVisualTransformation() else VisualTransformation.None,
                    modifier = Modifier.fillMaxWidth(),
                    shape = lornetraShape,
                )
            }
            // Screen-specific fields, such as the role chips, sit below the shared fields and
            // above the messages.
            extraFields()
            // Error and success are checked separately, so if both are set, both lines appear.
            if (submitError != null) Text(submitError, color = lornetraDanger, fontSize = 13.sp)
            if (submitSuccess != null) Text(submitSuccess, color = lornetraSuccess, fontSize = 13.sp)
            // toList passes a copy, so edits made while a request runs don't change what was sent.
            // The reset callback blanks each index in place. The button is disabled while
            // isSubmitting, which blocks a second submit.
            Button(
                onClick = { onSubmit(values.toList()) { values.indices.forEach { values[it] = "" } } },
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth(),
                shape = lornetraShape,
                colors = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White),
            ) {
                // While a submit is in progress the spinner replaces the label.
                if (isSubmitting) CircularProgressIndicator(modifier = Modifier.padding(2.dp), strokeWidth = 2.dp, color = Color.White)
                else Text(submitLabel)
            }
        }
    }
}
