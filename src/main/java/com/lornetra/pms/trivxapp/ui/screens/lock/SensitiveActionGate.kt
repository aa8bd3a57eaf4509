package com.lornetra.pms.trivxapp.ui.screens.lock

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withResumed
import com.lornetra.pms.trivxapp.data.local.AppLockConfig
import com.lornetra.pms.trivxapp.util.promptBiometric

/**
 * Checks [candidate] with [onVerifyPin], then clears the typed PIN. [onConfirmed] fires
 * only on a match; otherwise an error message is shown.
 */
internal suspend fun verifyPinAndConfirm(
    onVerifyPin: suspend (String) -> Boolean,
    candidate: String,
    onConfirmed: () -> Unit,
    isVerifying: MutableState<Boolean>,
    pin: MutableState<String>,
    errorMessage: MutableState<String?>,
) {
    // While this call suspends, pin and isVerifying keep their values.
    val ok = onVerifyPin(candidate)
    // Both are reset before the outcome branch. A wrong PIN leaves an empty pad with verification
    // off, and onConfirmed sees cleared state.
    isVerifying.value = false
    pin.value = ""
    if (ok) {
        onConfirmed()
    } else {
        errorMessage.value = "Incorrect PIN. Try again."
    }
}

/**
 * Asks for biometric confirmation of a sensitive action once [lifecycle] is resumed.
 * Cancelling the prompt does nothing here.
 */
internal suspend fun promptSensitiveActionBiometric(
    lifecycle: Lifecycle,
    host: FragmentActivity,
    reason: String,
    activeConfig: AppLockConfig,
    onSuccess: () -> Unit,
    onFailure: (String) -> Unit,
) {
    lifecycle.withResumed {
        // Cancelling, even through "Use PIN", changes nothing here. Prompt errors go to onFailure
        // as text.
        host.promptBiometric(
            title = "Confirm it's you",
            subtitle = reason,
            cancelText = if (activeConfig.pinSet) "Use PIN" else "Cancel",
            onSuccess = onSuccess,
            onCancel = {},
            onError = onFailure,
        )
    }
}
