/*
 * Holds a sensitive action back behind a modal that asks for fingerprint or PIN before the action
 * runs. rememberSensitiveActionConfirmer collects the security and app lock settings and decides
 * whether confirmation is needed. It returns a SensitiveActionConfirmer whose onRequest parks the
 * action in pending, and a non-null pending plus a loaded config puts ConfirmDialog on screen. The
 * dialog either starts the biometric prompt on its own or shows a keypad built from PinDotsRow,
 * CompactKeypad and KeyButton, and checks a full-length PIN through the supplied verifier. On
 * success the parked action runs once, while dismissing drops it unrun.
 */
package com.lornetra.pms.trivxapp.ui.screens.lock

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.withResumed
import com.lornetra.pms.trivxapp.data.local.AppLockConfig
import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraDivider
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import com.lornetra.pms.trivxapp.util.BiometricAvailability
import com.lornetra.pms.trivxapp.util.biometricAvailability
import com.lornetra.pms.trivxapp.util.promptBiometric
import kotlinx.coroutines.launch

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
    // Suspends until the verifier answers; the three state writes below happen only after that, so
    // the typed PIN stays visible until the check finishes.
    val ok = onVerifyPin(candidate)
    // Both the flag reset and the PIN clear happen on match and mismatch alike, so the keypad is
    // re-enabled and the dots emptied whatever the outcome.
    isVerifying.value = false
    pin.value = ""
    if (ok) {
        onConfirmed()
    } else {
        // On mismatch only the message changes and nothing is confirmed, so the user can type a
        // fresh PIN into the now-empty entry.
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
    // withResumed holds the prompt back until the lifecycle reaches RESUMED, so a prompt asked for
    // while the screen is paused appears only on return.
    lifecycle.withResumed {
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

/**
 * Gate for sensitive actions: when confirmation is required and the app lock is enabled, an action
 * handed to the confirmer waits until the user confirms with fingerprint or PIN. Every sensitive
 * action re-confirms. Biometric/PIN reuse [promptSensitiveActionBiometric] + [AppLockPreferenceManager.verifyPin].
 */
@Composable
fun rememberSensitiveActionConfirmer(
    reason: String = "Confirm it's you to continue"
): SensitiveActionConfirmer {
    val context = LocalContext.current
    // A context that is not a FragmentActivity leaves this null, which makes requireConfirmation
    // false below, so every action then runs at once.
    val activity = context as? FragmentActivity
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // Built once per composition slot from the application context, so the same manager serves
    // both flows and the PIN check.
    val lockManager = remember { AppLockPreferenceManager(context.applicationContext) }

    // Starts null, so until configFlow first emits, requireConfirmation is false and the dialog
    // cannot show; actions requested in that window run immediately.
    var config by remember { mutableStateOf<AppLockConfig?>(null) }
    var confirmRequired by remember { mutableStateOf(false) }

    // Set while a sensitive action is waiting for confirmation; consumed once confirmed.
    var pending by remember { mutableStateOf<(() -> Unit)?>(null) }

    LaunchedEffect(Unit) {
        // Keyed on Unit, this collector starts once and runs until the composable leaves, so each
        // emitted setting change recomposes with the new flag.
        lockManager.securityFlow.collect { confirmRequired = it.confirmSensitiveActions }
    }
    LaunchedEffect(Unit) {
        lockManager.configFlow.collect { config = it }
    }

    // Read once per composition slot and not re-checked, so enrolling a fingerprint while this
    // screen stays up is not seen here.
    val availability = remember { biometricAvailability(context) }

    val cfg = config
    // All three must hold: the setting is on, the loaded lock config is enabled, and a
    // FragmentActivity host exists; otherwise require() runs the action directly.
    val requireConfirmation = confirmRequired &&
        (cfg?.isEnabled == true) &&
        activity != null

    // Confirmation dialog shown while an action is pending.
    if (pending != null && cfg != null) {
        // Shown only while an action is parked and the config is loaded; cfg is the same snapshot
        // used for requireConfirmation in this composition.
        ConfirmDialog(
            reason = reason,
            config = cfg,
            biometricAvailable = availability == BiometricAvailability.AVAILABLE && activity != null,
            onBiometric = { onSuccess, onError ->
                activity?.let { host ->
                    scope.launch {
                        // Launched in the remembered scope, so the wait for RESUMED is cancelled
                        // if this composable leaves composition first.
                        promptSensitiveActionBiometric(
                            lifecycle = lifecycle,
                            host = host,
                            reason = reason,
                            activeConfig = cfg,
                            onSuccess = onSuccess,
                            onFailure = onError
                        )
                    }
                }
            },
            onVerifyPin = { pin -> lockManager.verifyPin(pin) },
            onConfirmed = {
                val action = pending
                pending = null
                action?.invoke()
            },
            onDismiss = { pending = null }
        )
    }

    // Stable proxy: isRequired reports the current gating decision; onRequest defers the action until
    // the user confirms. Rebuilt whenever the gating decision flips.
    return remember(requireConfirmation) {
        // isRequired returns the value captured when this instance was built. The remember key makes
        // a new instance whenever requireConfirmation flips, so callers holding an old instance
        // read a stale value.
        SensitiveActionConfirmer(
            isRequired = { requireConfirmation },
            onRequest = { action ->
                pending = action
            }
        )
    }
}

/**
 * Modal confirm: optional fingerprint row (only if biometrics available+enabled), optional PIN
 * row (only if a PIN exists). Never shows the PIN fallback unless a PIN is actually set.
 * Entering a wrong PIN keeps the dialog open and clears the entry.
 */
@Composable
private fun ConfirmDialog(
    reason: String,
    config: AppLockConfig,
    biometricAvailable: Boolean,
    onBiometric: ((() -> Unit, (String) -> Unit) -> Unit),
    onVerifyPin: suspend (String) -> Boolean,
    onConfirmed: () -> Unit,
    onDismiss: () -> Unit
) {
    // Scope tied to the dialog, so a PIN check still running when the dialog closes is cancelled
    // with it.
    val scope = rememberCoroutineScope()
    // Fingerprint is offered only when the user enabled it in the lock config and the device and
    // host support it; either missing means PIN only.
    val useFingerprint = config.biometricEnabled && biometricAvailable
    // remember without a key evaluates this once per dialog appearance; for example with
    // fingerprint usable the keypad starts hidden, and without it the keypad shows at once.
    var showPin by remember { mutableStateOf(!useFingerprint) }
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var verifying by remember { mutableStateOf(false) }

    // Fire fingerprint automatically when it's the first thing shown; if it fails, show the error.
    LaunchedEffect(Unit) {
        // Runs once each time the dialog enters composition; success goes straight to onConfirmed,
        // and any error text from the prompt lands in error for display.
        if (useFingerprint) {
            onBiometric(
                onConfirmed,
                { msg -> error = msg }
            )
        }
    }

    // Back press or a tap outside calls onDismiss, which clears pending so the parked action never
    // runs.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(lornetraSurface, lornetraShape)
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(lornetraOrangeLight, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = lornetraOrangeDark
                )
            }
            Text(
                text = "Confirm it's you",
                modifier = Modifier.padding(top = 12.dp),
                color = lornetraDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = reason,
                modifier = Modifier.padding(top = 4.dp),
                color = lornetraGrayMid,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )

            // Cleared again as soon as a new digit is typed, so a stale message never sits beside
            // fresh input.
            error?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.padding(top = 10.dp),
                    color = lornetraDanger,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(Modifier.height(18.dp))

            // Both conditions are needed: showPin can start true when fingerprint is unusable, but
            // without a PIN set neither the keypad nor the fingerprint row appears, leaving only
            // Cancel.
            if (showPin && config.pinSet) {
                PinDotsRow(filled = pin.length)
                Spacer(Modifier.height(16.dp))
                // The enabled flag follows verifying, so taps are ignored while a check is in
                // flight and a full PIN cannot grow or be submitted twice.
                CompactKeypad(
                    enabled = !verifying,
                    onDigit = { digit ->
                        if (pin.length < AppLockPreferenceManager.PIN_LENGTH) {
                            // The length guard above drops digits past PIN_LENGTH; the digit that
                            // makes the length equal PIN_LENGTH is the one that starts
                            // verification.
                            error = null
                            pin += digit
                            if (pin.length == AppLockPreferenceManager.PIN_LENGTH) {
                                verifying = true
                                // The PIN is copied before launching, so the coroutine checks
                                // exactly the digits typed even if pin changes later.
                                val candidate = pin
                                scope.launch {
                                    val ok = onVerifyPin(candidate)
                                    verifying = false
                                    // On a match the PIN is left as is; onConfirmed clears
                                    // pending, which removes the dialog on the next recomposition.
                                    if (ok) {
                                        onConfirmed()
                                    } else {
                                        // A miss empties the entry so all dots go hollow, and the
                                        // message stays until the next digit is typed.
                                        pin = ""
                                        error = "Incorrect PIN"
                                    }
                                }
                            }
                        }
                    },
                    onBackspace = { if (pin.isNotEmpty()) pin = pin.dropLast(1) }
                )
            } else if (useFingerprint) {
                Row(
                    modifier = Modifier
                        .background(lornetraOrange, lornetraShape)
                        .clickable {
                            // Tapping starts a fresh prompt with the same callbacks as the
                            // automatic one, so a cancelled or failed prompt can be retried from
                            // here.
                            onBiometric(
                                onConfirmed,
                                { msg -> error = msg }
                            )
                        }
                        .padding(horizontal = 18.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.Fingerprint,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.White
                    )
                    Text(
                        text = "Use fingerprint",
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The link shows only while the keypad is hidden and a PIN exists; once tapped,
                // showPin stays true for the rest of this dialog's life.
                if (config.pinSet && !showPin) {
                    Text(
                        text = "Use PIN",
                        modifier = Modifier.clickable { showPin = true },
                        color = lornetraOrangeDark,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Text(
                    text = "Cancel",
                    modifier = Modifier.clickable(onClick = onDismiss),
                    color = lornetraGrayMid,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

@Composable
private fun PinDotsRow(filled: Int) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One dot per PIN position; with filled = 2, indices 0 and 1 are drawn solid and every
        // later index gets a hollow outlined circle.
        repeat(AppLockPreferenceManager.PIN_LENGTH) { index ->
            val isFilled = index < filled
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(
                        if (isFilled) lornetraOrange else Color.Transparent,
                        CircleShape
                    )
                    .then(
                        if (!isFilled) Modifier.border(1.5.dp, lornetraGrayMid, CircleShape) else Modifier
                    )
            )
        }
    }
}

@Composable
private fun CompactKeypad(
    enabled: Boolean,
    onDigit: (String) -> Unit,
    onBackspace: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The bottom row uses an empty key as a placeholder and a backspace key, keeping 0 in the
        // middle column under 8.
        val rows = listOf(
            listOf("1", "2", "3"),
            listOf("4", "5", "6"),
            listOf("7", "8", "9"),
            listOf("", "0", "backspace")
        )
        rows.forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { key ->
                    when (key) {
                        "" -> Spacer(Modifier.size(56.dp))
                        "backspace" -> KeyButton(
                            enabled = enabled,
                            onClick = onBackspace
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.Backspace,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = lornetraDark
                            )
                        }
                        else -> KeyButton(
                            enabled = enabled,
                            onClick = { onDigit(key) }
                        ) {
                            Text(
                                text = key,
                                color = lornetraDark,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun KeyButton(
    enabled: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .size(56.dp)
            .border(1.dp, lornetraDivider, CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
