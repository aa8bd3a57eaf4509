/*
 * Blocks the app behind a full-screen gate until the user passes a biometric prompt or enters a
 * correct PIN, and offers logout as the only other way out. The composable keeps all of its
 * session state in remembered variables: whether the PIN pad is showing, the digits typed so far,
 * the current error, the wrong-attempt count and whether a check is running. Biometric unlock goes
 * through startBiometric, which waits for the lifecycle to be resumed before it shows the prompt,
 * and it can fall back to the PIN pad on cancel. Digits build up until the PIN length is reached,
 * and are then checked asynchronously through AppLockPreferenceManager; enough failures trigger
 * onLogout. The keypad, the progress dots and the text actions are private helpers sized from the
 * same PIN length and key-size constants.
 */
package com.lornetra.pms.trivxapp.ui.screens.lock

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.withResumed
import com.lornetra.pms.trivxapp.data.local.AppLockConfig
import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager
import com.lornetra.pms.trivxapp.ui.theme.lornetraBg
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sentinel key label matched in PinKeypad's when, so it must differ from every digit label in the
 * keypad rows.
 */
private const val BACKSPACE = "backspace"

/**
 * Full-screen lock gate shown over the app.
 *
 * Offers fingerprint unlock (prompted automatically when it can be used) and a
 * 4-digit PIN as fallback. "Log Out" is always available as the way out, also
 * for a forgotten PIN.
 */
