package com.lornetra.pms.trivxapp.clientmoney

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.lornetra.pms.standin.Seed
import com.lornetra.pms.trivxapp.MainActivity
import com.lornetra.pms.trivxapp.testing.signIn
import com.lornetra.pms.trivxapp.testing.waitForText
import java.io.File
import org.robolectric.Shadows.shadowOf

typealias MainRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Signs in as the seeded client and dismisses the system update banner over the home tab. */
fun MainRule.signInToClientHome() {
    signIn(Seed.CLIENT, Seed.CLIENT_PASSWORD)
    waitForText("Sara Malik")
    waitUntil(10_000) { onAllNodesWithContentDescription("Dismiss update").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription("Dismiss update").performClick()
}

/** Scrolls the innermost list until [text] is composed, as a person scrolls to what is below. */
fun MainRule.reveal(text: String) {
    if (onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
        onAllNodes(hasScrollToIndexAction()).onLast().performScrollToNode(hasText(text))
    }
}

fun MainRule.type(label: String, text: String) { reveal(label); onNodeWithText(label).performScrollTo().performTextInput(text) }

fun MainRule.tap(text: String) { reveal(text); onNodeWithText(text).performScrollTo().performClick() }

/** Presses [button] and answers the system file picker it opens with a small receipt file. */
fun MainRule.attachReceipt(button: String = "Upload Payment Receipt / Proof") {
    tap(button)
    val receipt = File(activity.cacheDir, "picked-receipt.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    val shadow = shadowOf(activity)
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(receipt)))
}
