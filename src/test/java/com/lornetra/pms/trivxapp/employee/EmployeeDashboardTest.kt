package com.lornetra.pms.trivxapp.employee

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import java.time.LocalDate
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The employee dashboard against the stand-in, signed in as the seeded project manager. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class EmployeeDashboardTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    private val state get() = standIn.backend.state
    /**
     * Looked up on each read from the seeded employee's username.
     */
    private val adam get() = state.person(Seed.EMPLOYEE)

    @Before fun signIn() {
        composeRule.signIn(Seed.EMPLOYEE, Seed.EMPLOYEE_PASSWORD)
        composeRule.waitForText("Wallet Balance")
    }

    /** Opens the date picker behind [label] and picks [date]. */
    private fun pickDate(label: String, date: LocalDate) {
        composeRule.onNodeWithText(label).performClick()
        // Robolectric keeps the last dialog shown; the cast fails if the field opened something
        // other than a date picker.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so March, monthValue 3, is passed as 2.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the confirmed date reach the form before the next step.
        composeRule.waitForIdle()
    }

    @Test
    fun homeShowsTheStandInsFigures() {
        // Counts the tasks that list Adam and are not completed, so the heading matches however
        // many the seed holds.
        val open = state.tasks.count { adam.id in it.employeeIds && it.status != "completed" }
        composeRule.waitForText("90.9%")
        composeRule.onNodeWithText("Adam Reyes").assertExists()
        composeRule.onNodeWithText(formatCurrency(state.wallet(adam).available)).assertExists()
        composeRule.onNodeWithText("My Tasks ($open pending)").assertExists()
        val pendingLeaves = state.leaves.count { it.employeeId == adam.id && it.status == "pending" }
        // Both texts must sit on one node, so the count is checked next to its label and not
        // anywhere on screen.
        composeRule.onNode(hasText("Pending requests") and hasText("$pendingLeaves")).assertExists()
        // The plan total is formatted in PKR, the same way the screen formats it.
        composeRule.onNodeWithText(formatCurrency(state.salaryPlans.getValue(adam.id).total_amount, "PKR")).assertExists()
    }

    @Test
    fun tasksTabListsTheEmployeesTasks() {
        composeRule.onNodeWithText("Tasks").performClick()
        val mine = state.tasks.filter { adam.id in it.employeeIds }
        composeRule.waitForText("New Tasks (${mine.size})")
        mine.forEach { composeRule.onAllNodesWithText(it.title).onLast().assertExists() }
        composeRule.onNodeWithText("Logo concepts", substring = true).assertExists()
    }

    @Test
    fun leaveIsRefusedThenRequestedEditedAndDeleted() {
        composeRule.onNodeWithContentDescription("Leaves").performClick()
        composeRule.waitForText("My Leaves")
        composeRule.onNodeWithText("Submit Request").performClick()
        // Submitting with no dates is refused first.
        composeRule.waitForText("Enter a valid start date.")

        // Thirty days ahead keeps the leave in the future on any run date.
        val start = LocalDate.now().plusDays(30)
        pickDate("Start Date", start)
        pickDate("End Date", start.plusDays(1))
        composeRule.onNodeWithText("Reason").performTextInput("Conference")
        composeRule.onNodeWithText("Submit Request").performClick()
        composeRule.waitForText("Leave request submitted.")
        val leave = state.leaves.last()
        assertEquals(listOf(adam.id, start.toString(), "Conference"), listOf(leave.employeeId, leave.start, leave.reason))

        // The newest request is listed first.
        composeRule.waitForText("Conference")
        composeRule.onAllNodesWithText("Edit").onFirst().performClick()
        composeRule.onNodeWithText("Reason").performTextClearance()
        composeRule.onNodeWithText("Reason").performTextInput("Team conference")
        composeRule.onNodeWithText("Save Changes").performClick()
        composeRule.waitForText("Leave request updated.")
        // leave was captured before the edit, so this passes only if the backend updated that same
        // record in place.
        assertEquals("Team conference", leave.reason)

        composeRule.waitForText("Team conference")
        composeRule.onAllNodesWithText("Delete").onFirst().performClick()
        // Waits until the record is gone from the backend, then for its row to leave the screen.
        composeRule.waitUntil(10_000) { leave !in state.leaves }
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Team conference").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun projectManagerAssignsTwoTasksInTurn() {
        val due = LocalDate.now().plusDays(7)
        // Runs the whole assign flow. It ends by waiting for the task to reach the backend and for
        // the home screen to return, so it can run again.
        fun assign(title: String, assignee: String) {
            composeRule.onNodeWithContentDescription("Assign Task").performClick()
            composeRule.waitForText("Select Project")
            composeRule.onNodeWithText("Select Project").performClick()
            composeRule.onNodeWithText("Brand Identity").performClick()
            composeRule.waitForText("Select Milestone")
            composeRule.onNodeWithText("Select Milestone").performClick()
            composeRule.onNodeWithText("Logo concepts").performClick()
            composeRule.onNodeWithText("Task Title").performTextInput(title)
            // A phone set to Arabic still sends the date in Latin digits.
            val locale = Locale.getDefault()
            Locale.setDefault(Locale.forLanguageTag("ar-EG"))
            // finally restores the previous default even if picking fails, so later steps format
            // dates as before.
            try { pickDate("Due Date", due) } finally { Locale.setDefault(locale) }
            composeRule.onNodeWithText("High").performClick()
            composeRule.onNodeWithText("Assign Employees").performClick()
            composeRule.waitForText(assignee)
            composeRule.onNodeWithText(assignee).performClick()
            composeRule.onAllNodesWithText("Assign Task").onLast().performClick()
            composeRule.waitUntil(10_000) { state.tasks.any { it.title == title } }
            composeRule.waitForText("Wallet Balance")
        }
        assign("Draft the logo brief", "Lina Park")
        val task = state.tasks.last()
        val lina = state.person(Seed.EMPLOYEE2)
        val logo = state.milestones.first { it.title == "Logo concepts" }
        // The due date must arrive in ISO form, for example 2025-03-15, even though it was picked
        // under the Arabic locale.
        assertEquals(listOf(logo.projectId, logo.id, "high", listOf(lina.id), due.toString()), listOf(task.projectId, task.milestoneId, task.priority, task.employeeIds, task.dueAt))

        // The screen opens again for a second task; the picker's staff, an admin too, can be assigned.
        assign("Review the logo brief", "Nadia Admin")
        // The second task lists only the admin, so the first assignee was not carried over.
        assertEquals(listOf(state.person(Seed.ADMIN).id), state.tasks.last().employeeIds)
    }

    @Test
    fun shortcutDraggedPastTwoOthersMovesTwoPlaces() {
        composeRule.onNodeWithText("Edit").performClick()
        val handles = composeRule.onAllNodes(hasContentDescription("Reorder ", substring = true))
        fun order() = handles.fetchSemanticsNodes().map { it.config[SemanticsProperties.ContentDescription].single().removePrefix("Reorder ") }
        val before = order()
        // Takes 52dp as one row height, converted to pixels for this density.
        val row = with(composeRule.density) { 52.dp.toPx() }
        handles[0].performTouchInput {
            down(center)
            // 25 moves of a tenth of a row drag the handle 2.5 rows down: past two rows, not
            // three.
            repeat(25) { moveBy(Offset(0f, row / 10)) }
            up()
        }
        composeRule.waitForIdle()
        // The dragged shortcut lands after the next two, and the rest keep their order.
        assertEquals(listOf(before[1], before[2], before[0]) + before.drop(3), order())
    }

    @Test
    fun withdrawalIsRecorded() {
        composeRule.onNodeWithText("Withdraw").performClick()
        composeRule.waitForText("Spendable")
        // The second node labeled Withdraw, on the wallet screen, selects the withdrawal form.
        composeRule.onNodeWithText("Withdraw").performClick()
        composeRule.onNodeWithText("Amount").performTextInput("150")
        composeRule.onNodeWithText("Request Withdrawal").performClick()
        composeRule.waitForText("Withdrawal request submitted.")
        val request = state.walletRequests.last()
        // No account is picked, so the request must name Adam's default account.
        val account = state.payAccounts.first { it.userId == adam.id && it.isDefault }
        assertEquals(listOf(adam.id, "withdrawal", 150.0, account.id), listOf(request.userId, request.kind, request.amount, request.accountId))
    }

    @Test
    fun salaryShowsThePlanAndSlips() {
        composeRule.onNodeWithContentDescription("Salary").performClick()
        composeRule.waitForText("My Salary")
        val plan = state.salaryPlans.getValue(adam.id)
        composeRule.waitForText(plan.plan_name!!)
        val slips = state.slips.getValue(adam.id)
        // onLast is used because a date may appear more than once on screen.
        slips.forEach { composeRule.onAllNodesWithText(formatDate(it.slip_date)).onLast().assertExists() }
        // Every slip shows as paid in full, one label per slip.
        composeRule.onAllNodesWithText("Paid in full").assertCountEquals(slips.size)
    }

    @Test
    fun notificationsShowTheEmployeesOwn() {
        // The quick action; the update banner covers the bell.
        composeRule.onAllNodesWithContentDescription("Notifications").onLast().performClick()
        composeRule.waitForText("Client kickoff notes was assigned to you.")
        // A notice reading Deposit request must be absent, since the list is limited to this
        // employee's own notices.
        composeRule.onNodeWithText("Deposit request").assertDoesNotExist()
    }
}
