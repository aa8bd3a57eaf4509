/*
 * Checks the admin's money and leave screens against the StandInRule backend. It covers wallet
 * deposit and withdrawal requests, leave approval, the invoice and transaction lists, and the
 * errors those screens show when offline. openFromMore signs in and opens a screen from the More
 * sheet. Tests read the backend's state before and after an action to assert what was stored.
 */
package com.lornetra.pms.trivxapp.adminmoney

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminMoneyTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    /**
     * A getter, so every use reads through standIn.backend at that moment.
     */
    private val state get() = standIn.backend.state

    /** Signs in as the seeded admin and opens [option] from the dashboard's More sheet. */
    private fun openFromMore(option: String) {
        composeRule.signIn(Seed.ADMIN, Seed.ADMIN_PASSWORD)
        composeRule.waitForText("Nadia Admin")
        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.waitForText(option)
        // When the label appears more than once on screen, the last match is clicked.
        composeRule.onAllNodesWithText(option).onLast().performClick()
    }

    @Test
    fun approvingADepositRaisesTheClientsWallet() {
        val sara = state.person(Seed.CLIENT)
        // The seeded pending deposit is 250, so the balance must rise by exactly that amount.
        val before = sara.balance
        openFromMore("Wallet Requests")
        composeRule.waitForText("Sara Malik")
        // The pending deposit is the list's lower row, composed once scrolled to.
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Approve"))
        composeRule.onNodeWithText("Approve").performClick()

        // For a starting balance of 1,000, the balance must reach 1,250. After that no Approve
        // button may remain, because the request has left the pending list.
        composeRule.waitUntil(10_000) { sara.balance == before + 250.0 }
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Approve").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun rejectingAWithdrawalLeavesTheWalletAsItWas() {
        val omar = state.person(Seed.CLIENT2)
        // Omar's wallet figures before the rejection, compared below.
        val before = state.wallet(omar)
        openFromMore("Wallet Requests")
        composeRule.waitForText("Withdrawals (1)")
        composeRule.onNodeWithText("Withdrawals (1)").performClick()
        composeRule.onNodeWithText("Reject").performScrollTo().performClick()

        composeRule.waitForText("Rejected")
        // Both balance and available must equal the earlier balance, so a rejected withdrawal
        // leaves nothing deducted or held.
        assertEquals(before.balance, state.wallet(omar).balance, 0.0)
        assertEquals(before.balance, state.wallet(omar).available, 0.0)
    }

    @Test
    fun approvingALeaveChangesItsStatusForTheEmployee() {
        openFromMore("Leave Requests")
        composeRule.waitForText("Pending (2)")
        // The first Approve is expected to belong to the Short holiday request, as the assertions
        // below check.
        composeRule.onAllNodesWithText("Approve").onFirst().performScrollTo().performClick()

        // The pending count dropping from 2 to 1 shows the list has refreshed.
        composeRule.waitForText("Pending (1)")
        assertEquals("approved", state.leaves.single { it.reason == "Short holiday" }.status)
        assertEquals("pending", state.leaves.single { it.reason == "Family event" }.status)
    }

    @Test
    fun invoicesAndTransactionsFilteredBySource() {
        openFromMore("Invoices")
        // The title's count must equal the number of invoices the backend holds.
        composeRule.waitForText("Invoices (${state.invoices.size})")
        composeRule.onNodeWithContentDescription("Back").performClick()

        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.waitForText("Transactions")
        composeRule.onAllNodesWithText("Transactions").onLast().performClick()
        composeRule.waitForText("Server hosting")
        // Salary filters the list by source type. The non-salary Server hosting row must
        // disappear, and the count must equal the backend's salary entries.
        composeRule.onNodeWithText("Salary").performClick()

        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Server hosting").fetchSemanticsNodes().isEmpty() }
        composeRule.waitForText("Transactions (${state.ledger.count { it.source_type == "salary" }})")
    }

    @Test
    fun transactionsAndLeavesThatFailToLoadSaySo() {
        val offline = "Could not reach the server. Check your internet connection."
        openFromMore("Transactions")
        composeRule.waitForText("Server hosting")
        // With the backend stopped, both a filter change and a freshly opened screen must show the
        // offline message.
        standIn.backend.shutdown()
        // Another source's list fails: the error shows, not the previous source's rows.
        composeRule.onNodeWithText("Salary").performClick()
        composeRule.waitForText(offline)
        composeRule.onNodeWithText("Server hosting").assertDoesNotExist()

        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.waitForText("Leave Requests")
        composeRule.onAllNodesWithText("Leave Requests").onLast().performClick()
        composeRule.waitForText(offline)
        // The empty-list text must not appear, so a failed load is never shown as having no
        // requests.
        composeRule.onNodeWithText("No pending requests.").assertDoesNotExist()
    }
}
