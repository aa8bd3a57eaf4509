/*
 * Drives the Chat page end to end under Robolectric and checks both what the screen shows and what
 * the backend started by StandInRule has recorded. Each test signs in through openChat, then works
 * through helpers that wait for a piece of text before acting, because navigation and network
 * replies reach the screen asynchronously. Assertions read standIn.backend.state directly, and
 * where the backend write may land after the screen updates, they poll inside waitUntil. The rule
 * chain must start the backend and clear saved app data before the activity launches.
 */
package com.lornetra.pms.trivxapp.employee.chat

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.StandInRule
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen keeps a group's members and its Leave button in view.
@Config(qualifiers = "w400dp-h900dp")
class EmployeeChatTest {
    /**
     * Must stay the outer rule, so its before() has set the base URL property and cleared saved
     * sessions before MainActivity is created.
     */
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Outer-to-inner order: standIn's before runs ahead of the activity launch, and its after
     * (backend shutdown) runs only once the compose rule has finished.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    /**
     * A getter, so every use reads backend.state at that moment rather than a value captured when
     * the test class was built.
     */
    private val state get() = standIn.backend.state

    /** Signs in as the seeded manager and opens one tab of the Chat page. */
    private fun openChat(tab: String) {
        // Signs in with the Seed.EMPLOYEE credentials; signIn returns only once the sign-in screen
        // has gone.
        composeRule.signIn(Seed.EMPLOYEE, Seed.EMPLOYEE_PASSWORD)
        // The landing screen may still be loading after sign-in, so the Chat entry is awaited
        // before it is clicked.
        composeRule.waitForText("Chat")
        composeRule.onNodeWithText("Chat").performClick()
        // The tab label is awaited too, since the Chat page appears only after the click is
        // processed.
        composeRule.waitForText(tab)
        composeRule.onNodeWithText(tab).performClick()
    }

    /** Starts (or reopens) the conversation with [name] from the people picker. */
    private fun startConversationWith(name: String) {
        composeRule.onNodeWithContentDescription("New conversation").performClick()
        // The list behind the picker may name the same person; the picker's row is drawn last.
        val pickerRow = hasText(name) and hasClickAction()
        // Polls for up to ten seconds until at least one clickable node carries the name, so the
        // picker has finished loading before a row is chosen.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(pickerRow).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onAllNodes(pickerRow).onLast().performClick()
        // The composer's placeholder names the other person, for example "Message X..." for a
        // person called X, which confirms that this conversation opened rather than another one.
        composeRule.waitForText("Message $name...")
    }

    /** Long-presses the bubble of the message [text] (the text itself copies on long-press). */
    private fun openMessageMenu(text: String) {
        composeRule.waitForText(text)
        // onNodeWithText fails unless exactly one node matches, so the message text must be unique
        // on screen when this runs.
        composeRule.onNodeWithText(text).onParent().performSemanticsAction(SemanticsActions.OnLongClick)
    }

    private fun send(text: String) {
        // Assumes exactly one editable field is on screen; onNode fails if there are none or
        // several.
        composeRule.onNode(hasSetTextAction()).performTextInput(text)
        composeRule.onNodeWithContentDescription("Send message").performClick()
        composeRule.waitForText(text)
    }

    private fun openGroupInfo(group: String) {
        composeRule.waitForText(group)
        composeRule.onNodeWithText(group).performClick()
        composeRule.waitForText("Group info")
        composeRule.onNodeWithText("Group info").performClick()
        // substring is needed because the header carries a count, such as "Members (3)".
        composeRule.waitForText("Members", substring = true)
    }

    @Test
    fun startsAConversationAndTheOtherSideListsTheText() {
        openChat("Chats")
        startConversationWith("Nadia Admin")
        send("Hello Nadia, the report is ready.")

        val admin = state.person(Seed.ADMIN)
        // single() fails unless the admin appears, as either party, in exactly one team
        // conversation, so this test relies on the seed having no other conversation with the
        // admin.
        val convo = state.teamConvos.single { admin.id in setOf(it.a, it.b) }
        // The thread key is "t" followed by the conversation id (id 7 gives "t7"). Polling covers
        // a send that reaches the backend after the bubble is drawn.
        composeRule.waitUntil(10_000) { state.thread("t${convo.id}", admin).any { it.text == "Hello Nadia, the report is ready." } }
    }

