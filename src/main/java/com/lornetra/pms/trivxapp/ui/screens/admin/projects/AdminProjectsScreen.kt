/*
 * Shows an admin list of projects taken from AdminProjectsViewModel's state and, when a row is
 * tapped, swaps the list for a detail view whose data is fetched directly through AdminRepository.
 * The tapped item lives in remembered local state. While it is non-null, the list is skipped
 * entirely, and clearing it through the header arrow or system back brings the list back. The
 * detail composable keeps its own DetailState, fetching once per project id, and switches between
 * a spinner, error text and a scrolling page with an overview card, milestone rows and file rows.
 * Small private row composables below draw single milestones, label/value pairs and files.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.projects

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.lornetra.pms.trivxapp.data.model.AdminProjectItem
import com.lornetra.pms.trivxapp.data.model.ProjectFile
import com.lornetra.pms.trivxapp.data.model.ProjectMilestone
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel
import dev.chrisbanes.haze.HazeState

// ---------------------------------------------------------------------------
// Admin projects: list → detail drill-down.
// ---------------------------------------------------------------------------

@Composable
fun AdminProjectsScreen(viewModel: AdminProjectsViewModel = viewModel()) {
    // collectAsState recomposes this screen on every new uiState emission, so loading, error and
    // list changes appear without any manual observation.
    val uiState by viewModel.uiState.collectAsState()
    // The selection is held only in plain remember, not in the view model, so it does not survive
    // a configuration change; null means the list is showing.
    var selected by remember { mutableStateOf<AdminProjectItem?>(null) }

    // Background auto-refresh.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    // Copied to a local val because Kotlin cannot smart-cast a delegated var; the null check then
    // types active as non-null for the call below.
    val active = selected
    if (active != null) {
        AdminProjectDetailContent(project = active, onBack = { selected = null })
        // Returning here drops the backdrop, list and pull-to-refresh from composition until the
        // selection is cleared.
        return
    }

    GlassBackdrop { hazeState ->
        when {
            // Branch order matters: isLoading wins over errorMessage, which wins over content. A
            // pull-to-refresh only sets isRefreshing, so the list stays visible while it runs.
            uiState.isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
            uiState.errorMessage != null -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The elvis only satisfies the type checker; this branch is reached only when
                // errorMessage is non-null.
                Text(text = uiState.errorMessage ?: "", color = lornetraDanger)
            }
            else -> LornetraPullToRefresh(
                isRefreshing = uiState.isRefreshing,
                onRefresh = viewModel::refresh
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The header is always the first item, so the count shows even when the list
                    // is empty, for example "All Projects (0)".
                    item {
                        Text(
                            text = "All Projects (${uiState.projects.size})",
                            color = lornetraDark,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(bottom = 4.dp)
                        )
                    }
                    // An empty list gets one centred placeholder item instead of rows;
                    // fillParentMaxWidth sizes it to the LazyColumn's width.
                    if (uiState.projects.isEmpty()) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillParentMaxWidth()
                                    .padding(top = 24.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(text = "No projects yet.", color = lornetraGrayMid, fontSize = 13.sp)
                            }
                        }
                    } else {
                        // Items are keyed by id so rows keep their identity when a refresh
                        // reorders the list. LazyColumn throws if two projects share an id.
                        items(uiState.projects, key = { it.id }) { project ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { selected = project }
                                    .padding(16.dp)
                            ) {
                                // clickable is applied before padding, so the whole padded row
                                // area responds to a tap; a null name falls back to "Project".
                                Text(project.name ?: "Project", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Loads one project's full detail and renders it, with back handled both by the system back
 * gesture and the header arrow, both calling the same onBack.
 */
