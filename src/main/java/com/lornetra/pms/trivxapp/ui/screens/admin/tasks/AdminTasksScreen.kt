/*
 * Shows the admin task list as a pull-to-refresh lazy list with a back header, three status chips,
 * an optional employee chip row and then a loading, error, empty or task-row body. Data comes from
 * the view model's uiState flow. The status choice is a local index into statusFilters, while the
 * employee choice lives in the view model and is changed through setEmployeeFilter. Refreshing
 * starts once through autoRefresh when the screen enters composition, and the pull gesture calls
 * refresh. Each remaining task is drawn by TaskRow.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.tasks

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.AdminTaskItem
import com.lornetra.pms.trivxapp.ui.theme.EmptyState
import com.lornetra.pms.trivxapp.ui.theme.FilterChip
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel

/**
 * Each pair is a task status value and a label, and its position matters: selectedStatus indexes
 * this list, and the chips below hard-code labels at indexes 0, 1 and 2, so adding an entry also
 * needs a chip.
 */
private val statusFilters = listOf("pending" to "New", "in_progress" to "In Progress", "under_review" to "Review")

@Composable
fun AdminTasksScreen(onBack: () -> Unit, viewModel: AdminTasksViewModel = viewModel()) {
    val state by viewModel.uiState.collectAsState()
    // A plain remember, so the choice goes back to 0 ("pending") whenever the screen re-enters
    // composition or is recreated.
    var selectedStatus by remember { mutableIntStateOf(0) }
    // The Unit key starts this effect once per entry into composition, and its coroutine is
    // cancelled when the screen leaves.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }
    // Tasks of the selected status, narrowed to the chosen employee when one is set
    val filtered = state.tasks.filter { it.status == statusFilters[selectedStatus].first }
        .filter { state.employeeFilter == null || (it.employee_ids?.contains(state.employeeFilter) == true) }

    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(state.isRefreshing, viewModel::refresh) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Row(Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                        Text("Tasks", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The chip counts come from state.counts and not from filtered. An
                        // employee filter therefore narrows the list but leaves the numbers
                        // unchanged. For example, with selectedStatus 1 the list keeps only tasks
                        // whose status is "in_progress", while the chip still shows
                        // counts.in_progress.
                        FilterChip("New (${state.counts.pending})", selectedStatus == 0) { selectedStatus = 0 }
                        FilterChip("In Progress (${state.counts.in_progress})", selectedStatus == 1) { selectedStatus = 1 }
                        FilterChip("Review (${state.counts.under_review})", selectedStatus == 2) { selectedStatus = 2 }
                    }
                }
                // The employee row is left out entirely when the employee list is empty. It
                // scrolls sideways because the number of chips has no limit.
                if (state.employees.isNotEmpty()) {
                    item {
                        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // A null filter means every employee, and the matching filter step
                            // then lets all tasks through.
                            FilterChip("All Employees", state.employeeFilter == null) { viewModel.setEmployeeFilter(null) }
                            state.employees.forEach { emp ->
                                FilterChip(emp.name ?: "Employee", state.employeeFilter == emp.id) { viewModel.setEmployeeFilter(emp.id) }
                            }
                        }
                    }
                }
                when {
                    // The branch order sets precedence: loading hides both errors and any tasks
                    // already loaded, and an error hides the empty state.
                    state.isLoading -> item { CircularProgressIndicator(color = lornetraOrangeDark, modifier = Modifier.padding(vertical = 40.dp)) }
                    state.errorMessage != null -> item { Text(state.errorMessage ?: "", color = lornetraDanger) }
                    filtered.isEmpty() -> item { EmptyState("No tasks.", "Pull to refresh.") }
                    else -> items(filtered, key = { it.id }) { TaskRow(it) }
                }
            }
        }
    }
}

/**
 * Renders one task as a title with its priority label, an assignee and project line, and an
 * optional due date.
 */
@Composable
private fun TaskRow(task: AdminTaskItem) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The weight lets a long title take the leftover width so the priority label stays at
            // the right edge.
            Text(task.title ?: "Task", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
            Text(statusLabel(task.priority), color = lornetraOrangeDark, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        // A null employee_names shows "Unassigned". The project is appended only when present,
        // giving for example "Unassigned • " followed by the project name.
        Text((task.employee_names ?: "Unassigned") + (task.project_name?.let { " • $it" } ?: ""), color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        // Blank as well as null due dates are skipped, so formatDate only ever receives a
        // non-blank string.
        if (!task.due_at.isNullOrBlank()) {
            Text("Due ${formatDate(task.due_at)}", color = lornetraGrayMid, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
