package com.lornetra.pms.trivxapp.ui.screens.lock

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withResumed
import com.lornetra.pms.trivxapp.data.local.AppLockConfig
import com.lornetra.pms.trivxapp.util.promptBiometric

/**
 * Shows the biometric unlock prompt once [lifecycle] is resumed. Cancelling the prompt
 * falls back to the PIN pad when a PIN is set; prompt errors land in [errorMessage].
 */
internal suspend fun startBiometric(
    lifecycle: Lifecycle,
    host: FragmentActivity,
    config: AppLockConfig,
    onUnlocked: () -> Unit,
    showPinPad: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    // The block is not a suspend context and runs only once the host is resumed, so the prompt
    // never opens over a paused screen.
    lifecycle.withResumed {
        // The cancel label follows pinSet the same way onCancel does. Without a PIN, cancelling
        // only dismisses the prompt and the pad stays hidden.
        host.promptBiometric(
            title = "Unlock Lornetra",
            subtitle = if (config.pinSet) {
                "Use your fingerprint, or enter your PIN"
            } else {
                "Use your fingerprint to continue"
            },
            cancelText = if (config.pinSet) "Use PIN" else "Cancel",
            onSuccess = onUnlocked,
            onCancel = {
                if (config.pinSet) showPinPad.value = true
            },
            onError = { message -> errorMessage.value = message },
        )
    }
}
