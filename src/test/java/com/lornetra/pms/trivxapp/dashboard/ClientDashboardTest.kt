package com.lornetra.pms.trivxapp.dashboard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClientDashboardTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    private val state get() = standIn.backend.state
    /**
     * Looked up by username on each read, so it reflects the current person record.
     */
    private val sara get() = state.people.first { it.username == Seed.CLIENT }

    @Before
    fun signInAsClient() {
        composeRule.signIn(Seed.CLIENT, Seed.CLIENT_PASSWORD)
        composeRule.waitForText("Sara Malik")
        // The stand-in's system update banner covers the top of the screen until dismissed.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithContentDescription("Dismiss update").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithContentDescription("Dismiss update").performClick()
    }

    /** Taps a quick action or icon by its description, scrolling the home to it first. */
    private fun open(description: String) = composeRule.onNodeWithContentDescription(description).performScrollTo().performClick()

    /** Waits for the stand-in's state; idling lets the app's background work reach it. */
    private fun waitForState(condition: () -> Boolean) = composeRule.waitUntil(10_000) { composeRule.waitForIdle(); condition() }

    /**
     * onNode requires exactly one scrollable node on screen. If several match, the scroll fails
     * rather than picking one.
     */
    private fun scrollTo(text: String) = composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun homeShowsTheStandInFigures() {
        // 100,000 deposited less 200 paid; INV-1002 (USD 300) and the overdue INV-1003 (USD 1,200) are open, at 280.
        composeRule.onNodeWithText("PKR 99,800.00").assertExists()
        // The two open invoices are USD 300 + USD 1,200 = USD 1,500, and 1,500 × 280 = 420,000,
        // shown as owed.
        composeRule.onNodeWithText("-PKR 420,000.00").assertExists()
        composeRule.onNodeWithText("2 outstanding invoices • 1 overdue").assertExists()
        // performScrollTo fails if the text is not in the tree, so these lines also prove that the
        // sections are present.
        composeRule.onNodeWithText("SEO Audit").performScrollTo()
        composeRule.onNodeWithText("#INV-1003").performScrollTo()
        composeRule.onNodeWithText("Company Website Redesign").performScrollTo()
    }

    @Test
    fun ordersTabListsTheOrders() {
        composeRule.onNodeWithText("Orders").performClick()
        composeRule.waitForText("All Orders")
        composeRule.onNodeWithText("ORD-3010 • Standard package", substring = true).assertExists()
        composeRule.onNodeWithText("ORD-3011 • Basic package", substring = true).assertExists()
    }

    @Test
    fun projectDetailShowsItsMilestonesAndOpensAFile() {
        composeRule.onNodeWithText("Company Website Redesign").performScrollTo().performClick()
        composeRule.waitForText("Milestones (3)")
        scrollTo("Development")
        composeRule.onNodeWithText("Development").assertExists()

        scrollTo("View")
        composeRule.onAllNodesWithText("View")[0].performClick()
        // Robolectric records the VIEW intent instead of opening another app, so the test can
        // inspect it.
        val intent = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val path = intent.data.toString().removePrefix(state.base)
        assertTrue(state.projectFiles.any { it.path == path })
        // Fetches the link for real and compares its bytes with the stored file, so the link must
        // serve that exact file.
        assertArrayEquals(state.files.getValue(path).bytes, URL(intent.data.toString()).readBytes())
    }

    @Test
    fun renewalReachesTheStandIn() {
        open("My Products")
        composeRule.waitForText("Business Hosting")
        composeRule.onAllNodesWithText("Renew")[0].performClick()
        composeRule.onNodeWithText("Select a bank account").performScrollTo().performClick()
        composeRule.onNodeWithText("Lornetra Operations").performClick()
        composeRule.onNodeWithText("Reference number (UTR/Txn ID)").performScrollTo().performTextInput("TRX-9001")
        composeRule.onNodeWithText("Submit Renewal").performScrollTo().performClick()
        // Submitting without a receipt is refused first; the attach step follows.
        composeRule.waitForText("Please attach your payment screenshot / receipt.")

        composeRule.onNodeWithText("Attach Payment Receipt *").performScrollTo().performClick()
        val receipt = File.createTempFile("receipt", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val activity = shadowOf(composeRule.activity)
        // Answers the file picker the button started with a temp file, as the user's choice.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(receipt)))
        composeRule.onNodeWithText("Submit Renewal").performScrollTo().performClick()
        composeRule.waitForText("Renewal request submitted", substring = true)
        // last() takes the newest order, which the renewal is expected to have appended.
        val renewal = state.orders.last()
        assertEquals("Renewal of Business Hosting", renewal.title)
        // The subtitle must carry the reference typed earlier, TRX-9001.
        assertTrue(renewal.subtitle!!.contains("ref TRX-9001"))
    }

    @Test
    fun openingAnUpdateMarksItRead() {
        open("Updates")
        // Two of the updates are unread before one is opened.
        composeRule.waitForText("2 new")
        composeRule.onNodeWithText("Homepage design ready").performClick()
        composeRule.waitForText("Attachments (2)")
        // Opening the detail makes the app mark the update read in the background; the loop idles
        // until the backend shows it.
        waitForState { state.updates.first { it.title == "Homepage design ready" }.read }
        composeRule.onNodeWithContentDescription("homepage-mockup.png").performClick()
        composeRule.onNodeWithContentDescription("Close").assertExists()
    }

    @Test
    fun notificationsAreMarkedRead() {
        composeRule.onNodeWithContentDescription("Notifications").performClick()
        composeRule.waitForText("2 new")
        composeRule.onNodeWithText("Invoice INV-1002 for 300.00 USD was issued.", substring = true).assertExists()
        // Every one of Sara's notices must end up read, not just the ones visible on screen.
        waitForState { state.notices.filter { it.userId == sara.id }.all { it.read } }
    }

    @Test
    fun proposalsAreAcceptedWithASignatureOrDeclined() {
        open("Proposals")
        composeRule.waitForText("Website Maintenance Plan")
        composeRule.onNodeWithText("Website Maintenance Plan").performClick()
        composeRule.waitForText("Valid until")
        scrollTo("Accept")
        // The first Accept only asks for a signature; the name and pad stroke below must be given
        // before a second Accept goes through.
        composeRule.onNodeWithText("Accept").performScrollTo().performClick()
        composeRule.waitForText("Enter your name to sign.")
        composeRule.onNodeWithText("Your full name").performTextInput("Sara Malik")
        // A swipe draws a stroke on the pad, so the signature is not empty.
        composeRule.onNodeWithContentDescription("Signature pad").performTouchInput { swipeRight() }
        composeRule.onNodeWithText("Accept").performScrollTo().performClick()
        composeRule.waitForText("Proposal accepted.")
        assertEquals("accepted", state.proposals.first { it.number == "PR-2001" }.status)
        // The detail reloads after the answer; going back before that would reopen it.
        composeRule.waitForText("Signed by Sara Malik", substring = true)

        // Scrolls the detail back to the top so the Back button can be reached.
        composeRule.onNode(hasScrollAction()).performScrollToIndex(0)
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.waitForText("SEO Package")
        composeRule.onNodeWithText("SEO Package").performClick()
        composeRule.waitForText("Valid until")
        scrollTo("Decline")
        composeRule.onNodeWithText("Reason").performTextInput("Over budget")
        // Two nodes read Decline once the reason field is shown; the second one submits the
        // refusal with the reason.
        composeRule.onAllNodesWithText("Decline")[1].performScrollTo().performClick()
        composeRule.waitForText("Proposal declined.")
        val declined = state.proposals.first { it.number == "PR-2002" }
        assertEquals("declined" to "Over budget", declined.status to declined.declineReason)
    }
}