    @Test
    fun reactsToAMessageAndDeletesOneForEveryone() {
        openChat("Chats")
        startConversationWith("Lina Park")

        openMessageMenu("Thanks! I pushed the last changes.")
        // Picks the heart from the menu that the long-press opened.
        composeRule.onNodeWithText("❤️").performClick()
        // The chip shows the emoji with its reactor count, so "❤️ 1" means exactly one reaction of
        // that kind.
        composeRule.waitForText("❤️ 1")
        // reactions is keyed by emoji; orEmpty() treats a missing key as no reactors, so the
        // assertion fails rather than throws when nothing was stored.
        assertTrue(state.msgs.single { it.text == "Thanks! I pushed the last changes." }.reactions["❤️"].orEmpty().isNotEmpty())

        // Fetched before deleting, so the later check reads this same object's deletedForAll flag.
        val mine = state.msgs.single { it.text == "Sure, after lunch." }
        openMessageMenu("Sure, after lunch.")
        composeRule.onNodeWithText("Delete for everyone").performClick()
        composeRule.waitForText("This message was deleted")
        // Checked without polling because the placeholder text has already shown on screen.
        assertTrue(mine.deletedForAll)
    }

    @Test
    fun opensAUsersProfile() {
        openChat("Chats")
        startConversationWith("Lina Park")
        // Tapping the person's name in the open conversation opens their profile, which must show
        // the seeded email and the Developer job title.
        composeRule.onNodeWithText("Lina Park").performClick()
        composeRule.waitForText("lina@lornetra.example")
        composeRule.onNodeWithText("Developer").assertExists()
    }

    @Test
    fun sendsToAGroupAsAReply() {
        openChat("Groups")
        composeRule.waitForText("Website Team")
        composeRule.onNodeWithText("Website Team").performClick()

        openMessageMenu("I'll prepare the mockups.")
        composeRule.onNodeWithText("Reply").performClick()
        // The reply banner must name the quoted message's author before sending, or the send would
        // go out as a plain message.
        composeRule.waitForText("Replying to Lina Park")
        send("Great, share them by Friday.")

        val quoted = state.msgs.single { it.text == "I'll prepare the mockups." }
        // Passes only when the new message's replyTo holds the quoted message's id.
        composeRule.waitUntil(10_000) { state.msgs.any { it.text == "Great, share them by Friday." && it.replyTo == quoted.id } }
    }

    @Test
    fun addsAndRemovesAMemberAndLeavesAGroup() {
        openChat("Groups")
        // Group and person objects are fetched once; the later membership checks read this
        // websiteTeam object's members.
        val websiteTeam = state.groups.single { it.name == "Website Team" }
        val admin = state.person(Seed.ADMIN)

        openGroupInfo("Website Team")
        composeRule.onNodeWithContentDescription("Add member").performClick()
        composeRule.waitForText("Nadia Admin")
        // The add button is labelled "Add" as text, while the icon's "Add member" is a content
        // description, so the text lookup finds only the button.
        composeRule.onNodeWithText("Add").performClick()
        // The seeded group has two members, so the header moving to three confirms the add.
        composeRule.waitForText("Members (3)")
        assertTrue(admin.id in websiteTeam.members)

        // Picks the Options button inside the row whose text contains the added member's name,
        // leaving the other members' buttons alone.
        composeRule.onNode(hasContentDescription("Options") and hasAnyAncestor(hasText("Nadia Admin", substring = true))).performClick()
        composeRule.onNodeWithText("Remove from Group").performClick()
        composeRule.waitForText("Members (2)")
        // Member count returns from three to two, and the admin's id must be gone from the group.
        assertEquals(false, admin.id in websiteTeam.members)

        // Two Back presses leave Group info and then the group conversation, returning to the
        // groups list.
        composeRule.onNodeWithContentDescription("Back").performClick()
        composeRule.onNodeWithContentDescription("Back").performClick()
        openGroupInfo("General")
        composeRule.onNodeWithText("Leave Group").performClick()
        // Waits until no node shows "General", meaning the left group has disappeared from the
        // list.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("General")).fetchSemanticsNodes().isEmpty() }
        // The group itself still exists in the backend (single() would fail otherwise); only the
        // employee's id is gone from its members.
        assertEquals(false, state.person(Seed.EMPLOYEE).id in state.groups.single { it.name == "General" }.members)
    }
}
