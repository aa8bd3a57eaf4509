/*
 * Checks the PIN lock that guards a signed-in app on start. An extra rule logs the seeded employee
 * in and stores a PIN after StandInRule has cleared saved data but before the activity launches,
 * so the app opens locked. One test unlocks with the right PIN and shows the lock coming back
 * after a long time in the background; the other shows that five wrong PINs sign the user out.
 */
package com.lornetra.pms.trivxapp.login

import android.content.Context
import android.os.SystemClock
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A signed-in employee with a PIN set starts behind the app lock. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class AppLockTest {
    private val standIn = StandInRule()
    /**
     * runBlocking completes the login and PIN save before the next rule launches the activity, so
     * the first frame already sees the session and the PIN.
     */
    private val signedInWithPin = object : ExternalResource() {
        override fun before() = runBlocking {
            val context = ApplicationProvider.getApplicationContext<Context>()
            AuthRepository(context).login(Seed.EMPLOYEE, Seed.EMPLOYEE_PASSWORD)
            AppLockPreferenceManager(context).setPin("2580")
        }
    }
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * The order matters: the backend must be running for the login, and the PIN must be stored
     * before MainActivity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(signedInWithPin).around(composeRule)

    /**
     * Taps one keypad key per digit, taking the last clickable node with that digit as its text.
     */
    private fun enterPin(pin: String) = pin.forEach { digit ->
        composeRule.onAllNodes(hasText(digit.toString()) and hasClickAction()).onLast().performClick()
    }

    /**
     * True while the lock screen's title is on screen.
     */
    private fun isLocked() = composeRule.onAllNodesWithText("Lornetra is locked").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun pinUnlocksAndTheLockReturnsAfterBeingAway() {
        composeRule.waitForText("Lornetra is locked")
        enterPin("1111")
        // A wrong PIN leaves the lock up and shows the error.
        composeRule.waitForText("Incorrect PIN. Try again.")

        enterPin("2580")
        composeRule.waitUntil(10_000) { !isLocked() }
        composeRule.waitForText("Wallet Balance")

        // Away for longer than the default 30-second auto-lock.
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // 31 seconds is one second past the 30-second auto-lock; under Robolectric,
        // SystemClock.sleep advances the emulated clock.
        SystemClock.sleep(31_000)
        // Returning to RESUMED is what makes the app compare the time spent away.
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        composeRule.waitUntil(10_000) { isLocked() }
    }

    @Test
    fun fiveWrongPinsSignOut() {
        composeRule.waitForText("Lornetra is locked")
        // Four wrong tries each show the error; the fifth, below, ends the session instead.
        repeat(4) {
            enterPin("1111")
            composeRule.waitForText("Incorrect PIN. Try again.")
        }
        enterPin("1111")
        composeRule.waitForText("Sign In")
        // The backend's session store empties only once the app's sign-out call arrives, which may
        // trail the sign-in screen appearing.
        composeRule.waitUntil(10_000) { standIn.backend.state.sessions.isEmpty() }
    }
}
