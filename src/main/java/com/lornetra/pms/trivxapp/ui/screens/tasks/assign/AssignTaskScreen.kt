/*
 * Builds the Compose form through which a user assigns a new task to one or more employees in a
 * project. The screen reads its lists, load errors and progress flags from the view model's
 * uiState flow. It keeps what the user types or picks in local remembered state, and passes those
 * values to viewModel.submit only after its own checks pass. Picking a project asks the view model
 * for that project's milestones, and a non-null submitSuccess closes the screen through onBack.
 * pickDate turns a platform date dialog into the year-month-day string used as the due date.
 */
package com.lornetra.pms.trivxapp.ui.screens.tasks.assign

import android.app.DatePickerDialog
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import java.util.Calendar
import java.util.Locale

/**
 * Renders the whole form as one lazy list. isAdmin is handed to the view model once, and it also
 * picks the wording shown when there are no projects. onBack is used both by the header arrow and
 * after a successful submit.
 */
@Composable
fun AssignTaskScreen(
    isAdmin: Boolean,
    onBack: () -> Unit,
    viewModel: AssignTaskViewModel = viewModel()
) {
    // collectAsState recomposes the screen each time the view model emits a new state, so every
    // uiState read below reflects the latest emission.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // The Unit key makes this run once, when the screen enters composition. A later change of
    // isAdmin does not call init again.
    LaunchedEffect(Unit) { viewModel.init(isAdmin) }

    // Restarts whenever submitSuccess changes. A non-null value is shown as a toast, cleared, so that
    // the screen opened again stays open, and then the screen leaves through onBack. A null value
    // does nothing.
    LaunchedEffect(uiState.submitSuccess) {
        if (uiState.submitSuccess != null) {
            Toast.makeText(context, uiState.submitSuccess, Toast.LENGTH_SHORT).show()
            viewModel.clearMessages()
            onBack()
        }
    }

    // ── Form state ─────────────────────────────────────────────────────────
    var taskTitle    by remember { mutableStateOf("") }
    // Each form value uses remember, so it survives recomposition but starts over from these
    // defaults when the screen enters composition anew.
    var description  by remember { mutableStateOf("") }
    // Projects are id-to-name pairs: first is the id sent to the view model, and second is the
    // text shown.
    var selectedProject by remember { mutableStateOf<Pair<Int, String>?>(null) }
    var showProjectList by remember { mutableStateOf(false) }

    // Reset to null whenever a different project is picked, so a milestone can never belong to
    // another project than the one selected.
    var selectedMilestone by remember { mutableStateOf<Pair<Int, String>?>(null) }
    var showMilestoneList by remember { mutableStateOf(false) }

    // Holds the lowercase value that is submitted, not the capitalised label shown on the buttons;
    // "medium" is preselected.
    var priority     by remember { mutableStateOf("medium") }
    // Stays an empty string until a date is picked, and is submitted as is, so the due date is
    // optional.
    var dueDate      by remember { mutableStateOf("") }

    // Multi-select employees
    var selectedEmpIds    by remember { mutableStateOf(setOf<Int>()) }
    // One flag per dropdown controls whether its list is expanded. Tapping the field toggles it,
    // and choosing a project or milestone closes it; the employee list stays open for multiple
    // picks.
    var showEmployeeList  by remember { mutableStateOf(false) }
    // Holds only client-side validation messages. It is kept apart from the view model's
    // submitError so that one can be cleared without the other.
    var localError        by remember { mutableStateOf<String?>(null) }

    // Items are added conditionally, and the early returns below stop adding any more. A state
    // that returns early therefore shows only the header plus one status item.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // ── Header ─────────────────────────────────────────────────────────
        item {
            Row(
                modifier = Modifier.padding(bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                Text(
                    "Assign Task",
                    color = lornetraDark,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 12.dp)
                )
            }
        }

        // ── Loading projects ───────────────────────────────────────────────
        if (uiState.isLoadingProjects) {
            // The loading check comes before the empty check, so an empty project list seen while
            // loading shows this spinner rather than the "no projects" text.
            item {
                CircularProgressIndicator(
                    color = lornetraOrange,
                    modifier = Modifier.size(40.dp).padding(top = 32.dp)
                )
            }
            // Ends the list builder here, so no form field exists until projects have loaded.
            return@LazyColumn
        }

        // ── Project dropdown ───────────────────────────────────────────────
        if (uiState.projects.isEmpty()) {
            item {
                // A load error takes precedence. Without one, the message depends on isAdmin,
                // because the lists differ by role.
                Text(
                    text = uiState.loadError ?: if (isAdmin) "No projects found." else "You are not managing any projects yet.",
                    color = lornetraGrayMid, fontSize = 13.sp
                )
            }
            // With no projects, nothing can be assigned, so the rest of the form is left out.
            return@LazyColumn
        }

        item {
            Column {
                // The click handler sits on the wrapping Box because the text field inside it is
                // disabled.
                Box(modifier = Modifier.fillMaxWidth().clickable { showProjectList = !showProjectList }) {
                    // Disabled, the field neither takes focus nor consumes taps, so taps reach the
                    // Box. The disabled colours are overridden so it still reads as a normal
                    // field.
                    OutlinedTextField(
                        value = selectedProject?.second ?: "",
                        onValueChange = {},
                        readOnly = true,
                        enabled = false,
                        label = { Text("Select Project") },
                        modifier = Modifier.fillMaxWidth(),
                        shape = lornetraShape,
                        colors = OutlinedTextFieldDefaults.colors(
                            disabledBorderColor    = lornetraGrayMid.copy(alpha = 0.4f),
                            disabledLabelColor     = lornetraGrayMid,
                            disabledTextColor      = lornetraDark
                        )
                    )
                }
                if (showProjectList) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 220.dp)
                            .padding(top = 6.dp)
                            .background(lornetraSurface, lornetraShape)
                    ) {
                        LazyColumn {
                            // The id serves as the lazy-list key. Compose requires keys to be
                            // unique within a list, so each project id may appear only once.
                            items(uiState.projects, key = { it.first }) { project ->
                                Text(
                                    text = project.second,
                                    fontSize = 14.sp,
                                    color = lornetraDark,
                                    modifier = Modifier.fillMaxWidth().padding(14.dp).clickable {
                                        selectedProject = project
                                        showProjectList = false
                                        // Requests the milestones of the newly chosen project,
                                        // identified by its id, which is the pair's first value.
                                        viewModel.loadMilestones(project.first)
                                        selectedMilestone = null
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }

        // ── Milestone dropdown ─────────────────────────────────────────────
        if (selectedProject != null && uiState.milestones.isNotEmpty()) {
            // Shown only once a project is chosen and the current milestones list has entries.
            // With no milestones, the task is submitted without one.
            item {
                Column {
                    Box(modifier = Modifier.fillMaxWidth().clickable { showMilestoneList = !showMilestoneList }) {
                        OutlinedTextField(
                            value = selectedMilestone?.second ?: "",
                            onValueChange = {},
                            readOnly = true,
                            enabled = false,
                            label = { Text("Select Milestone") },
                            modifier = Modifier.fillMaxWidth(),
                            shape = lornetraShape,
                            colors = OutlinedTextFieldDefaults.colors(
                                disabledBorderColor    = lornetraGrayMid.copy(alpha = 0.4f),
                                disabledLabelColor     = lornetraGrayMid,
                                disabledTextColor      = lornetraDark
                            )
                        )
                    }
                    if (showMilestoneList) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 220.dp)
                                .padding(top = 6.dp)
                                .background(lornetraSurface, lornetraShape)
                        ) {
                            LazyColumn {
                                items(uiState.milestones, key = { it.first }) { (id, title) ->
                                    Text(
                                        text = title,
                                        fontSize = 14.sp,
                                        color = lornetraDark,
                                        modifier = Modifier.fillMaxWidth().padding(14.dp).clickable {
                                            selectedMilestone = id to title
                                            showMilestoneList = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Task title ─────────────────────────────────────────────────────
        item {
            OutlinedTextField(
                value = taskTitle,
                onValueChange = { taskTitle = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Task Title") },
                shape = lornetraShape
            )
        }

        // ── Description ────────────────────────────────────────────────────
        item {
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 90.dp),
                label = { Text("Description") },
                shape = lornetraShape
            )
        }

        // ── Priority selector ──────────────────────────────────────────────
        item {
            Column {
                Text("Priority", color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each entry pairs the value stored in priority with the label shown. A box
                    // counts as selected when its value equals priority, so exactly one is
                    // highlighted.
                    for ((value, label) in listOf("low" to "Low", "medium" to "Medium", "high" to "High")) {
                        val selected = priority == value
                        // weight(1f) on all three boxes splits the row width into equal thirds.
                        Box(
                            modifier = Modifier.weight(1f)
                                .background(if (selected) lornetraOrange else lornetraSurface, lornetraShape)
                                .clickable { priority = value }
                                .padding(vertical = 10.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                label,
                                color      = if (selected) Color.White else lornetraDark,
                                fontSize   = 12.sp,
                                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        // ── Due date picker ────────────────────────────────────────────────
        item {
            // The callback overwrites dueDate only when the user confirms a date, so cancelling
            // the dialog leaves the previous value.
            Box(modifier = Modifier.fillMaxWidth().clickable { pickDate(context) { dueDate = it } }) {
                OutlinedTextField(
                    value = dueDate,
                    onValueChange = {},
                    readOnly = true,
                    enabled = false,
                    label = { Text("Due Date") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = lornetraShape,
                    colors = OutlinedTextFieldDefaults.colors(
                        disabledBorderColor    = lornetraGrayMid.copy(alpha = 0.4f),
                        disabledLabelColor     = lornetraGrayMid,
                        disabledTextColor      = lornetraDark
                    )
                )
            }
        }

        // ── Multi-select employee dropdown ─────────────────────────────────
        item {
            Column {
                Box(modifier = Modifier.fillMaxWidth().clickable { showEmployeeList = !showEmployeeList }) {
                    // The names follow the order of uiState.employees, not the order of selection.
                    // For example, employees (1, A), (2, B), (3, C) with ids {3, 1} selected show
                    // "A, C". A selected id missing from the current list adds no name to the
                    // field but is still submitted.
                    val selectedNames = if (selectedEmpIds.isEmpty()) ""
                    else uiState.employees.filter { it.first in selectedEmpIds }.joinToString(", ") { it.second }

                    OutlinedTextField(
                        value = selectedNames,
                        onValueChange = {},
                        readOnly = true,
                        enabled = false,
                        label = { Text("Assign Employees") },
                        modifier = Modifier.fillMaxWidth(),
                        shape = lornetraShape,
                        colors = OutlinedTextFieldDefaults.colors(
                            disabledBorderColor    = lornetraGrayMid.copy(alpha = 0.4f),
                            disabledLabelColor     = lornetraGrayMid,
                            disabledTextColor      = lornetraDark
                        )
                    )
                }
                if (showEmployeeList) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 260.dp)
                            .padding(top = 6.dp)
                            .background(lornetraSurface, lornetraShape)
                    ) {
                        LazyColumn {
                            // Both the row and its checkbox toggle membership in the set. A tick
                            // adds the id when it is absent and removes it when present, and
                            // because it is a set an id can never appear twice.
                            items(uiState.employees, key = { it.first }) { (id, name) ->
                                val selected = id in selectedEmpIds
                                Row(
                                    modifier = Modifier.fillMaxWidth()
                                        .clickable {
                                            // selected was captured when this row was composed.
                                            // The new set triggers a recomposition, which
                                            // recomputes selected for the next tap.
                                            selectedEmpIds = if (selected)
                                                selectedEmpIds - id
                                            else
                                                selectedEmpIds + id
                                        }
                                        .padding(14.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Ignores the boolean passed in and flips based on selected,
                                    // matching what a tap on the row does.
                                    Checkbox(
                                        checked = selected,
                                        onCheckedChange = {
                                            selectedEmpIds = if (selected) selectedEmpIds - id else selectedEmpIds + id
                                        },
                                        colors = CheckboxDefaults.colors(checkedColor = lornetraOrange)
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text(name, fontSize = 14.sp, color = lornetraDark)
                                }
                            }
                        }
                    }
                }
            }
        }

        // ── Error ──────────────────────────────────────────────────────────
        val displayError = localError ?: uiState.submitError
        // localError is shown in preference to the view model's submitError. When both are null,
        // no error item is added.
        if (displayError != null) {
            item {
                Text(displayError, color = lornetraDanger, fontSize = 12.sp)
            }
        }

        // ── Submit button ──────────────────────────────────────────────────
        item {
            // Disabled while isSubmitting is true, so the form cannot be sent again until the
            // current request finishes.
            Button(
                onClick = {
                    localError = null
                    viewModel.clearMessages()
                    // Client-side validation
                    when {
                        // The branches run in order, so only the first failure is shown: project,
                        // then title, then employees. Milestone, description and due date are
                        // optional. The !! below cannot meet null because this first branch
                        // catches that case. The title is trimmed before sending, and isBlank
                        // guarantees the trimmed result is not empty.
                        selectedProject == null   -> localError = "Please select a project."
                        taskTitle.isBlank()       -> localError = "Please enter a task title."
                        selectedEmpIds.isEmpty()  -> localError = "Please select at least one employee."
                        else -> viewModel.submit(
                            projectId      = selectedProject!!.first,
                            milestoneId    = selectedMilestone?.first,
                            title          = taskTitle.trim(),
                            details        = description.trim(),
                            priority       = priority,
                            dueAt          = dueDate,
                            employeeIds    = selectedEmpIds.toList()
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled  = !uiState.isSubmitting,
                shape    = lornetraShape,
                colors   = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White)
            ) {
                // While submitting, a small spinner replaces the button label.
                if (uiState.isSubmitting) {
                    CircularProgressIndicator(
                        color = Color.White,
                        strokeWidth = 2.dp,
                        modifier = Modifier.padding(2.dp)
                    )
                } else {
                    Text("Assign Task")
                }
            }
        }
    }
}

// ── Date picker helper ────────────────────────────────────────────────────

internal fun pickDate(context: Context, onPick: (String) -> Unit) {
    // A fresh Calendar holds the current date and time, so the dialog opens on today's date.
    val cal = Calendar.getInstance()
    // DatePickerDialog reports months from 0, hence month + 1. Month 0 with day 5 is formatted as
    // "01" and "05", giving a zero-padded year-month-day string in Latin digits whatever the
    // device's language.
    DatePickerDialog(
        context,
        { _, year, month, day -> onPick(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)) },
        cal.get(Calendar.YEAR),
        cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH)
    ).show()
}
