/*
 * Holds the close and download icons of the chat image viewer as composable lambdas built once.
 * Every caller gets the same instance to pass into any slot that takes a composable with no
 * parameters.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the chat image viewer.
internal object ChatImageViewerIcons {

    /**
     * Built on first access to the object. The false argument tells the runtime not to track this
     * lambda, which suits a body that reads no state.
     */
    internal val closeIcon: @Composable (() -> Unit) = composableLambdaInstance(-1826247541, false, @Composable {
        Icon(Icons.Filled.Close, "Close", Modifier.size(20.dp), tint = Color.White)
    }) as @Composable (() -> Unit)

    /**
     * Same 20 dp white shape as closeIcon but with the Download vector. "Download" is what
     * accessibility services read out.
     */
    internal val downloadIcon: @Composable (() -> Unit) = composableLambdaInstance(-282655102, false, @Composable {
        Icon(Icons.Filled.Download, "Download", Modifier.size(20.dp), tint = Color.White)
    }) as @Composable (() -> Unit)
}
