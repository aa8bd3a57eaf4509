/*
 * Supplies the action labels and input icons of the chat components, each wrapped once as a
 * composable lambda with no parameters. The object builds them on first access, so every caller
 * reuses the same instance instead of a new lambda on each recomposition. Tints come from the app
 * theme or plain white, and sizes are 18 dp, 20 dp or the Icon default.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid

// Shared composable lambdas used by the chat components.
internal object ChatLabelsAndIcons {

    /**
     * A plain Text with no style arguments, so it picks up whatever text style the enclosing
     * composable provides.
     */
    internal val copyLabel: @Composable (() -> Unit) = composableLambdaInstance(-615239996, false, @Composable {
        Text("Copy")
    }) as @Composable (() -> Unit)

    internal val shareLabel: @Composable (() -> Unit) = composableLambdaInstance(-303848925, false, @Composable {
        Text("Share")
    }) as @Composable (() -> Unit)

    /**
     * Differs from deleteForMeLabel only in wording; the choice of which label to show is left to
     * the caller.
     */
    internal val deleteForEveryoneLabel: @Composable (() -> Unit) = composableLambdaInstance(7542146, false, @Composable {
        Text("Delete for everyone")
    }) as @Composable (() -> Unit)

    internal val deleteForMeLabel: @Composable (() -> Unit) = composableLambdaInstance(318933217, false, @Composable {
        Text("Delete for me")
    }) as @Composable (() -> Unit)

    /**
     * Tinted lornetraDanger and given no modifier, so unlike the white icons it stays at the Icon
     * default size.
     */
    internal val cancelRecordingIcon: @Composable (() -> Unit) = composableLambdaInstance(1347643307, false, @Composable {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Cancel recording",
            tint = lornetraDanger
        )
    }) as @Composable (() -> Unit)

    /**
     * Shares the Send vector, 18 dp size and white tint with sendMessageIcon. Only the content
     * description tells them apart for screen readers.
     */
    internal val sendVoiceIcon: @Composable (() -> Unit) = composableLambdaInstance(-535291116, false, @Composable {
        Icon(
            imageVector = Icons.Filled.Send,
            contentDescription = "Send voice message",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }) as @Composable (() -> Unit)

    /**
     * Tinted lornetraGrayMid and left at the default size, so it stands apart from the white
     * icons.
     */
    internal val attachFileIcon: @Composable (() -> Unit) = composableLambdaInstance(-1209874302, false, @Composable {
        Icon(
            imageVector = Icons.Filled.AttachFile,
            contentDescription = "Attach file",
            tint = lornetraGrayMid
        )
    }) as @Composable (() -> Unit)

    /**
     * A white Mic icon at 20 dp, slightly larger than the two 18 dp send icons.
     */
    internal val recordVoiceIcon: @Composable (() -> Unit) = composableLambdaInstance(-1946296706, false, @Composable {
        Icon(
            imageVector = Icons.Filled.Mic,
            contentDescription = "Record voice message",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }) as @Composable (() -> Unit)

    /**
     * The cast turns the value returned by composableLambdaInstance into the plain composable
     * function type that this field declares.
     */
    internal val sendMessageIcon: @Composable (() -> Unit) = composableLambdaInstance(1814067294, false, @Composable {
        Icon(
            imageVector = Icons.Filled.Send,
            contentDescription = "Send message",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }) as @Composable (() -> Unit)
}
