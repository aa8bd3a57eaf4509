/*
 * Employee dashboard: a scaffold whose body is either a loading spinner, an error with retry, one
 * full-screen overlay, or a horizontal pager of the four swipeable tabs, under a floating bottom
 * bar and over a sheet of external links. The selected tab is held in selectedTab and kept in step
 * with the pager both ways: a tap goes through goToTab, which also clears any overlay and animates
 * the pager, and a swipe sets selectedTab from the page it lands on. The home tab reads its data
 * from the view model's uiState and navigates only through the onTabChange and onOpen callbacks.
 * The add button in the bar's middle slot opens the link sheet rather than a page.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.dashboard

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.AssignmentInd
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Task
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.screens.employee.chat.EmployeeChatHomeScreen
import com.lornetra.pms.trivxapp.ui.screens.employee.leaves.EmployeeLeavesScreen
import com.lornetra.pms.trivxapp.ui.screens.employee.salary.EmployeeSalaryScreen
import com.lornetra.pms.trivxapp.ui.screens.employee.tasks.EmployeeTasksScreen
import com.lornetra.pms.trivxapp.ui.screens.employee.wallet.EmployeeWalletScreen
import com.lornetra.pms.trivxapp.ui.screens.notifications.NotificationsScreen
import com.lornetra.pms.trivxapp.ui.screens.profile.ProfileScreen
import com.lornetra.pms.trivxapp.ui.screens.tasks.assign.AssignTaskScreen
import com.lornetra.pms.trivxapp.ui.screens.updates.UpdatesScreen
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.BalanceHeroCard
import com.lornetra.pms.trivxapp.ui.theme.ChatBadge
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GreetingHeader
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.QuickAction
import com.lornetra.pms.trivxapp.ui.theme.QuickActionsSection
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.employeeGroupUnread
import com.lornetra.pms.trivxapp.ui.theme.employeeTeamUnread
import com.lornetra.pms.trivxapp.ui.theme.lornetraBorder
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel
import java.util.Locale
import kotlinx.coroutines.launch

/** Each Tab's number is its position here; the add action at 2 has no page. */
private val bottomNavEntries: List<BottomNavEntry> = listOf(
    BottomNavEntry.Tab("Home", Icons.Filled.Home, 0),
    BottomNavEntry.Tab("Tasks", Icons.Filled.Task, 1),
    BottomNavEntry.AddAction,
    BottomNavEntry.Tab("Wallet", Icons.Filled.AccountBalanceWallet, 3),
    BottomNavEntry.Tab("Chat", Icons.Filled.Forum, 4),
)

// Tab indices reachable by swiping, in page order.
private val swipeableTabIndices: List<Int> = listOf(0, 1, 3, 4)

/**
 * Entries of the sheet opened by the bar's add button; tapping one hands its url to an ACTION_VIEW
 * intent.
 */
private val storeMenuOptions: List<StoreMenuOption> = listOf(
    StoreMenuOption("Store", Icons.Filled.Storefront, "https://shop.example/store"),
    StoreMenuOption("Gigs", Icons.Filled.Handshake, "https://shop.example/gigs"),
    StoreMenuOption("Portfolio", Icons.Filled.Collections, "https://shop.example/portfolio"),
)

/** The sub-screens that the home opens over the whole body; back clears it. */
private enum class Overlay { Salary, Leaves, AssignTask, Updates, Notifications, Profile }

