/*
 * Shows the user's projects as a pull-to-refresh list with total and active counts, and opens a
 * detail page for a project that loads its milestones and files. ProjectsScreen collects the view
 * model's uiState, starts autoRefresh, and passes the state to ProjectsScreenContent.
 * ProjectsScreenContent keeps the selected project in local state and shows exactly one view,
 * checked in this order: loading spinner, error text, detail page, then the list.
 * ProjectDetailContent fetches its own data through ProjectsRepository, keyed on the project id,
 * and renders a Loading, Failed or Loaded DetailState. It uses MilestoneRow and DetailRow for
 * repeated rows.
 */
package com.lornetra.pms.trivxapp.ui.screens.projects

import android.content.Intent
import android.net.Uri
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
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.lornetra.pms.trivxapp.data.model.ProjectListItem
import com.lornetra.pms.trivxapp.data.model.ProjectMilestone
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.data.repository.ProjectDetailResult
import com.lornetra.pms.trivxapp.data.repository.ProjectsRepository
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel
import dev.chrisbanes.haze.HazeState

/**
 * Stateful entry point that connects the view model to ProjectsScreenContent. The content gets
 * only plain state and callbacks and holds no reference to the view model. Pull-to-refresh calls
 * refresh, while autoRefresh runs from the effect whenever this composable enters composition.
 */
@Composable
fun ProjectsScreen(
    onBack: () -> Unit,
    initialProjectId: Int? = null,
    viewModel: ProjectsViewModel = viewModel(),
) {
    // Every new uiState value recomposes this function and the content below it, so loading, error
    // and list changes show up without other wiring.
    val uiState by viewModel.uiState.collectAsState()

    // Load the projects once when the screen first appears
    LaunchedEffect(Unit) { viewModel.autoRefresh() }

    // The selected project is not passed down. It lives in remember inside the content, so it is
    // lost whenever the content leaves composition, and the list shows again.
    ProjectsScreenContent(
        uiState          = uiState,
        onBack           = onBack,
        initialProjectId = initialProjectId,
        onRefresh        = viewModel::refresh,
    )
}

/**
 * Swaps the list and detail views inside one composable instead of using navigation. The detail
 * page's back button sets the selection to null. initialProjectId can open one project directly
 * after the list loads, and the onRefresh default does nothing.
 */
