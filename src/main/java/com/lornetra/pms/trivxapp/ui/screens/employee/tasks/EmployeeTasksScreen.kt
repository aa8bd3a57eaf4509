/*
 * Shows the employee's assigned tasks as a pull-to-refresh list on a glass backdrop, driven by the
 * uiState flow of EmployeeTasksViewModel. EmployeeTasksScreen collects that state and starts
 * autoRefresh once. It then passes the current snapshot and the refresh callback to
 * EmployeeTasksScreenContent, which shows a loading, error or list view. The list starts with a
 * carousel of per-status counts, then a header with the task count, then one card per task built
 * by TaskRowContent. The carousel fetches its view model on its own, so it shows the same tasks as
 * the list only when viewModel() resolves to the same instance.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Task
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.EmployeeTaskItem
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateCard
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassCard
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel

@Composable
fun EmployeeTasksScreen(
    viewModel: EmployeeTasksViewModel = viewModel(),
) {
    // Each new uiState value recomposes the screen.
    val state by viewModel.uiState.collectAsState()

    // Keyed on Unit, so autoRefresh is launched once when the screen enters composition, and
    // recompositions do not relaunch it. The effect's coroutine is cancelled when the screen
    // leaves composition.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    EmployeeTasksScreenContent(
        uiState = state,
        onRefresh = viewModel::refresh,
    )
}

/**
 * Renders only the state it is given, so it can be previewed or tested with a hand-built
 * EmployeeTasksUiState. The default onRefresh does nothing.
 */
@Composable
fun EmployeeTasksScreenContent(
    uiState: EmployeeTasksUiState,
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
            else -> LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = onRefresh) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The carousel and header come before the empty check, so both still show when
                    // there are no tasks.
                    item { HighlightsCarousel() }
                    item {
                        Text(
                            "New Tasks (${uiState.tasks.size})",
                            color = lornetraDark,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    if (uiState.tasks.isEmpty()) {
                        item { EmptyStateCard("No tasks assigned to you.") }
                    } else {
                        // Keying rows by id keeps each row's state across refreshes. Ids must be
                        // unique within tasks, because LazyColumn rejects duplicate keys.
                        items(uiState.tasks, key = { it.id }) { task ->
                            GlassCard(hazeState) { TaskRowContent(task) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TaskRowContent(task: EmployeeTaskItem) {
    // Blank parts are removed by the filter. For example, project Alpha with no milestone and no
    // due date gives "Alpha • No due date". The due-date part is never blank, so the subtitle is
    // never empty.
    val subtitle = buildList {
        if (!task.project_name.isNullOrBlank()) add(task.project_name)
        // A missing milestone is added as an empty string, which the filter below then drops.
        add(task.milestone_name?.takeIf { it.isNotBlank() } ?: "")
        add(task.due_at?.let { "Due ${formatDate(it)}" } ?: "No due date")
    }.filter { it.isNotBlank() }.joinToString(" • ")

    ActivityRow(
        icon = Icons.Filled.Task,
        title = task.title ?: "Task",
        subtitle = subtitle,
        trailing = statusLabel(task.priority),
        trailingColor = if (task.priority == "urgent" || task.priority == "high") lornetraDanger else lornetraOrangeDark,
    )
}

/** The task counts per status, as tiles that scroll sideways; reads the same view model as the list. */
@Composable
private fun HighlightsCarousel(viewModel: EmployeeTasksViewModel = viewModel()) {
    val tasks = viewModel.uiState.collectAsState().value.tasks
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(tasks.groupingBy { it.status }.eachCount().toList()) { (status, count) ->
            StatTile(count.toString(), statusLabel(status))
        }
    }
}
