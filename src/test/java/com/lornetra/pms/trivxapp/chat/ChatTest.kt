package com.lornetra.pms.trivxapp.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.platform.app.InstrumentationRegistry
import com.lornetra.pms.standin.Msg
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    /** The seeded client's support conversation, as the stand-in holds it. */
    private fun supportMessages(): List<Msg> = with(standIn.backend.state) {
        val convo = supportConvos.first { it.clientId == person(Seed.CLIENT).id }
        msgs.filter { it.thread == "s${convo.id}" }
    }

    /** Waits for the stand-in's state; idling first lets the app's posted work run. */
    private fun waitForStandIn(condition: () -> Boolean) = composeRule.waitUntil(10_000) {
        composeRule.waitForIdle()
        condition()
    }

    private fun openChatTab() {
        composeRule.signIn(Seed.CLIENT, Seed.CLIENT_PASSWORD)
        composeRule.waitForText("Chat")
        composeRule.onNodeWithText("Chat").performClick()
        composeRule.waitForText("The mockup is in your updates now.")
    }

    @Test
    fun sentTextIsListedAndBlankTextIsNotSent() {
        openChatTab()
        val before = supportMessages().size

        // With only spaces typed, the bar offers the microphone, not Send.
        composeRule.onNodeWithText("Message Support...").performTextInput("   ")
        composeRule.onNodeWithContentDescription("Record voice message").assertExists()
        assertEquals(0, composeRule.onAllNodesWithContentDescription("Send message").fetchSemanticsNodes().size)
        assertEquals(before, supportMessages().size)

        composeRule.onNode(hasSetTextAction()).performTextReplacement("Is the invoice ready?")
        composeRule.onNodeWithContentDescription("Send message").performClick()
        composeRule.waitForText("Is the invoice ready?")
        waitForStandIn { supportMessages().size == before + 1 }
        assertEquals("Is the invoice ready?", supportMessages().last().text)
    }

    @Test
    fun attachedFileIsStoredAndShown() {
        openChatTab()
        val bytes = "quarterly brief".toByteArray()
        val file = File(composeRule.activity.cacheDir, "brief.txt").apply { writeBytes(bytes) }

        composeRule.onNodeWithContentDescription("Attach file").performClick()
        val activity = shadowOf(composeRule.activity)
        val request = activity.nextStartedActivityForResult
        composeRule.runOnUiThread {
            activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }

        waitForStandIn { supportMessages().lastOrNull()?.att != null }
        val attachment = supportMessages().last().att!!
        assertArrayEquals(bytes, standIn.backend.state.files.getValue(attachment.path).bytes)
        composeRule.waitForText(attachment.filename!!)
    }

    @Test
    fun sharedTextLandsInSupportChat() {
        composeRule.signIn(Seed.CLIENT, Seed.CLIENT_PASSWORD)
        val launchIntent = composeRule.activity.intent
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See https://example.com/spec")
        composeRule.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(composeRule.activity, share)
        }

        composeRule.waitForText("Lornetra Support")
        composeRule.onNodeWithText("Lornetra Support").performClick()
        composeRule.onNodeWithText("Send to Lornetra Support").performClick()
        waitForStandIn { supportMessages().lastOrNull()?.text == "See https://example.com/spec" }
        // ActivityScenario follows the activity by its launch intent, which onNewIntent replaced.
        composeRule.activity.intent = launchIntent
    }
}