@Composable
fun ProjectsScreenContent(
    uiState: ProjectsUiState,
    onBack: () -> Unit,
    initialProjectId: Int? = null,
    onRefresh: () -> Unit = {},
) {
    // Track which project is open; jump straight to detail when an initial id is given
    var selectedProject by remember { mutableStateOf<ProjectListItem?>(null) }
    // This list is also the LaunchedEffect key below, so a new list instance from the view model
    // re-runs the initial-open check.
    val projects = uiState.projects

    // True once the initial project has opened, so a later list change can't reopen it.
    var initialOpened by remember { mutableStateOf(false) }

    // Keyed on the list so the effect runs again once projects arrive after loading. On the first
    // run the list is usually still empty. It opens the initial project once, while nothing is
    // selected, and an id missing from the list leaves the list view showing.
    LaunchedEffect(projects, initialProjectId) {
        // Example with initialProjectId = 5. On the first run the list is empty, firstOrNull gives
        // null, and initialOpened stays false. When projects with ids 3 and 5 arrive, the effect
        // runs again, selects project 5 and sets initialOpened, so a later refresh or a return to
        // the list never reopens it.
        if (!initialOpened && selectedProject == null && initialProjectId != null) {
            // Reads uiState.projects, which is the same list as projects in this composition, so
            // the lookup matches the key that triggered the effect.
            selectedProject = uiState.projects.firstOrNull { it.id == initialProjectId }
            initialOpened = selectedProject != null
        }
    }

    // The hazeState given by GlassBackdrop is passed to the stat tiles, the glass section cards
    // and the detail page so they share one backdrop state.
    GlassBackdrop { hazeState ->
    when {
        // Loading is checked first, so a full reload hides even an open detail page. The selection
        // is kept in state, so the detail page returns once loading ends.
        uiState.isLoading -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
        }

        // An error also takes priority over the selected project. The detail page only shows while
        // the list state has no error.
        uiState.errorMessage != null -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(uiState.errorMessage, color = lornetraDanger)
            }
        }

        // selectedProject is a delegated var, and Kotlin does not smart-cast delegated properties,
        // so !! is needed even though the branch has just checked for null.
        selectedProject != null -> {
            ProjectDetailContent(
                project = selectedProject!!,
                onBack  = { selectedProject = null },
                hazeState = hazeState,
            )
        }

        else -> {
            // Only the list view is wrapped. isRefreshing is separate from isLoading, so the list
            // stays visible during a pull refresh, and the full-screen spinner shows only for
            // isLoading.
            LornetraPullToRefresh(
                isRefreshing = uiState.isRefreshing,
                onRefresh = onRefresh,
            ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Header item with the back button that calls the caller's onBack, which leaves
                // the screen entirely. This differs from the detail page's back button, which only
                // clears the selection.
                item {
                    Row(
                        modifier = Modifier.padding(bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                        Text(
                            text = "My Projects",
                            color = lornetraDark,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(start = 12.dp),
                        )
                    }
                }

                // The counts come from uiState.stats as given and are not counted from the list
                // here, so they can differ from the number of rows shown.
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Both tiles take weight 1f, so they split the row's width evenly whatever
                        // their text length.
                        StatTile("${uiState.stats.total}", "Total", Modifier.weight(1f), hazeState = hazeState)
                        StatTile("${uiState.stats.active}", "Active", Modifier.weight(1f), hazeState = hazeState)
                    }
                }

                item {
                    Text(
                        text = "Tap a project to view details",
                        color = lornetraGrayMid,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }

                // An empty list still shows the header, stats and hint rows. Only the project
                // cards are replaced by a single placeholder card.
                if (projects.isEmpty()) {
                    item {
                        SectionCard {
                            Text("No projects found.", color = lornetraGrayMid, fontSize = 13.sp)
                        }
                    }
                } else {
                    // The project id is the item key, so ids must be unique within the list
                    // because LazyColumn rejects duplicate keys. Tapping anywhere on a tile's
                    // column selects that project.
                    items(projects, key = { it.id }) { project ->
                        SectionCard(hazeState = hazeState) {
                            // Glass tile — tap to open detail
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { selectedProject = project },
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // A null name falls back to the fixed label, and weight 1f
                                    // lets a long name wrap without pushing the percentage off the
                                    // row.
                                    Text(
                                        text = project.name ?: "Project",
                                        color = lornetraDark,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        modifier = Modifier.weight(1f),
                                    )
                                    // The success colour is used only when status exactly equals
                                    // "completed". Any other value, including null, gets the
                                    // orange shade.
                                    Text(
                                        text = "${project.progress_percent}%",
                                        color = if (project.status == "completed") lornetraSuccess else lornetraOrangeDark,
                                        fontSize = 13.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                }

                                // statusLabel is given the raw status, which may be null, and
                                // decides the shown text.
                                Text(
                                    text = statusLabel(project.status),
                                    color = lornetraGrayMid,
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(top = 2.dp),
                                )

                                // When the due date is null or blank the suffix is empty, so the
                                // line reads just "Milestones 3/7".
                                val dueSuffix = if (!project.due_date.isNullOrBlank()) " • Due ${formatDate(project.due_date)}" else ""
                                Text(
                                    text = "Milestones ${project.milestones_done}/${project.milestones_total}$dueSuffix",
                                    color = lornetraGrayMid,
                                    fontSize = 11.sp,
                                )

                                // Grey track for the progress bar. The very large corner radius
                                // gives both ends a full round shape on the 6dp-high bar.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 8.dp)
                                        .height(6.dp)
                                        .background(lornetraCardTint, RoundedCornerShape(999.dp)),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    // The integer is clamped before division. For example, 42
                                    // gives 0.42f, 135 gives 1f (a full bar) and -10 gives 0f (an
                                    // empty fill), so fillMaxWidth always gets a valid fraction.
                                    val progress = (project.progress_percent.coerceIn(0, 100)) / 100f
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth(progress)
                                            .height(6.dp)
                                            .background(
                                                if (project.status == "completed") lornetraSuccess else lornetraOrange,
                                                RoundedCornerShape(999.dp)
                                            ),
                                    )
                                }

                                // Only a visual hint. The whole tile column above is clickable,
                                // not just this text.
                                Text(
                                    text = "↗ Tap to view milestones & files",
                                    color = lornetraOrangeDark,
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(top = 4.dp),
                                )
                            }
                        }
                    }
                }
            }
            } // closes LornetraPullToRefresh content lambda
        }
    }
    } // GlassBackdrop
}

