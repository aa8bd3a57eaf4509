package com.lornetra.pms.trivxapp.clientmoney

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    private val sara get() = standIn.backend.state.people.first { it.id == saraId }
    /**
     * Resolved once on first use and then fixed. The sara getter looks the person up by this id on
     * every read, so it sees the record as it stands at that moment.
     */
    private val saraId by lazy { standIn.backend.state.people.first { it.username == Seed.CLIENT }.id }

    @Before
    fun openProfile() {
        composeRule.signInToClientHome()
        composeRule.onAllNodesWithContentDescription("Profile")[0].performClick()
        composeRule.waitForText("Edit Profile")
    }

    @Test
    fun editsTheProfileAndRefusesAWrongCurrentPassword() {
        // Replacement rather than type(), because the field already holds the seeded phone and
        // input would be appended to it.
        composeRule.onNodeWithText("Phone").performTextReplacement("+92 300 1234567")
        composeRule.tap("Save Changes")
        composeRule.waitForText("Profile updated successfully.")
        assertEquals("+92 300 1234567", sara.phone)

        // The same Save Changes button that saved the phone now also submits the password fields,
        // with a current password that does not match.
        composeRule.type("Current password", "not-my-password")
        composeRule.type("New password", "Client#789")
        composeRule.type("Confirm new password", "Client#789")
        composeRule.tap("Save Changes")
        composeRule.waitForText("The current password is wrong.")
        // The stored password is still the seeded one, so the refused change wrote nothing.
        assertEquals(Seed.CLIENT_PASSWORD, sara.password)
    }

    @Test
    fun addsAndDeletesAPaymentAccount() {
        // The form closes when the account list changes, so the list is loaded first.
        composeRule.reveal("Add Payment Account")
        composeRule.waitForText("Sara Personal")
        composeRule.tap("Add Payment Account")
        composeRule.type("Account title", "Sara Savings")
        composeRule.type("Bank name", "First National Bank")
        composeRule.type("Account number", "44332211")
        composeRule.tap("Save Account")
        // The new account's row, with its delete button, shows once the list reloads.
        val deleteButton = composeRule.onAllNodesWithContentDescription("Delete Sara Savings")
        // The node collection is re-queried on every fetch. Exactly one match means the new row is
        // shown once, with no duplicate.
        composeRule.waitUntil(10_000) { deleteButton.fetchSemanticsNodes().size == 1 }
        // Sara's accounts in stored order: the seeded Sara Personal, then the new one.
        assertEquals(listOf("Sara Personal", "Sara Savings"), standIn.backend.state.payAccounts.filter { it.userId == saraId }.map { it.title })

        // The same query is reused for the row's delete button. The next wait polls it until the
        // row is gone.
        deleteButton[0].performScrollTo().performClick()
        composeRule.waitUntil(10_000) { deleteButton.fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Sara Personal"), standIn.backend.state.payAccounts.filter { it.userId == saraId }.map { it.title })
    }

    @Test
    fun signOutReturnsToSignInAndEndsTheSession() {
        // The map is read once. The wait below can only see the sign-out if the backend removes
        // Sara's entry from this same map object.
        val sessions = standIn.backend.state.sessions
        assertTrue(saraId in sessions.values)
        composeRule.tap("Sign Out")
        composeRule.waitForText("Sign In")
        // Polls until no session maps to Sara's id, so the sign-out reached the backend and not
        // only the screen.
        composeRule.waitUntil(10_000) { saraId !in sessions.values }
    }
}
