package com.lornetra.pms.trivxapp.clientmoney

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.lornetra.pms.standin.Seed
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
class InvoicesTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    /**
     * A getter, so every read goes back to standIn.backend.state rather than keeping whatever
     * object was there when the test instance was built.
     */
    private val state get() = standIn.backend.state

    @Before
    fun openInvoices() {
        composeRule.signInToClientHome()
        // Index 0 presses the first of the nodes carrying the text Invoices, since the text may
        // appear more than once.
        composeRule.onAllNodesWithText("Invoices")[0].performClick()
        composeRule.waitForText("Wallet available PKR 99,800.00")
    }

    @Test
    fun payingAUsdInvoiceFromTheWalletTakesItsPkrAndSettlesIt() {
        // The row for INV-1002 shows its PKR equivalent, USD 300.00 × 280 = 84,000.00; scrolling
        // to it composes that row before the invoice number is tapped.
        composeRule.reveal("≈ PKR 84,000.00")
        composeRule.tap("INV-1002")
        composeRule.tap("Pay USD 300.00 from Wallet")
        composeRule.waitForText("Invoice INV-1002 paid from your wallet.")
        // Once the list reloads, the paid invoice offers no payment.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Pay USD 300.00 from Wallet").fetchSemanticsNodes().isEmpty() }
        // USD 300.00 at 280 takes PKR 84,000.00 from 99,800.00.
        assertEquals("paid" to 15_800.0, state.invoices.first { it.number == "INV-1002" }.status to state.people.first { it.username == Seed.CLIENT }.balance)
    }

    @Test
    fun payingByTransferSendsTheReceiptAndWaitsForAnAdmin() {
        // USD 1,200 at 280 is more than the wallet's PKR 99,800, so only a transfer is offered.
        composeRule.tap("INV-1003")
        composeRule.waitForText("Your wallet (PKR 99,800.00) does not cover USD 1,200.00.")
        composeRule.tap("Select an account")
        composeRule.tap("Lornetra Payments • City Savings Bank")
        composeRule.type("Transaction reference", "TRX-7001")
        composeRule.attachReceipt()
        composeRule.tap("Submit Payment")
        composeRule.waitForText("Payment submitted; the invoice is marked paid once it is confirmed.")
        // single() fails unless the transfer created exactly one invoice payment, so a duplicate
        // submission would also fail here.
        val payment = state.invoicePayments.single()
        assertEquals("TRX-7001" to "pending", payment.reference to payment.status)
        assertNotNull(payment.proofPath)
        // A pending transfer leaves the invoice's own status unchanged, so it is still overdue.
        assertEquals("overdue", state.invoices.first { it.number == "INV-1003" }.status)
    }
}
