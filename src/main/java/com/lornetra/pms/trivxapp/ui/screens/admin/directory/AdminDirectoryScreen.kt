/*
 * Shows an admin a two-tab list of clients and employees fed by two view models, and replaces the
 * whole screen with one person's detail when a row is tapped. Tapping stores a DirectoryPick in
 * remembered state; while it is non-null the list is not composed, and PersonDetail loads that
 * person with an AdminRepository fetch passed in as an extension function, then draws the result
 * through a content lambda supplied here. Back clears the pick, which brings the list back with
 * its chosen tab still remembered. From a loaded detail, a button calls AuthRepository.impersonate
 * and, on success, hands the new session's role to onImpersonated through an effect.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.directory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.repository.AdminRepository
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.ImpersonateResult
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyState
import com.lornetra.pms.trivxapp.ui.theme.FilterChip
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel
import kotlinx.coroutines.launch

/** Who is open in the detail view: a client or an employee, by user id. */
private data class DirectoryPick(val id: Int, val name: String?, val isEmployee: Boolean)

/**
 * Admin directory: clients and employees, each one's detail, and signing in as that user.
 * [onImpersonated] gets the role of the session that impersonation opened.
 */
@Composable
fun AdminDirectoryScreen(
    onImpersonated: (role: String) -> Unit,
    clientsViewModel: AdminClientsViewModel = viewModel(),
    employeesViewModel: AdminEmployeesViewModel = viewModel(),
) {
    /**
     * Both lists are collected whichever tab is shown, because each filter chip label shows its
     * own list's size.
     */
    val clients by clientsViewModel.uiState.collectAsState()
    val employees by employeesViewModel.uiState.collectAsState()
    /**
     * False means the Clients tab is shown first. It is remembered above the early return, so it
     * survives opening and closing a detail, but plain remember does not keep it when the activity
     * is recreated.
     */
    var showEmployees by remember { mutableStateOf(false) }
    /**
     * Null shows the list; any value shows that person's detail instead of the list.
     */
    var selected by remember { mutableStateOf<DirectoryPick?>(null) }

    /**
     * Keyed on Unit, so it runs once each time the screen enters composition rather than on every
     * recomposition; clients are asked to autoRefresh before employees.
     */
    LaunchedEffect(Unit) {
        clientsViewModel.autoRefresh()
        employeesViewModel.autoRefresh()
    }

    /**
     * Copied into a local val so the null check smart casts it; a delegated var cannot be smart
     * cast.
     */
    val pick = selected
    if (pick != null) {
        if (pick.isEmployee) {
            // The unbound reference AdminRepository::fetchEmployeeDetail matches the suspend
            // AdminRepository.(Int) parameter, so PersonDetail builds the repository and supplies
            // the receiver itself. The trailing lambda receives the loaded detail as d.
            PersonDetail(pick, AdminRepository::fetchEmployeeDetail, { selected = null }, onImpersonated) { d ->
                SectionCard(title = "Profile") {
                    DetailRow("Username", d.employee?.username ?: "—")
                    DetailRow("Email", d.employee?.email ?: "—")
                    DetailRow("Phone", d.employee?.phone ?: "—")
                    DetailRow("Role", statusLabel(d.employee?.job_role))
                    // Only an explicit true counts as Active; false, null or a missing employee
                    // all show Inactive.
                    DetailRow("Status", if (d.employee?.active == true) "Active" else "Inactive")
                    DetailRow("Joined", formatDate(d.employee?.created_at))
                }
                // A missing wallet or balance shows as a formatted zero rather than a dash.
                SectionCard(title = "Wallet") { DetailRow("Balance", formatCurrency(d.wallet?.balance ?: 0.0)) }
                // The Salary card is drawn only when the detail carries a salary; otherwise
                // nothing is shown in its place.
                d.salary?.let { s ->
                    SectionCard(title = "Salary") {
                        DetailRow("Plan", s.plan_name ?: "—")
                        DetailRow("Amount", formatCurrency(s.total_amount))
                        DetailRow("Frequency", statusLabel(s.frequency))
                        DetailRow("Next Due", formatDate(s.next_due_date))
                    }
                }
            }
        } else {
            // Same detail shell as for employees, with the client fetch and a projects card where
            // employees have salary.
            PersonDetail(pick, AdminRepository::fetchClientDetail, { selected = null }, onImpersonated) { d ->
                SectionCard(title = "Profile") {
                    DetailRow("Username", d.client?.username ?: "—")
                    DetailRow("Email", d.client?.email ?: "—")
                    DetailRow("Phone", d.client?.phone ?: "—")
                    DetailRow("Status", if (d.client?.active == true) "Active" else "Inactive")
                    DetailRow("Joined", formatDate(d.client?.created_at))
                }
                SectionCard(title = "Wallet") { DetailRow("Balance", formatCurrency(d.wallet?.balance ?: 0.0)) }
                // A null project list is treated as empty, so the card title reads Projects (0)
                // and shows the empty note.
                val projects = d.projects.orEmpty()
                SectionCard(title = "Projects (${projects.size})") {
                    // The note and the loop are independent statements; with an empty list the
                    // loop draws nothing, so only the note appears.
                    if (projects.isEmpty()) Text("No projects yet.", color = lornetraGrayMid, fontSize = 13.sp)
                    projects.forEach { p ->
                        ActivityRow(icon = Icons.Filled.Work, title = p.name ?: "Project", subtitle = statusLabel(p.status), trailing = formatDate(p.due_date))
                    }
                }
            }
        }
        // Returning here skips composing the list while a detail is open; the state remembered
        // above stays in composition and is reused when the pick is cleared.
        return
    }

    // The list, loading and error of the tab that is shown.
    val isLoading = if (showEmployees) employees.isLoading else clients.isLoading
    val errorMessage = if (showEmployees) employees.errorMessage else clients.errorMessage
    /**
     * Pull-to-refresh follows the shown tab: the refreshing flag and the refresh callback both
     * come from the same view model, so pulling on Employees refreshes only employees.
     */
    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(
            isRefreshing = if (showEmployees) employees.isRefreshing else clients.isRefreshing,
            onRefresh = if (showEmployees) employeesViewModel::refresh else clientsViewModel::refresh
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item { Text("Directory", color = lornetraDark, fontSize = 20.sp, fontWeight = FontWeight.SemiBold) }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Counts come from the loaded lists, so each reads 0 until its list
                        // arrives, even while it is loading.
                        FilterChip("Clients (${clients.clients.size})", !showEmployees) { showEmployees = false }
                        FilterChip("Employees (${employees.employees.size})", showEmployees) { showEmployees = true }
                    }
                }
                when {
                    // The when picks exactly one body, checked in order: loading wins over an
                    // error, and an error wins over the empty message, so a list already loaded is
                    // hidden while loading is true.
                    isLoading -> item {
                        Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = lornetraOrange) }
                    }
                    errorMessage != null -> item { Text(errorMessage, color = lornetraDanger) }
                    showEmployees && employees.employees.isEmpty() -> item { EmptyState("No employees yet.") }
                    !showEmployees && clients.clients.isEmpty() -> item { EmptyState("No clients yet.") }
                    // Rows are keyed by id, which lets the lazy list keep each row's state when
                    // items move; LazyColumn rejects two items with the same key.
                    showEmployees -> items(employees.employees, key = { it.id }) { e ->
                        SectionCard(hazeState = hazeState) {
                            // Tapping builds a pick from the row's id and name; that name becomes
                            // the detail header, which falls back to Profile when it is null.
                            ActivityRow(
                                icon = Icons.Filled.Badge,
                                title = e.name ?: "Employee",
                                subtitle = statusLabel(e.job_role),
                                onClick = { selected = DirectoryPick(e.id, e.name, isEmployee = true) }
                            )
                        }
                    }
                    else -> items(clients.clients, key = { it.id }) { c ->
                        SectionCard(hazeState = hazeState) {
                            // Clients show their email, or an empty subtitle, and their project
                            // count on the right.
                            ActivityRow(
                                icon = Icons.Filled.Person,
                                title = c.name ?: "Client",
                                subtitle = c.email ?: "",
                                trailing = "${c.project_count} projects",
                                onClick = { selected = DirectoryPick(c.id, c.name, isEmployee = false) }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fetches one person's detail outside the view models, as the project detail does, and offers
 * signing in as that person through [AuthRepository.impersonate].
 */
@Composable
private fun <T> PersonDetail(
    pick: DirectoryPick,
    fetch: suspend AdminRepository.(Int) -> ChatResult<T>,
    onBack: () -> Unit,
    onImpersonated: (String) -> Unit,
    content: @Composable ColumnScope.(T) -> Unit,
) {
    // The context is captured here so both repositories can be built inside the coroutines below.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as Loading until the fetch effect finishes; this state lives only while the detail is
    // composed, so reopening a person fetches again.
    var state by remember { mutableStateOf<DetailLoad<T>>(DetailLoad.Loading) }
    // Disables the sign-in button while a request is in flight, so one tap sends one request.
    var isSigningIn by remember { mutableStateOf(false) }
    var signInError by remember { mutableStateOf<String?>(null) }
    // Set once impersonation succeeds; the effect hands the role on, as sign-in does.
    var impersonatedRole by remember { mutableStateOf<String?>(null) }
    // Keyed on the role, so the callback fires once for each new non-null value; the first run,
    // with null, does nothing.
    LaunchedEffect(impersonatedRole) { impersonatedRole?.let(onImpersonated) }

    // Keyed on pick, so it reruns for a different person; fetch runs with a new AdminRepository as
    // receiver and the pick's id, and Success and Error map one to one onto Loaded and Failed,
    // with no retry.
    LaunchedEffect(pick) {
        state = when (val result = AdminRepository(context).fetch(pick.id)) {
            is ChatResult.Success -> DetailLoad.Loaded(result.data)
            is ChatResult.Error -> DetailLoad.Failed(result.message)
        }
    }

    GlassBackdrop { _ ->
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                Text(pick.name ?: "Profile", color = lornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
            }
            // Only the Loaded branch shows the person's cards and the sign-in button, so
            // impersonation is offered only after the detail fetched successfully.
            when (val s = state) {
                is DetailLoad.Loading -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = lornetraOrange)
                }
                is DetailLoad.Failed -> Text(s.message, color = lornetraDanger)
                is DetailLoad.Loaded -> {
                    content(s.data)
                    // The ?: is needed because a delegated var is not smart cast after the null
                    // check.
                    if (signInError != null) Text(signInError ?: "", color = lornetraDanger, fontSize = 13.sp)
                    // On tap, the old error is cleared and the button disabled before the
                    // coroutine starts.
                    Button(
                        onClick = {
                            isSigningIn = true
                            signInError = null
                            scope.launch {
                                // Success stores the role, which triggers the role effect above;
                                // Error shows its message above the button.
                                when (val result = AuthRepository(context).impersonate(pick.id)) {
                                    is ImpersonateResult.Success -> impersonatedRole = result.role
                                    is ImpersonateResult.Error -> signInError = result.message
                                }
                                // Runs after either outcome, re-enabling the button for another
                                // try.
                                isSigningIn = false
                            }
                        },
                        enabled = !isSigningIn,
                        modifier = Modifier.fillMaxWidth(),
                        shape = lornetraShape,
                        colors = ButtonDefaults.buttonColors(containerColor = lornetraOrange, contentColor = Color.White),
                    ) { Text("Sign in as ${pick.name ?: "this user"}") }
                }
            }
        }
    }
}

/**
 * Puts the label at the left and the value at the right of a full-width row, both at 13sp; top
 * alignment lines a wrapped value up with the label's first line.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = lornetraGrayMid, fontSize = 13.sp)
        Text(value, color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
