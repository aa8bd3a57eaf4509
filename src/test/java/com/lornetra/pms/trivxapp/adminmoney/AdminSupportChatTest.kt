/*
 * Checks that an admin's reply in a client's support conversation is stored in that client's
 * thread by the StandInRule backend and is shown in the chat. The thread id is built as "s"
 * followed by the conversation id, the form the backend uses in msgs, so the test can find the
 * stored message there.
 */
package com.lornetra.pms.trivxapp.adminmoney

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminSupportChatTest {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    @Test
    fun aReplyInASupportConversationReachesTheClientsChat() {
        val state = standIn.backend.state
        // single{} fails the test unless Sara has exactly one support conversation.
        val saraThread = "s${state.supportConvos.single { it.clientId == state.person(Seed.CLIENT).id }.id}"
        composeRule.signIn(Seed.ADMIN, Seed.ADMIN_PASSWORD)
        composeRule.waitForText("Chat")
        // Chat may match more than one node; the last match is clicked.
        composeRule.onAllNodesWithText("Chat").onLast().performClick()
        composeRule.waitForText("Sara Malik")
        composeRule.onNodeWithText("Sara Malik").performClick()

        composeRule.waitForText("Client support")
        // onNode needs exactly one match, so the composer must be the only text field on screen.
        composeRule.onNode(hasSetTextAction()).performTextInput("We are looking into it.")
        composeRule.onNodeWithContentDescription("Send message").performClick()

        // Waits first for the backend to hold the reply in Sara's thread, then for the screen to
        // show it.
        composeRule.waitUntil(10_000) { state.msgs.any { it.thread == saraThread && it.text == "We are looking into it." } }
        composeRule.waitForText("We are looking into it.")
    }
}
