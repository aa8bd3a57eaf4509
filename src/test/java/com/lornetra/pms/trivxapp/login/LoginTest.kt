/*
 * Checks that a fresh start lands on the sign-in screen, that empty fields are refused locally
 * with a prompt, and that a wrong password for a real account gets the backend's rejection
 * message.
 */
package com.lornetra.pms.trivxapp.login

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.enterCredentials
import com.lornetra.pms.trivxapp.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    @Test
    fun startsOnSignInAndRefusesEmptyFieldsAndWrongPassword() {
        // Both fields empty; the prompt refers to the username field, so it is checked first.
        composeRule.enterCredentials("", "")
        composeRule.waitForText("Enter your username or email.")

        // A known username with a wrong password must give the generic invalid-credentials
        // message.
        composeRule.enterCredentials(Seed.CLIENT, "wrong-password")
        composeRule.waitForText("Invalid username or password.")
    }
}
