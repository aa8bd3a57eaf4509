/*
 * Checks that signing in lands on the role's dashboard with the system-update banner, that
 * dismissing it is recorded against the user in the backend, and that after the activity is
 * recreated the app asks again and shows no banner.
 */
package com.lornetra.pms.trivxapp.login

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SystemUpdateTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    @Test
    fun signInOpensTheRolesDashboardWithTheUpdateBannerThatStaysAwayOnceDismissed() {
        composeRule.signIn(Seed.EMPLOYEE, Seed.EMPLOYEE_PASSWORD)
        composeRule.waitForText("Wallet Balance")
        composeRule.waitForText("A new look is here")

        composeRule.onNodeWithContentDescription("Dismiss update").performClick()
        // The employee's id is what the dismissal records in dismissedBy.
        val adam = standIn.backend.state.person(Seed.EMPLOYEE).id
        // Checks the last update in the list, assumed to be the one the banner showed; polling
        // covers the dismiss request arriving late.
        composeRule.waitUntil(10_000) { standIn.backend.state.systemUpdates.last().dismissedBy.contains(adam) }

        // A new start asks the stand-in again and gets no update.
        composeRule.activityRule.scenario.recreate()
        composeRule.waitForText("Wallet Balance")
        // An absence cannot be awaited because it holds at once, so a real one-second pause plus
        // waitForIdle gives the update check time to finish before asserting.
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        assertTrue(composeRule.onAllNodesWithText("A new look is here").fetchSemanticsNodes().isEmpty())
    }
}