@Composable
fun AppLockScreen(
    config: AppLockConfig,
    onUnlocked: () -> Unit,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // Null when the host isn't a FragmentActivity; biometric then counts as unusable and Back does
    // nothing.
    val activity = context as? FragmentActivity
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // Remembered so one manager built on the application context serves every PIN check on this
    // screen.
    val appLockManager = remember { AppLockPreferenceManager(context.applicationContext) }
    // Read once and held for the whole lock session.
    val availability = remember { biometricAvailability(context) }
    // Biometric is offered only when the config enables it, the device reports it AVAILABLE and
    // there is an activity to host the prompt; if any check fails, the fingerprint button and the
    // automatic prompt are both left out.
    val biometricUsable = config.biometricEnabled &&
        availability == BiometricAvailability.AVAILABLE &&
        activity != null

    // The PIN pad starts visible only when biometric can't be used and a PIN is set.
    var showPinPad by remember { mutableStateOf(!biometricUsable && config.pinSet) }
    // Digits typed so far; onDigit keeps it at PIN_LENGTH or shorter, and it is cleared after each
    // failed check.
    var enteredPin by remember { mutableStateOf("") }
    // Null hides the red error line; a biometric restart or a new digit clears it.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Wrong PIN attempts on this screen.
    var pinAttempts by remember { mutableIntStateOf(0) }
    // True while verifyPin runs, which disables every keypad key so no digits or backspaces land
    // mid-check.
    var isVerifyingPin by remember { mutableStateOf(false) }

    // Prompt for the fingerprint once, when the screen first appears.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once per entry into composition; a later change
        // to config or availability won't re-prompt on its own.
        if (biometricUsable) {
            startBiometric(
                activity = activity,
                scope = scope,
                lifecycle = lifecycle,
                errorMessage = { errorMessage = it },
                config = config,
                onUnlocked = onUnlocked,
                onFallBackToPin = { showPinPad = true }
            )
        }
    }

    // Back minimizes the app instead of leaving the lock screen.
    BackHandler(enabled = true) {
        // The press is always consumed here, so even with no activity Back never falls through to
        // the screens underneath.
        activity?.moveTaskToBack(true)
    }

    // Paired with indication = null below so the tap-swallowing click shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(lornetraBg)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { /* swallow taps so nothing underneath ever receives them */ }
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(84.dp)
                    .background(lornetraOrangeLight, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    tint = lornetraOrangeDark,
                    modifier = Modifier.size(34.dp)
                )
            }

            Text(
                text = "Lornetra is locked",
                modifier = Modifier.padding(top = 18.dp),
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                color = lornetraDark
            )
            // The subtitle depends on showPinPad, so it changes as the user switches between
            // fingerprint and PIN.
            Text(
                text = lockedSubtitle(config, availability, showPinPad),
                modifier = Modifier.padding(top = 6.dp),
                fontSize = 13.sp,
                color = lornetraGrayMid,
                textAlign = TextAlign.Center
            )

            errorMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.padding(top = 12.dp),
                    fontSize = 12.sp,
                    color = lornetraDanger,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(Modifier.height(28.dp))

            if (showPinPad) {
                PinDots(filled = enteredPin.length)
                Spacer(Modifier.height(24.dp))
                // Digit taps append, and the append that reaches PIN_LENGTH starts verification;
                // taps past that length are ignored by the guard.
                PinKeypad(
                    enabled = !isVerifyingPin,
                    onDigit = { digit ->
                        if (enteredPin.length < AppLockPreferenceManager.PIN_LENGTH) {
                            // Typing again hides the previous error, such as "Incorrect PIN".
                            errorMessage = null
                            enteredPin += digit
                            if (enteredPin.length == AppLockPreferenceManager.PIN_LENGTH) {
                                // Captures the complete PIN so the coroutine checks this exact
                                // string even after enteredPin is reset.
                                val candidate = enteredPin
                                // Set before launching so the keypad is disabled right away,
                                // before the check finishes.
                                isVerifyingPin = true
                                scope.launch {
                                    val ok = appLockManager.verifyPin(candidate)
                                    // Reset on both outcomes, re-enabling the keypad after a wrong
                                    // PIN.
                                    isVerifyingPin = false
                                    if (ok) {
                                        onUnlocked()
                                    } else {
                                        // With MAX_PIN_ATTEMPTS at 5, the first four wrong PINs
                                        // show "Try again", and the fifth makes this 5, meets the
                                        // >= test and logs out.
                                        pinAttempts += 1
                                        enteredPin = ""
                                        // onLogout runs inside the branch before the message is
                                        // assigned, so the final message is set even as logout
                                        // proceeds.
                                        errorMessage = if (pinAttempts >= MAX_PIN_ATTEMPTS) {
                                            // Past the maximum the session ends, so no more PINs
                                            // can be tried; signing in again is the way back.
                                            onLogout()
                                            "Too many incorrect PINs. Sign in again."
                                        } else {
                                            "Incorrect PIN. Try again."
                                        }
                                    }
                                }
                            }
                        }
                    },
                    onBackspace = {
                        if (enteredPin.isNotEmpty()) {
                            // Removes only the last digit; the guard above makes Backspace on an
                            // empty entry a no-op.
                            enteredPin = enteredPin.dropLast(1)
                        }
                    }
                )
                // Switching back hides the pad first, so a cancelled prompt with a PIN set brings
                // the pad back through onFallBackToPin.
                if (biometricUsable) {
                    LockTextAction(
                        label = "Use fingerprint instead",
                        onClick = {
                            showPinPad = false
                            startBiometric(
                                activity = activity,
                                scope = scope,
                                lifecycle = lifecycle,
                                errorMessage = { errorMessage = it },
                                config = config,
                                onUnlocked = onUnlocked,
                                onFallBackToPin = { showPinPad = true }
                            )
                        }
                    )
                }
            } else {
                // When biometric is unusable and the pad is hidden, as happens with no PIN set,
                // only the subtitle and Log Out appear.
                if (biometricUsable) {
                    Button(
                        onClick = {
                            startBiometric(
                                activity = activity,
                                scope = scope,
                                lifecycle = lifecycle,
                                errorMessage = { errorMessage = it },
                                config = config,
                                onUnlocked = onUnlocked,
                                onFallBackToPin = { showPinPad = true }
                            )
                        },
                        shape = lornetraShape,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = lornetraOrange,
                            contentColor = Color.White
                        ),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Fingerprint,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(Modifier.size(8.dp))
                        Text("Verify with fingerprint", fontWeight = FontWeight.SemiBold)
                    }

                    // The PIN option appears only when a PIN exists, since the pad could not
                    // verify anything otherwise.
                    if (config.pinSet) {
                        LockTextAction(
                            label = "Use PIN instead",
                            onClick = { showPinPad = true }
                        )
                    }
                }
            }

            // Always available, also the way out for a forgotten PIN.
            LockTextAction(
                label = "Log Out",
                color = lornetraDanger,
                onClick = onLogout
            )
        }
    }
}

/**
 * Shows the biometric prompt for the lock screen and routes its result: success unlocks, cancel
 * returns to the PIN pad only if a PIN is set, and errors go to the screen's message. It returns
 * at once if there is no activity; otherwise it clears any old error and launches a coroutine that
 * waits for the resumed state before prompting.
 */
