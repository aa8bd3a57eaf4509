/*
 * Drives the admin side of MainActivity end to end under Robolectric, against the StandInRule
 * backend and its seeded data. Each test signs in as Seed.ADMIN, waits for the admin's name, and
 * then clicks through screens by visible text and content descriptions. Several tests then read
 * the backend's state, or log in again through AuthRepository, to show that a change was stored
 * and not only displayed. The helpers scroll before typing or clicking because the test screen is
 * small, and lazy lists need performScrollToNode before their lower rows exist.
 */
package com.lornetra.pms.trivxapp.admin

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.repository.AuthResult
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdminDashboardTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * standIn is the outer rule so the backend starts before the activity launches and outlives
     * it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    private fun signInAsAdmin() {
        composeRule.signIn(Seed.ADMIN, Seed.ADMIN_PASSWORD)
        // The admin's display name shows the dashboard has loaded, not only that login returned.
        composeRule.waitForText("Nadia Admin")
    }

    /**
     * Each pair is a field label and a value. Fields are found by their label text, scrolled to
     * and typed into, in the given order.
     */
    private fun fill(vararg fields: Pair<String, String>) =
        fields.forEach { (label, value) -> composeRule.onNodeWithText(label).performScrollTo().performTextInput(value) }

    /** Clicks [text] after scrolling it into view; the test screen is small. */
    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun homeShowsTheStandInsFigures() {
        // The figures below follow from the seed: net 2,100 − 2,920 = −820, and outstanding (300 +
        // 1,200) × 280 + 450 = 420,000 + 450 = 420,450.
        signInAsAdmin()
        // Ledger: 2,100 in, 2,920 out; today 400 in and 120 out. Three invoices still open: USD 300 and 1,200 at 280, and PKR 450.
        listOf("PKR -820.00", "PKR 400.00 Today", "PKR 120.00 Today", "3 outstanding", "PKR 420,450.00", "93.2%", "2 employees this month")
            .forEach { composeRule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun directoryShowsAClientsAndAnEmployeesDetail() {
        signInAsAdmin()
        // Directory is reached from the dashboard. A client's detail shows a sign-in-as action,
        // the client's project and a PKR amount.
        composeRule.onNodeWithText("Directory").performClick()
        composeRule.waitForText("Sara Malik")
        click("Sara Malik")
        composeRule.waitForText("Sign in as Sara Malik")
        composeRule.onNodeWithText("Company Website Redesign").assertExists()
        composeRule.onNodeWithText("PKR 99,800.00").assertExists()

        // Back returns to the directory, where the Employees label carries the count of seeded
        // employees.
        composeRule.onNodeWithContentDescription("Back").performClick()
        click("Employees (2)")
        click("Adam Reyes")
        composeRule.waitForText("Manager monthly")
        composeRule.onNodeWithText("PKR 420.00").assertExists()
    }

    @Test
    fun newClientAndEmployeeCanSignInAndATakenUsernameIsRefused() {
        signInAsAdmin()
        // Add Client is not among the default quick actions: add it in the editor first.
        composeRule.onNodeWithText("Edit").performScrollTo().performClick()
        // The editor describes each add button as "Add " followed by the action's label, hence the
        // doubled word.
        composeRule.onNodeWithContentDescription("Add Add Client").performScrollTo().performClick()
        composeRule.onNodeWithText("Done").performScrollTo().performClick()
        // After Done, the added quick action is on the dashboard, described as "Add Client".
        composeRule.onNodeWithContentDescription("Add Client").performScrollTo().performClick()
        fill("Username" to "kai.client", "Email" to "kai@example.com", "Full Name" to "Kai Lee", "Password" to "Client#789")
        click("Create Client")
        composeRule.waitForText("Client created successfully")
        // Reusing Seed.CLIENT's username in the same form must be refused, and the backend's
        // message must be shown.
        fill("Username" to Seed.CLIENT, "Email" to "other@example.com", "Full Name" to "Other", "Password" to "Client#789")
        click("Create Client")
        composeRule.waitForText("That username is taken.")

        // Back leaves the client form for the dashboard before the staff form is opened.
        composeRule.onNodeWithContentDescription("Back").performScrollTo().performClick()
        composeRule.onNodeWithContentDescription("Add Staff").performScrollTo().performClick()
        fill("Username" to "noor.dev", "Email" to "noor@lornetra.example", "Full Name" to "Noor Ali", "Password" to "Employee#789")
        // The role chips scroll sideways: bring the button below them into view first.
        composeRule.onNodeWithText("Create Employee").performScrollTo()
        // Picks a job role; the jobRole assertion at the end confirms that Designer was sent.
        composeRule.onNodeWithText("Designer").performClick()
        click("Create Employee")
        composeRule.waitForText("Employee created successfully")

        // Logging in through the repository, outside the UI, proves both accounts exist on the
        // backend with the right role.
        val auth = AuthRepository(composeRule.activity)
        assertEquals("client", (runBlocking { auth.login("kai.client", "Client#789") } as AuthResult.Success).user.role)
        assertEquals("employee", (runBlocking { auth.login("noor.dev", "Employee#789") } as AuthResult.Success).user.role)
        assertEquals("Designer", standIn.backend.state.person("noor.dev").jobRole)
    }

    @Test
    fun postedUpdateReachesTheClient() {
        signInAsAdmin()
        composeRule.onNodeWithContentDescription("Post Update").performScrollTo().performClick()
        // Client selects the update's audience, and the client list then loads from the backend.
        click("Client")
        composeRule.waitForText("Omar Haddad")
        click("Omar Haddad")
        fill("Update Title" to "Logo drafts shared")
        // This opens an Android DatePickerDialog. ShadowDialog exposes it so its positive button
        // can be pressed on the UI thread, which keeps the preset date.
        click("Update Date")
        composeRule.runOnUiThread {
            (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        click("Post Update")
        composeRule.waitForText("Update posted successfully")
        composeRule.onNodeWithText("Logo drafts shared").assertExists()

        val state = standIn.backend.state
        // The update must be stored against Seed.CLIENT2, the Omar Haddad picked above; last{}
        // takes the newest matching title.
        assertEquals(state.person(Seed.CLIENT2).id, state.updates.last { it.title == "Logo drafts shared" }.clientId)
    }

    @Test
    fun taskCreatedForAnEmployeeShowsInTheTasksList() {
        signInAsAdmin()
        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.onNodeWithText("Assign Task").performClick()
        composeRule.waitForText("Select Project")
        click("Select Project")
        composeRule.waitForText("Brand Identity")
        click("Brand Identity")
        fill("Task Title" to "Prepare logo brief")
        // The form is a lazy list: its lower rows are composed once scrolled to.
        val form = composeRule.onAllNodes(hasScrollToNodeAction()).onFirst()
        form.performScrollToNode(hasText("Assign Employees"))
        click("Assign Employees")
        composeRule.waitForText("Lina Park")
        // Bring the button below the employee list into view, and with it the list.
        form.performScrollToNode(hasText("Assign Task") and hasClickAction())
        composeRule.onNodeWithText("Lina Park").performClick()
        // hasClickAction separates the submit button from any node with the same text that cannot
        // be clicked.
        composeRule.onNode(hasText("Assign Task") and hasClickAction()).performClick()
        // Quick Actions reappearing shows the form has closed back to the dashboard.
        composeRule.waitForText("Quick Actions")

        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.onNodeWithText("Tasks").performClick()
        composeRule.waitForText("Prepare logo brief")
        // A task row's subtitle joins the assignee and the project with a bullet.
        composeRule.onNodeWithText("Lina Park • Brand Identity").assertExists()
    }

    @Test
    fun backFromAProjectThatFailedToLoadReturnsToTheList() {
        signInAsAdmin()
        composeRule.onNodeWithText("Projects").performClick()
        composeRule.waitForText("Brand Identity")
        // Stopping the backend after the list has loaded makes the project detail fetch fail.
        standIn.backend.shutdown()
        click("Brand Identity")
        composeRule.waitForText("Could not reach the server. Check your internet connection.")
        // Back is sent through the activity's OnBackPressedDispatcher on the UI thread, as a
        // device back press would be.
        composeRule.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        // Matched as a substring, so extra text around "All Projects" in the title still matches.
        composeRule.waitForText("All Projects", substring = true)
    }

    @Test
    fun signingInAsAClientOpensTheClientDashboardAndBackToAdminReturns() {
        signInAsAdmin()
        composeRule.onNodeWithText("Directory").performClick()
        composeRule.waitForText("Omar Haddad")
        click("Omar Haddad")
        composeRule.waitForText("Sign in as Omar Haddad")
        click("Sign in as Omar Haddad")
        // The client home shows Omar's initials on his avatar; the stand-in's update banner covers it first.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithContentDescription("Dismiss update").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithContentDescription("Dismiss update").performClick()
        composeRule.waitForText("OH")
        // The initials may show in more than one node; the first is clicked to reach Back to
        // Admin.
        composeRule.onAllNodesWithText("OH").onFirst().performClick()
        composeRule.waitForText("Back to Admin")
        click("Back to Admin")
        composeRule.waitForText("Nadia Admin")
        // The admin's net figure showing again proves the admin session and its data are back.
        composeRule.onNodeWithText("PKR -820.00").assertExists()
    }
}
