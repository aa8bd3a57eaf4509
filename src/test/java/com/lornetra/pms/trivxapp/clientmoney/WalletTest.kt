package com.lornetra.pms.trivxapp.clientmoney

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    private val state get() = standIn.backend.state

    /**
     * Only sign-in is shared; each test picks its own route into the wallet.
     */
    @Before
    fun signIn() = composeRule.signInToClientHome()

    @Test
    fun depositFromTheHomeShortcutIsRecordedAsPending() {
        composeRule.onNodeWithContentDescription("Add Payment").performScrollTo().performClick()
        composeRule.waitForText("Submit Deposit Request")
        composeRule.tap("Select an account")
        composeRule.tap("Lornetra Operations • First National Bank")
        composeRule.type("Amount", "150")
        composeRule.type("Reference number (UTR/Txn ID)", "TRX-8001")
        composeRule.attachReceipt()
        composeRule.tap("Submit Deposit Request")
        composeRule.waitForText("Deposit request submitted.")
        // last() relies on new requests being appended, so the newest is the one just made.
        val deposit = state.walletRequests.last()
        // Kind, amount, reference and status are compared as one list, so a single failure shows
        // all four values.
        assertEquals(listOf("deposit", 150.0, "TRX-8001", "pending"), listOf(deposit.kind, deposit.amount, deposit.reference, deposit.status))
        // A receipt path shows that the picked file went along with the request.
        assertNotNull(deposit.receiptPath)
    }

    @Test
    fun aShortcutOpensItsFormOnlyOnce() {
        composeRule.onNodeWithContentDescription("Add Payment").performScrollTo().performClick()
        composeRule.waitForText("Submit Deposit Request")
        // Leaving for Home and coming back through the Wallet tab must not reopen the deposit form
        // that the shortcut opened earlier.
        composeRule.onNodeWithText("Home").performClick()
        composeRule.waitForText("Quick Actions")
        composeRule.onNodeWithText("Wallet").performClick()
        composeRule.waitForText("Add Funds")
        // Lets any pending recomposition finish before checking for absence. Without it the
        // assertion could pass before a reopened form had appeared.
        composeRule.waitForIdle()
        composeRule.onNodeWithText("Submit Deposit Request").assertDoesNotExist()
    }

    @Test
    fun withdrawalOverTheBalanceIsRefusedAndOneWithinItIsPending() {
        composeRule.onNodeWithText("Wallet").performClick()
        composeRule.waitForText("Add Funds")
        composeRule.tap("Withdraw")
        // The default account, Sara Personal, is preselected.
        composeRule.type("Amount", "100000")
        composeRule.tap("Request Withdrawal")
        composeRule.waitForText("The amount is more than your available balance.")

        // Replaces the refused amount instead of appending to it; 100 fits within the balance.
        composeRule.onNodeWithText("Amount").performTextReplacement("100")
        composeRule.tap("Request Withdrawal")
        composeRule.waitForText("Withdrawal request submitted.")
        val withdrawal = state.walletRequests.last()
        assertEquals(listOf("withdrawal", 100.0, "pending"), listOf(withdrawal.kind, withdrawal.amount, withdrawal.status))
        // The pending withdrawal is held in escrow.
        composeRule.waitForText("PKR 99,700.00")
    }
}
