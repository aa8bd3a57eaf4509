/*
 * Wraps androidx.biometric in two functions. biometricAvailability maps BiometricManager's check
 * to a four-value enum. promptBiometric shows a BiometricPrompt and routes its outcome to three
 * callbacks. Both use BIOMETRIC_STRONG, so the availability answer and the prompt agree on which
 * sensors count.
 */
package com.lornetra.pms.trivxapp.util

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

enum class BiometricAvailability { AVAILABLE, NOT_ENROLLED, NO_HARDWARE, UNAVAILABLE }

fun biometricAvailability(context: Context): BiometricAvailability =
    when (BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG)) {
        BiometricManager.BIOMETRIC_SUCCESS -> BiometricAvailability.AVAILABLE
        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> BiometricAvailability.NOT_ENROLLED
        // Any other result code falls to UNAVAILABLE, for example hardware that is present but
        // unavailable.
        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> BiometricAvailability.NO_HARDWARE
        else -> BiometricAvailability.UNAVAILABLE
    }

/**
 * Shows the system fingerprint prompt. The negative button and a user cancel go to [onCancel],
 * other errors to [onError]; a failed attempt lets the user retry.
 */
fun FragmentActivity.promptBiometric(
    title: String,
    subtitle: String,
    cancelText: String,
    onSuccess: () -> Unit,
    onCancel: () -> Unit,
    onError: (String) -> Unit,
) {
    // onAuthenticationFailed is not overridden. A rejected finger keeps the prompt open for
    // another try, and only success or a terminal error reaches a callback.
    val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // Both the negative button and a cancel count as the user backing out, not as a
            // failure.
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                onCancel()
            } else {
                onError(errString.toString())
            }
        }
    }
    // BiometricPrompt requires negative button text when device credentials are not among the
    // allowed authenticators, as here.
    val info = BiometricPrompt.PromptInfo.Builder()
        .setTitle(title)
        .setSubtitle(subtitle)
        .setNegativeButtonText(cancelText)
        .setAllowedAuthenticators(BIOMETRIC_STRONG)
        .build()
    // The main executor runs every callback on the UI thread, and the prompt is bound to this
    // activity.
    BiometricPrompt(this, ContextCompat.getMainExecutor(this), callback).authenticate(info)
}
