/*
 * Runs the app once under Robolectric, with native graphics, against the backend run by
 * StandInRule, and writes a PNG of the first screen. The rule chain starts the backend before the
 * compose rule launches MainActivity. The test waits for idle so the capture shows settled
 * content.
 */
package com.lornetra.pms.trivxapp

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.lornetra.pms.trivxapp.testing.StandInRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the backend stand-in, launches MainActivity under
 * Robolectric as a phone would, and saves what shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val standIn = StandInRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule comes first, so the backend is up before the activity starts and stops only
     * after the activity closes.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIn).around(composeRule)

    @Test
    fun start() {
        composeRule.waitForIdle()
        val screen = composeRule.onRoot().captureToImage().asAndroidBitmap()
        // The path is relative to the working directory of the test run. PNG is lossless, so the
        // quality argument does not change the output.
        File("target/start-screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