@Composable
private fun AdminProjectDetailContent(project: AdminProjectItem, onBack: () -> Unit) {
    val context = LocalContext.current
    // Starts as Loading and is replaced exactly once by the effect below, with Loaded or Failed.
    var state by remember { mutableStateOf<DetailState>(DetailState.Loading) }
    // Back returns to the list in every state, also while loading or after a failed load.
    BackHandler(onBack = onBack)

    // Keyed on the project id, so the fetch restarts if the id changes and is cancelled if the
    // user backs out before it finishes. A new AdminRepository is built from the current context
    // for each fetch.
    LaunchedEffect(project.id) {
        val repo = AdminRepository(context)
        // The when over ChatResult has no else branch, so each result becomes either Loaded with
        // its data or Failed carrying the error message.
        state = when (val result = repo.fetchProjectDetail(project.id)) {
            is ChatResult.Success -> DetailState.Loaded(result.data)
            is ChatResult.Error -> DetailState.Failed(result.message)
        }
    }

    when (val s = state) {
        is DetailState.Loading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = lornetraOrange)
        }
        is DetailState.Failed -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // A failed load shows only the message; there is no retry here, but back still works
            // through BackHandler.
            Text(text = s.message, color = lornetraDanger)
        }
        is DetailState.Loaded -> GlassBackdrop { hazeState ->
            val info = s.data.project
            // Null milestone or file lists are treated as empty, so the headers show a count of 0
            // and the placeholder text appears.
            val milestones = s.data.milestones ?: emptyList()
            val files = s.data.files ?: emptyList()

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Back header.
                item {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(bottom = 4.dp)
                    ) {
                        RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                        // The title comes from the list item passed in, not from the fetched info,
                        // so it matches the row the user tapped.
                        Text(
                            text = project.name ?: "Project",
                            color = lornetraDark,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(start = 12.dp)
                        )
                    }
                }

                // Overview card.
                item {
                    SectionCard(title = "Overview", hazeState = hazeState) {
                        // A missing client name shows "—", and the status always passes through
                        // statusLabel, even when it is null.
                        DetailRow("Client", info?.client_name ?: "—")
                        DetailRow("Status", statusLabel(info?.status))
                        // The manager row is left out when the name is null, empty or whitespace,
                        // instead of showing an empty value.
                        if (!info?.manager_name.isNullOrBlank()) {
                            DetailRow("Project Manager", info?.manager_name ?: "")
                        }
                        // The due date row appears only when the date is non-null and non-blank,
                        // and only then is formatDate called.
                        info?.due_date?.let {
                            if (it.isNotBlank()) DetailRow("Due Date", formatDate(it))
                        }
                    }
                }

                // Milestones.
                item {
                    Text(
                        text = "Milestones (${milestones.size})",
                        color = lornetraDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp)
                    )
                }
                if (milestones.isEmpty()) {
                    item { Text(text = "No milestones yet.", color = lornetraGrayMid, fontSize = 13.sp) }
                } else {
                    // Milestones are keyed by id; as with the project list, duplicate ids would
                    // make LazyColumn throw.
                    items(milestones, key = { it.id }) { m -> AdminMilestoneRow(m) }
                }

                // Files.
                item {
                    Text(
                        text = "Files (${files.size})",
                        color = lornetraDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 12.dp, bottom = 2.dp)
                    )
                }
                if (files.isEmpty()) {
                    item { Text(text = "No files uploaded.", color = lornetraGrayMid, fontSize = 13.sp) }
                } else {
                    // The backdrop's hazeState is passed down so each file card can blur the
                    // content behind it.
                    items(files, key = { it.id }) { f -> ProjectFileRow(f, hazeState) }
                }
            }
        }
    }
}

/**
 * Draws one milestone as a flag and title, a percentage, a task and due-date line, and a rounded
 * progress bar.
 */
@Composable
private fun AdminMilestoneRow(m: ProjectMilestone) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.Flag,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = lornetraOrangeDark
                )
                Text(text = m.title ?: "Milestone", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 8.dp))
            }
            Text(
                text = "${m.progress_percent}%",
                color = if (m.status == "completed") lornetraSuccess else lornetraOrangeDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // With task_done 3, task_total 5 and a due date this reads "3/5 tasks • Due " plus the
        // formatted date; with a null or blank due date it is just "3/5 tasks".
        Text(
            text = "${m.task_done}/${m.task_total} tasks" + if (!m.due_date.isNullOrBlank()) " • Due ${formatDate(m.due_date)}" else "",
            color = lornetraGrayMid,
            fontSize = 11.sp,
            modifier = Modifier.padding(top = 2.dp)
        )
        // The outer box is the full-width 6 dp track in the card tint; the inner box paints the
        // filled share on top of it from the start edge.
        Box(Modifier.fillMaxWidth().padding(top = 8.dp).height(6.dp).background(lornetraCardTint, RoundedCornerShape(50)), contentAlignment = Alignment.TopStart) {
            // Clamped so the width fraction stays within 0..1: 45 gives 0.45 of the track, 130
            // fills it fully, and -5 leaves it empty.
            val pct = m.progress_percent.coerceIn(0, 100)
            Box(
                Modifier.fillMaxWidth(pct / 100f).height(6.dp)
                    .background(
                        if (m.status == "completed") lornetraSuccess else lornetraOrange,
                        RoundedCornerShape(50)
                    )
            )
        }
    }
}

/**
 * Lays out a label on the left and its value on the right, with SpaceBetween pushing them to
 * opposite edges.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = lornetraGrayMid, fontSize = 13.sp)
        Text(value, color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun ProjectFileRow(f: ProjectFile, hazeState: HazeState) {
    SectionCard(hazeState = hazeState) {
        // The subtitle joins only non-blank parts: a type of "pdf" plus a date gives "pdf • " and
        // the date, while a null type leaves just the date. The trailing text divides file_size by
        // 1024 to show kilobytes.
        ActivityRow(
            icon = Icons.Filled.Description,
            title = f.filename ?: "File",
            subtitle = listOf(f.file_type.orEmpty(), formatDate(f.created_at)).filter { it.isNotBlank() }.joinToString(" • "),
            trailing = "${f.file_size / 1024} KB",
        )
    }
}
