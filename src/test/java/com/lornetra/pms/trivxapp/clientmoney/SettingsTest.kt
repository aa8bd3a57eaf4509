/*
 * Opens Settings from the Profile tab as the signed-in client, then checks two saved preferences:
 * the dark-mode choice changes the app's palette, and a new PIN locks the app when it starts
 * again.
 */
package com.lornetra.pms.trivxapp.clientmoney

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.waitForText
import com.lornetra.pms.trivxapp.ui.theme.lornetraBg
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    @Before
    fun openSettings() {
        composeRule.signInToClientHome()
        composeRule.onAllNodesWithContentDescription("Profile")[0].performClick()
        composeRule.tap("Settings")
        composeRule.waitForText("Dark mode")
    }

    @Test
    fun darkModeSwitchesOn() {
        // Picks On, which the opened settings screen offers for the Dark mode option.
        composeRule.tap("On")
        // The app's palette follows the saved choice.
        composeRule.waitUntil(10_000) { lornetraBg == Color(0xFF15171C) }
    }

    @Test
    fun aPinSetFromSettingsLocksTheNextStart() {
        composeRule.type("New 4-digit PIN", "1234")
        composeRule.tap("Save PIN")
        composeRule.waitForText("PIN saved.")
        // Launching a fresh MainActivity stands for the next start of the app. use() closes that
        // scenario when the block ends, after the lock screen text has appeared.
        ActivityScenario.launch(MainActivity::class.java).use {
            composeRule.waitForText("Lornetra is locked")
        }
    }
}