// ── Detail page ───────────────────────────────────────────────────────────────

@Composable
private fun ProjectDetailContent(
    project: ProjectListItem,
    onBack: () -> Unit,
    hazeState: HazeState? = null,
) {
    // The context is used twice: to build the repository in the effect and to start the viewer
    // activity from a file's View button.
    val context = LocalContext.current
    // The state starts at Loading each time the detail page enters composition. Going back removes
    // the page, so reopening a project always fetches again.
    var detailState by remember { mutableStateOf<DetailState>(DetailState.Loading) }

    // The effect is keyed on the project id. Leaving the page cancels this coroutine, so a fetch
    // that finishes late is never written into detailState.
    LaunchedEffect(project.id) {
        val repo = ProjectsRepository(context)
        // Maps the repository's two result types onto the UI state. Failed keeps the repository's
        // message text for display.
        detailState = when (val result = repo.fetchProjectDetail(project.id)) {
            is ProjectDetailResult.Success -> DetailState.Loaded(result.data)
            is ProjectDetailResult.Error   -> DetailState.Failed(result.message)
        }
    }

    // Binding the state to s lets each branch smart-cast it, which detailState itself, a delegated
    // property, would not allow.
    when (val s = detailState) {
        is DetailState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = lornetraOrange)
        }
        is DetailState.Failed -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(s.message, color = lornetraDanger)
        }
        is DetailState.Loaded -> {
            // The project inside the detail data may be null, which is why it is read with safe
            // calls below.
            val p          = s.data.project
            // Null milestone or file lists are treated as empty, so the counts read 0 and the
            // placeholder cards show.
            val milestones = s.data.milestones ?: emptyList()
            val files      = s.data.files ?: emptyList()

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Back button header
                item {
                    Row(
                        modifier = Modifier.padding(bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                        // The title comes from the tapped list item rather than the fetched
                        // detail, so it appears the same as on the list.
                        Text(
                            text = project.name ?: "Project",
                            color = lornetraDark,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(start = 12.dp),
                        )
                    }
                }

                // Overview card
                item {
                    SectionCard(title = "Overview", hazeState = hazeState) {
                        // The status row always shows. statusLabel receives null when the detail
                        // has no project object.
                        DetailRow("Status", statusLabel(p?.status))
                        // The check proves that both p and manager_name are non-null, but the
                        // compiler cannot carry that through the safe call, so the !! calls rely
                        // on this check.
                        if (!p?.manager_name.isNullOrBlank()) {
                            DetailRow("Project Manager", p!!.manager_name!!)
                        }
                        // The due date row follows the same pattern. It is skipped when the date
                        // is null or blank, so formatDate never gets an empty value.
                        if (!p?.due_date.isNullOrBlank()) {
                            DetailRow("Due Date", formatDate(p!!.due_date!!))
                        }
                    }
                }

                // Milestones
                item {
                    // The count comes from the list after the null fallback, so a missing list
                    // shows as (0).
                    Text(
                        "Milestones (${milestones.size})",
                        color = lornetraDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
                    )
                }

                // An empty list is replaced by one plain placeholder card. The header above stays
                // in place.
                if (milestones.isEmpty()) {
                    item {
                        SectionCard {
                            Text("No milestones found.", color = Color(0xFF9E9E9E), fontSize = 13.sp)
                        }
                    }
                } else {
                    // Each milestone gets its own glass card, and MilestoneRow draws the title,
                    // percentage, task count and bar.
                    items(milestones, key = { it.id }) { m ->
                        SectionCard(hazeState = hazeState) {
                            MilestoneRow(m)
                        }
                    }
                }

                // Files
                item {
                    Text(
                        "Files (${files.size})",
                        color = lornetraDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 12.dp, bottom = 2.dp),
                    )
                }

                if (files.isEmpty()) {
                    item {
                        SectionCard {
                            Text("No files uploaded.", color = Color(0xFF9E9E9E), fontSize = 13.sp)
                        }
                    }
                } else {
                    // Each file gets its own card, with its name and optional type and date on the
                    // left and a View button on the right.
                    items(files, key = { it.id }) { f ->
                        SectionCard(hazeState = hazeState) {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // The file name, or a generic label when it is null.
                                    Text(f.filename ?: "File", color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // Type and date are each optional. The date keeps its
                                        // bullet prefix even when no type is shown.
                                        if (!f.file_type.isNullOrBlank()) Text(f.file_type!!, color = lornetraGrayMid, fontSize = 11.sp)
                                        if (!f.created_at.isNullOrBlank()) Text(" • ${formatDate(f.created_at!!)}", color = lornetraGrayMid, fontSize = 11.sp)
                                    }
                                }
                                // The stored file_url goes through RetrofitClient.mediaUrl before
                                // parsing. A null file_url makes the button do nothing, and the
                                // new-task flag is added to the intent.
                                TextButton(onClick = {
                                    // Opens the file in whichever app handles it; nothing happens when none does.
                                    f.file_url?.let { runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RetrofitClient.mediaUrl(it))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } }
                                }) { Text("View") }
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── Helper composables ────────────────────────────────────────────────────────

@Composable
private fun MilestoneRow(m: ProjectMilestone) {
    // Mirrors the project tile's layout at milestone level, with a title and percentage, a summary
    // line and a clamped progress bar.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The flag icon is decorative, so its content description is null and screen
                // readers skip it.
                Icon(Icons.Filled.Flag, contentDescription = null, modifier = Modifier.size(16.dp), tint = lornetraOrangeDark)
                Text(m.title ?: "Milestone", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 8.dp))
            }
            Text(
                "${m.progress_percent}%",
                color = if (m.status == "completed") lornetraSuccess else lornetraOrangeDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Example: task_done 2, task_total 5 and a blank due date give "2/5 tasks". A set date
        // adds " • Due " followed by the formatted date.
        Text(
            "${m.task_done}/${m.task_total} tasks${if (!m.due_date.isNullOrBlank()) " • Due ${formatDate(m.due_date)}" else ""}",
            color = lornetraGrayMid,
            fontSize = 11.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
        // progress bar
        Box(modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(6.dp).background(lornetraCardTint, RoundedCornerShape(50))) {
            // Same clamping as the project bar. A value of 150 fills the track, and a negative
            // value leaves it empty.
            val p = m.progress_percent.coerceIn(0, 100) / 100f
            // RoundedCornerShape(50) is a percentage, so the corners are half the bar's height and
            // the ends come out fully rounded.
            Box(modifier = Modifier.fillMaxWidth(p).height(6.dp).background(if (m.status == "completed") lornetraSuccess else lornetraOrange, RoundedCornerShape(50)))
        }
    }
}

/**
 * A label and value pair for the overview card. The label is pushed to the left edge and the value
 * to the right.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    // Top alignment keeps the label level with the first line when a long value wraps onto more
    // lines.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = lornetraGrayMid, fontSize = 13.sp)
        Text(value, color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
