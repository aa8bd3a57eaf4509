package com.lornetra.pms.trivxapp.testing

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput

/** Waits up to ten seconds for [text] to show. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Types [username] and [password] into the sign-in screen and presses Sign In. */
fun AndroidComposeTestRule<*, *>.enterCredentials(username: String, password: String) {
    waitForText("Sign In")
    onNodeWithText("Username or email").performTextInput(username)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign In").performClick()
}

/** Signs in from the sign-in screen and waits until it has gone. */
fun AndroidComposeTestRule<*, *>.signIn(username: String, password: String) {
    enterCredentials(username, password)
    waitUntil(10_000) { onAllNodesWithText("Sign In").fetchSemanticsNodes().isEmpty() }
}