/**
 * All navigation state (selectedTab, overlay, showMoreSheet) lives in remember here, so it resets
 * when this composable leaves composition; only data and login state come from the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmployeeDashboardScreen(
    onLoggedOut: () -> Unit,
    onBackToAdminClick: (() -> Unit)? = null,
    viewModel: EmployeeDashboardViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on loggedOut, so onLoggedOut runs when the flag becomes true; a false value runs the
    // effect but does nothing.
    LaunchedEffect(uiState.loggedOut) { if (uiState.loggedOut) onLoggedOut() }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Four pages, one per swipeable tab; a page number is a position in swipeableTabIndices, not a
    // tab number.
    val pagerState = rememberPagerState { swipeableTabIndices.size }
    var selectedTab by remember { mutableIntStateOf(0) }
    // null means no sub-screen, which lets the pager show.
    var overlay by remember { mutableStateOf<Overlay?>(null) }
    var showMoreSheet by remember { mutableStateOf(false) }
    // A swipe selects the tab of the page it lands on.
    LaunchedEffect(pagerState.currentPage) { selectedTab = swipeableTabIndices[pagerState.currentPage] }
    // Handles taps from the bar and the home tab. goToTab(3) sets selectedTab to 3, indexOf gives
    // page 2, and the pager animates there unless it is already on it. An index not in the list,
    // such as 2, gives -1 and only changes selectedTab.
    fun goToTab(index: Int) {
        // Cleared first because the body below draws an overlay in place of the pager, so a tab
        // tap must leave any open sub-screen.
        overlay = null
        selectedTab = index
        val page = swipeableTabIndices.indexOf(index)
        if (page >= 0 && page != pagerState.currentPage) scope.launch { pagerState.animateScrollToPage(page) }
    }

    // While an overlay is open the bar gets -1, which matches no Tab's number, so no tab is
    // highlighted.
    Scaffold(
        bottomBar = { EmployeeBottomBar(if (overlay == null) selectedTab else -1, ::goToTab) { showMoreSheet = true } },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order sets precedence: loading and error hide everything else, and any
            // overlay hides the pager.
            when {
                uiState.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    CircularProgressIndicator(color = lornetraOrange)
                }
                uiState.errorMessage != null -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                    // Only reached when the branch above found errorMessage non-null.
                    Text(uiState.errorMessage!!, color = lornetraDanger)
                    // Retry calls viewModel.load again; the screen shows the spinner or content
                    // again only through the uiState that load produces.
                    Text("Retry", color = lornetraOrangeDark, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(12.dp).clickable(onClick = viewModel::load))
                }
                overlay == Overlay.Salary -> EmployeeSalaryScreen(onBack = { overlay = null })
                overlay == Overlay.Leaves -> EmployeeLeavesScreen(onBack = { overlay = null })
                overlay == Overlay.AssignTask -> AssignTaskScreen(isAdmin = false, onBack = { overlay = null })
                overlay == Overlay.Updates -> UpdatesScreen(onBack = { overlay = null })
                overlay == Overlay.Notifications -> NotificationsScreen(onBack = { overlay = null })
                // Logout goes to viewModel.logout, and this screen leaves only when
                // uiState.loggedOut turns true, through the effect above. onBackToAdmin is handed
                // on as given and may be null.
                overlay == Overlay.Profile -> ProfileScreen(
                    onLogoutClick = viewModel::logout,
                    onBack = { overlay = null },
                    onBackToAdmin = onBackToAdminClick,
                )
                else -> HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                    when (swipeableTabIndices[page]) {
                        // Each page draws the tab its list entry names, so page 2 draws the Wallet
                        // tab (3). Only the home page has pull-to-refresh, bound to isRefreshing
                        // and viewModel.refresh.
                        0 -> LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = viewModel::refresh) {
                            // Home gets goToTab, so its buttons switch tabs exactly as the bar
                            // does, while onOpen sets the overlay directly.
                            EmployeeHomeTab(uiState, onTabChange = ::goToTab, onOpen = { overlay = it })
                        }
                        1 -> EmployeeTasksScreen()
                        3 -> EmployeeWalletScreen()
                        // The chat tab receives hasSupportChatAccess from the dashboard state.
                        4 -> EmployeeChatHomeScreen(uiState.hasSupportChatAccess)
                    }
                }
            }
        }
        // The sheet shows while showMoreSheet is true; dismissing it by swipe or outside tap sets
        // the flag back to false.
        if (showMoreSheet) {
            ModalBottomSheet(onDismissRequest = { showMoreSheet = false }, containerColor = lornetraSurface) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp).padding(bottom = 16.dp)) {
                    storeMenuOptions.forEach { item ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable {
                                // The flag is reset before the activity starts, so the sheet is
                                // closed when the user comes back.
                                showMoreSheet = false
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.url)))
                            }.padding(horizontal = 12.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Decorative icon; the label text beside it carries the meaning, hence
                            // no content description.
                            Icon(item.icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = lornetraOrangeDark)
                            Text(item.label, modifier = Modifier.weight(1f).padding(start = 16.dp), color = lornetraDark, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = lornetraGrayMid)
                        }
                    }
                }
            }
        }
    }
}

/** The floating pill bar, with the round add button over its middle slot. */
@Composable
private fun EmployeeBottomBar(selectedTab: Int, onTabClick: (Int) -> Unit, onAddClick: () -> Unit) {
    // The pill Row and the round button are both children of this Box, so the button can overlap
    // the pill.
    Box(Modifier.fillMaxWidth().padding(start = 22.dp, top = 6.dp, end = 22.dp, bottom = 20.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .shadow(16.dp, RoundedCornerShape(30.dp), ambientColor = Color.Black.copy(alpha = 0.2f))
                .clip(RoundedCornerShape(30.dp))
                .background(lornetraSurface.copy(alpha = 0.92f))
                .border(1.dp, lornetraBorder, RoundedCornerShape(30.dp))
                .padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Entries draw in list order in a SpaceEvenly row, so the AddAction takes the third of
            // five slots.
            bottomNavEntries.forEach { entry ->
                when (entry) {
                    is BottomNavEntry.Tab -> {
                        // Selection compares the tab's fixed number with the selected one, so the
                        // add slot and -1 never highlight.
                        val isSelected = selectedTab == entry.contentIndex
                        val tint = if (isSelected) lornetraOrange else lornetraGrayMid
                        Column(
                            modifier = Modifier.clip(RoundedCornerShape(16.dp)).clickable { onTabClick(entry.contentIndex) }
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The icon is wrapped as a composable lambda so the chat tab can pass
                            // it into ChatBadge while other tabs call it directly.
                            val icon = @Composable { Icon(entry.icon, entry.label, Modifier.size(22.dp), tint = tint) }
                            // Only the chat tab (4) gets a badge; it is given the sum of team and
                            // group unread counts, so 3 and 2 give 5.
                            if (entry.contentIndex == 4) ChatBadge(employeeTeamUnread.intValue + employeeGroupUnread.intValue, icon) else icon()
                            Text(
                                entry.label,
                                color = tint,
                                fontSize = 10.sp,
                                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                                modifier = Modifier.padding(top = 3.dp),
                            )
                        }
                    }
                    // The empty 54dp slot matches the round button's size, leaving room for it in
                    // the middle of the pill.
                    BottomNavEntry.AddAction -> Spacer(Modifier.size(54.dp))
                }
            }
        }
        // Aligned to the Box's top centre and raised 10dp, the button sits over the empty middle
        // slot and stands above the pill's top edge; drawn after the Row, it stays on top.
        Box(
            modifier = Modifier.align(Alignment.TopCenter).offset(y = (-10).dp).size(54.dp)
                .shadow(6.dp, CircleShape).clip(CircleShape)
                .background(Brush.linearGradient(listOf(lornetraOrange, lornetraOrangeDark)))
                .clickable(onClick = onAddClick),
            contentAlignment = Alignment.Center,
        ) {
            // "More" is the button's content description for screen readers.
            Icon(Icons.Filled.Add, "More", Modifier.size(24.dp), tint = Color.White)
        }
    }
}