private fun startBiometric(
    activity: FragmentActivity?,
    scope: CoroutineScope,
    lifecycle: Lifecycle,
    errorMessage: (String?) -> Unit,
    config: AppLockConfig,
    onUnlocked: () -> Unit,
    onFallBackToPin: () -> Unit
) {
    val host = activity ?: return
    errorMessage(null)
    scope.launch {
        // Suspends until the lifecycle is at least RESUMED, so a prompt started during the first
        // composition or while paused waits until the screen is in the foreground.
        lifecycle.withResumed {
            host.promptBiometric(
                title = "Unlock Lornetra",
                subtitle = if (config.pinSet) "Use your fingerprint, or enter your PIN" else "Use your fingerprint to continue",
                cancelText = if (config.pinSet) "Use PIN" else "Cancel",
                onSuccess = onUnlocked,
                onCancel = { if (config.pinSet) onFallBackToPin() },
                onError = { message -> errorMessage(message) }
            )
        }
    }
}

/**
 * Picks the subtitle by checking the cases in order, and the first match wins. NOT_ENROLLED is
 * tested before the general not-available case so it gets its own message. For example, with
 * biometric enabled, availability NOT_ENROLLED, no PIN and the pad hidden, the first branch fails
 * and the second matches. With a PIN set, both biometric branches fail and the generic text is
 * used.
 */
private fun lockedSubtitle(
    config: AppLockConfig,
    availability: BiometricAvailability,
    showPinPad: Boolean
): String = when {
    showPinPad -> "Enter your 4-digit PIN to continue"
    config.biometricEnabled && availability == BiometricAvailability.NOT_ENROLLED && !config.pinSet ->
        "No fingerprint is set up on this phone anymore. Log out and sign in again to continue."
    config.biometricEnabled && availability != BiometricAvailability.AVAILABLE && !config.pinSet ->
        "Fingerprint unlock isn't available right now. Log out and sign in again to continue."
    else -> "Verify it's you to continue"
}

@Composable
private fun PinDots(filled: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One dot per PIN digit; with filled = 2 and four digits, the first two are solid and the
        // last two are outlined.
        repeat(AppLockPreferenceManager.PIN_LENGTH) { index ->
            val isFilled = index < filled
            Box(
                modifier = Modifier
                    .size(14.dp)
                    .background(if (isFilled) lornetraOrange else Color.Transparent, CircleShape)
                    .then(
                        if (!isFilled) {
                            // Only empty dots get an outline, and filled dots add the no-op
                            // Modifier, so every dot keeps the same 14.dp size.
                            Modifier
                                .border(1.5.dp, lornetraGrayMid, CircleShape)
                        } else {
                            Modifier
                        }
                    )
            )
        }
    }
}

/**
 * Shared by each key and the blank spacer so the bottom row lines up with the columns above.
 */
private val KEY_SIZE = 68.dp

@Composable
private fun PinKeypad(
    enabled: Boolean,
    onDigit: (String) -> Unit,
    onBackspace: () -> Unit
) {
    // Three rows of digits, then a bottom row with a blank slot, "0" and the backspace sentinel,
    // so "0" sits under "8".
    val rows = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
        listOf("", "0", BACKSPACE)
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        rows.forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { key ->
                    when (key) {
                        "" -> Spacer(Modifier.size(KEY_SIZE))
                        BACKSPACE -> KeypadKey(enabled = enabled, onClick = onBackspace) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.Backspace,
                                contentDescription = "Backspace",
                                tint = lornetraDark,
                                modifier = Modifier.size(20.dp)
                            )
                        }
                        else -> KeypadKey(enabled = enabled, onClick = { onDigit(key) }) {
                            Text(
                                text = key,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Medium,
                                color = lornetraDark
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun KeypadKey(
    enabled: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // With enabled false, clickable ignores taps; the key looks the same, so only the lack of
    // response shows the check is running.
    Box(
        modifier = Modifier
            .size(KEY_SIZE)
            .background(lornetraSurface, CircleShape)
            .border(1.dp, lornetraDivider, CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

@Composable
private fun LockTextAction(
    label: String,
    color: Color = lornetraOrangeDark,
    onClick: () -> Unit
) {
    // Modifier order matters: the top padding comes before clickable and sits outside the touch
    // target, while the inner padding comes after it and enlarges the tappable area around the
    // label.
    Text(
        text = label,
        modifier = Modifier
            .padding(top = 22.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        color = color
    )
}

/**
 * Counted per lock-screen instance, because pinAttempts is remembered state that starts again at
 * zero when the screen is recreated.
 */
private const val MAX_PIN_ATTEMPTS = 5
