/*
 * When invoked, stores the captured PIN through the lock manager and then posts a confirmation to
 * shared UI state.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager

internal class SetPinAction(
    private val lockManager: AppLockPreferenceManager,
    private val pin: String,
    private val statusMessage: MutableState<String?>
) : suspend () -> Unit {
    override suspend fun invoke() {
        lockManager.setPin(pin)
        // This runs only after setPin returns; if setPin throws, the message keeps its earlier
        // value.
        statusMessage.value = "PIN saved."
    }
}