/** Home tab: greeting, wallet, quick actions, then the tasks, leaves, salary and performance cards. */
@Composable
private fun EmployeeHomeTab(uiState: EmployeeDashboardUiState, onTabChange: (Int) -> Unit, onOpen: (Overlay) -> Unit) {
    // Falls back from full name to username to an empty string.
    val name = uiState.user?.full_name ?: uiState.user?.username ?: ""
    // Takes the first letter of up to two words: "jane doe smith" gives "JD". Extra spaces make
    // blank pieces, which the filter drops.
    val initials = name.trim().split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }
    // A blank filename counts as none; otherwise the filename is joined to the profile-pictures
    // path and passed to RetrofitClient.mediaUrl.
    val pictureUrl = uiState.user?.profile_picture?.takeIf { it.isNotBlank() }
        ?.let { RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it") }
    val wallet = uiState.wallet
    val performance = uiState.performance

    GlassBackdrop { hazeState ->
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 16.dp)) {
            // An empty name gives blank initials, so "U" is shown instead.
            GreetingHeader(name, initials.ifBlank { "U" }, pictureUrl, onBellClick = { onOpen(Overlay.Notifications) }, onProfileClick = { onOpen(Overlay.Profile) })
            Spacer(Modifier.height(8.dp))
            // Both wallet actions only switch to the Wallet tab (3); with no wallet data, both
            // amounts are formatted from 0.0.
            BalanceHeroCard(
                title = "Wallet Balance",
                amount = formatCurrency(wallet?.available ?: 0.0),
                subtitle = "Withdrawable ${formatCurrency(wallet?.withdrawable ?: 0.0)}",
                action1 = Icons.Filled.ArrowUpward to "Deposit",
                onAction1 = { onTabChange(3) },
                action2 = Icons.Filled.ArrowDownward to "Withdraw",
                onAction2 = { onTabChange(3) },
                hazeState = hazeState,
            )
            Spacer(Modifier.height(18.dp))

            // Assign Task is offered only to project managers.
            val quickActions = listOfNotNull(
                QuickAction("salary", "Salary", Icons.Filled.Payments) { onOpen(Overlay.Salary) },
                QuickAction("leaves", "Leaves", Icons.Filled.EventBusy) { onOpen(Overlay.Leaves) },
                if (uiState.isProjectManager) QuickAction("assign_task", "Assign Task", Icons.Filled.AssignmentInd) { onOpen(Overlay.AssignTask) } else null,
                QuickAction("updates", "Updates", Icons.Filled.Campaign) { onOpen(Overlay.Updates) },
                QuickAction("notifications", "Notifications", Icons.Filled.Notifications) { onOpen(Overlay.Notifications) },
                QuickAction("tasks", "My Tasks", Icons.Filled.Task) { onTabChange(1) },
                QuickAction("wallet", "Wallet", Icons.Filled.AccountBalanceWallet) { onTabChange(3) },
                QuickAction("chat", "Team Chat", Icons.Filled.Forum) { onTabChange(4) },
                QuickAction("profile", "Profile", Icons.Filled.Person) { onOpen(Overlay.Profile) },
            )
            // listOfNotNull drops the null left by a non-manager, so managers get nine actions and
            // others eight.
            QuickActionsSection(
                role = "employee",
                allActions = quickActions,
                defaultIds = listOf("salary", "leaves", "assign_task", "updates", "notifications"),
            )
            Spacer(Modifier.height(20.dp))

            val tasks = uiState.tasks
            // The pending count in the title shows 0 while tasks is null.
            SectionCard(title = "My Tasks (${tasks?.pending_count ?: 0} pending)", actionLabel = "View All", onAction = { onTabChange(1) }, hazeState = hazeState) {
                // The empty text shows when tasks is null or has no recent items; in both cases
                // the loop below draws nothing.
                if (tasks == null || tasks.recent.isEmpty()) EmptyStateText("No open tasks.")
                // Each row's subtitle joins project name and due date with a bullet, skipping
                // whichever is null; priority "urgent" or "high" colours the label with the danger
                // colour, and any other value, null included, with the dark orange.
                tasks?.recent?.forEach { task ->
                    ActivityRow(
                        icon = Icons.Filled.Task,
                        title = task.title ?: "Task",
                        subtitle = listOfNotNull(task.project_name, task.due_at?.let { "Due ${formatDate(it)}" }).joinToString(" • "),
                        trailing = statusLabel(task.priority),
                        trailingColor = if (task.priority == "urgent" || task.priority == "high") lornetraDanger else lornetraOrangeDark,
                        onClick = { onTabChange(1) },
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            // The header action and the single row both open the Leaves overlay; the count shows 0
            // when leaves is null.
            SectionCard(title = "Leaves", actionLabel = "Manage", onAction = { onOpen(Overlay.Leaves) }, hazeState = hazeState) {
                ActivityRow(
                    icon = Icons.Filled.EventBusy,
                    title = "Pending requests",
                    subtitle = "Request, edit or cancel a leave",
                    trailing = "${uiState.leaves?.pending_count ?: 0}",
                    onClick = { onOpen(Overlay.Leaves) },
                )
            }
            Spacer(Modifier.height(16.dp))

            val salary = uiState.salary
            SectionCard(title = "Salary", actionLabel = "View", onAction = { onOpen(Overlay.Salary) }, hazeState = hazeState) {
                // With no salary data, the text stands in for the plan row.
                if (salary == null) EmptyStateText("No salary plan set up yet")
                else ActivityRow(
                    icon = Icons.Filled.Payments,
                    title = salary.plan_name ?: "Salary Plan",
                    subtitle = listOfNotNull(statusLabel(salary.frequency), salary.next_due_date?.let { "Next ${formatDate(it)}" }).joinToString(" • "),
                    trailing = formatCurrency(salary.total_amount, "PKR"),
                    onClick = { onOpen(Overlay.Salary) },
                )
            }

            // Without performance data the whole card is left out, its spacer too.
            if (performance != null) {
                Spacer(Modifier.height(16.dp))
                SectionCard(title = "Performance", hazeState = hazeState) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale: 92.46 shows as "92.5%".
                        StatTile(String.format(Locale.US, "%.1f%%", performance.attendance_percentage), "Attendance", Modifier.weight(1f))
                        // Shown as present over expected, e.g. 18 and 22 give "18/22".
                        StatTile("${performance.present_days}/${performance.expected_working_days}", "Present Days", Modifier.weight(1f))
                    }
                    Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Late and very late days are added into one tile: 2 and 1 show as "3".
                        StatTile("${performance.late_days + performance.very_late_days}", "Late Days", Modifier.weight(1f))
                        StatTile("${performance.absent_days}", "Absent Days", Modifier.weight(1f))
                        // One decimal place under Locale.US: 7.84 shows as "7.8 h".
                        StatTile(String.format(Locale.US, "%.1f h", performance.avg_work_hours), "Avg Hours", Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
