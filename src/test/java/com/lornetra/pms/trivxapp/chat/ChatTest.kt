/*
 * Exercises the client's support chat. It covers sending text, showing a reply stored just before
 * a send, replaying a voice note after a player error, uploading a picked file, and sharing text
 * into the app. Tests sign in as Seed.CLIENT and compare the screen with the backend's msgs for
 * that client's support thread. supportSays writes staff messages into that list directly.
 * Robolectric's ShadowMediaPlayer and activity shadow provide the audio player and the picker
 * result.
 */
package com.lornetra.pms.trivxapp.chat

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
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
import com.lornetra.pms.standin.Attachment
import com.lornetra.pms.standin.Msg
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.standin.now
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    /** The seeded client's support thread id, as the stand-in names it. */
    private fun supportThread() = with(standIn.backend.state) { "s${supportConvos.first { it.clientId == person(Seed.CLIENT).id }.id}" }

    /** The seeded client's support conversation, as the stand-in holds it. */
    private fun supportMessages(): List<Msg> = standIn.backend.state.msgs.filter { it.thread == supportThread() }

    /** Waits for the stand-in's or a player's state; idling first lets the app's posted work run. */
    private fun waitForStandIn(condition: () -> Boolean) = composeRule.waitUntil(10_000) {
        // Idling before each check lets main-thread work posted by the app, such as handling a
        // send's response, run between polls.
        composeRule.waitForIdle()
        condition()
    }

    private fun openChatTab() {
        composeRule.signIn(Seed.CLIENT, Seed.CLIENT_PASSWORD)
        composeRule.waitForText("Chat")
        composeRule.onNodeWithText("Chat").performClick()
        // A message from the seeded conversation confirms the history has loaded.
        composeRule.waitForText("The mockup is in your updates now.")
    }

    @Test
    fun sentTextIsListedAndBlankTextIsNotSent() {
        openChatTab()
        val before = supportMessages().size

        // With only spaces typed, the bar offers the microphone, not Send.
        composeRule.onNodeWithText("Message Support...").performTextInput("   ")
        composeRule.onNodeWithContentDescription("Record voice message").assertExists()
        // No node is described as Send message, and nothing was stored.
        assertEquals(0, composeRule.onAllNodesWithContentDescription("Send message").fetchSemanticsNodes().size)
        assertEquals(before, supportMessages().size)

        // Replacement rather than input, so the spaces typed above are cleared.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("Is the invoice ready?")
        composeRule.onNodeWithContentDescription("Send message").performClick()
        composeRule.waitForText("Is the invoice ready?")
        // Exactly one new message must reach the backend for this thread.
        waitForStandIn { supportMessages().size == before + 1 }
        assertEquals("Is the invoice ready?", supportMessages().last().text)
    }

    /** Stores a message from the support staff in the seeded client's conversation. */
    private fun supportSays(text: String?, att: Attachment? = null) = with(standIn.backend.state) {
        // Synchronized on the state object, so the append does not interleave with other code that
        // locks the same object.
        synchronized(this) { msgs += Msg(nextId(), supportThread(), person(Seed.EMPLOYEE).id, text, att, now()) }
    }

    @Test
    fun replyThatCameJustBeforeASendIsShown() {
        openChatTab()
        // The reply is stored just before the send, with no wait in between; both messages must
        // end up on screen.
        supportSays("Your invoice is ready.")
        composeRule.onNode(hasSetTextAction()).performTextReplacement("Thanks!")
        composeRule.onNodeWithContentDescription("Send message").performClick()
        composeRule.waitForText("Thanks!")
        composeRule.waitForText("Your invoice is ready.")
    }

    @Test
    fun voiceMessageThatFailedPlaysOnTheNextTap() {
        val path = "shared/assets/media/chat/note.m4a"
        supportSays(null, Attachment("voice", "note.m4a", path, 3, "audio/mp4", 3.0))
        // MediaInfo(3000, 0) gives the attachment's URL a 3000 ms duration and no preparation
        // delay in the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(standIn.backend.state.url(path)), ShadowMediaPlayer.MediaInfo(3000, 0))
        val players = mutableListOf<MediaPlayer>()
        // Records every MediaPlayer the app creates, so the test can tell that a retry built a new
        // one.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        openChatTab()

        composeRule.onNodeWithContentDescription("Play voice message").performClick()
        waitForStandIn { players.singleOrNull()?.isPlaying == true }
        // Fires the first player's error listener on the UI thread, as a playback failure would.
        composeRule.runOnUiThread { shadowOf(players[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        composeRule.onNodeWithContentDescription("Play voice message").performClick()
        // The second tap must create a second player and start it.
        waitForStandIn { players.size == 2 && players[1].isPlaying }
    }

    @Test
    fun attachedFileIsStoredAndShown() {
        openChatTab()
        val bytes = "quarterly brief".toByteArray()
        val file = File(composeRule.activity.cacheDir, "brief.txt").apply { writeBytes(bytes) }

        composeRule.onNodeWithContentDescription("Attach file").performClick()
        val activity = shadowOf(composeRule.activity)
        // The attach button started an activity for result; its request intent is needed to
        // deliver the answer.
        val request = activity.nextStartedActivityForResult
        composeRule.runOnUiThread {
            activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }

        waitForStandIn { supportMessages().lastOrNull()?.att != null }
        val attachment = supportMessages().last().att!!
        // The stored bytes must equal the local file's bytes, so the upload carried the content
        // unchanged.
        assertArrayEquals(bytes, standIn.backend.state.files.getValue(attachment.path).bytes)
        composeRule.waitForText(attachment.filename!!)
    }

    @Test
    fun sharedTextLandsInSupportChat() {
        composeRule.signIn(Seed.CLIENT, Seed.CLIENT_PASSWORD)
        // Kept for restoring at the end, since onNewIntent replaces the activity's intent.
        val launchIntent = composeRule.activity.intent
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See https://example.com/spec")
        composeRule.runOnUiThread {
            // Delivers the share to the running activity as a new intent.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(composeRule.activity, share)
        }

        composeRule.waitForText("Lornetra Support")
        // Chooses Lornetra Support as the share target, then confirms the send.
        composeRule.onNodeWithText("Lornetra Support").performClick()
        composeRule.onNodeWithText("Send to Lornetra Support").performClick()
        waitForStandIn { supportMessages().lastOrNull()?.text == "See https://example.com/spec" }
        // ActivityScenario follows the activity by its launch intent, which onNewIntent replaced.
        composeRule.activity.intent = launchIntent
    }
}
