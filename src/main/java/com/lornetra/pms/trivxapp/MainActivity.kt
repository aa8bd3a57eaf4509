/*
 * Hosts the app's single Compose tree and decides what covers the navigation graph. MainActivity
 * turns the launch intent and each new intent into a share payload, held in a MutableState that
 * LornetraApp observes. LornetraApp loads the theme, token, role and app-lock settings from their
 * managers and shows a spinner until the values it needs arrive. It then stacks the nav graph, an
 * optional share screen, the update banner host and the lock screen in one Box. A lifecycle
 * observer relocks the app after it has spent the configured time in the background.
 */
package com.lornetra.pms.trivxapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.compose.rememberNavController
import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager
import com.lornetra.pms.trivxapp.data.local.ThemePreferenceManager
import com.lornetra.pms.trivxapp.data.local.TokenManager
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.share.SharePayload
import com.lornetra.pms.trivxapp.data.share.toSharePayload
import com.lornetra.pms.trivxapp.ui.navigation.LornetraNavGraph
import com.lornetra.pms.trivxapp.ui.navigation.Routes
import com.lornetra.pms.trivxapp.ui.screens.lock.AppLockScreen
import com.lornetra.pms.trivxapp.ui.screens.share.ShareTargetScreen
import com.lornetra.pms.trivxapp.ui.screens.systemupdate.SystemUpdateHost
import com.lornetra.pms.trivxapp.ui.theme.LornetraAppTheme
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {
    /**
     * Kept as Compose state on the Activity so both onCreate and onNewIntent can hand a payload to
     * the running UI, which recomposes when it changes; null means there is nothing to show.
     */
    private val pendingShare: MutableState<SharePayload?> = mutableStateOf<SharePayload?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent can be null here, and an intent that yields no payload also leaves the state
        // null.
        pendingShare.value = intent?.toSharePayload()
        enableEdgeToEdge()
        setContent { LornetraApp(pendingShare) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one rather than the launch
        // intent.
        setIntent(intent)
        val payload = intent.toSharePayload()
        // Only a real share replaces the pending one, so an ordinary relaunch intent keeps a share
        // the user has not yet closed.
        if (payload != null) pendingShare.value = payload
    }
}

@Composable
fun LornetraApp(pendingShare: MutableState<SharePayload?> = mutableStateOf(null)) {
    val context = LocalContext.current
    val themeManager = remember { ThemePreferenceManager(context.applicationContext) }
    val isDark by themeManager.darkModeFlow.collectAsState(initial = null)

    // While the saved theme preference is unknown, fall back to the system theme.
    val systemDark = isSystemInDarkTheme()
    val darkTheme = isDark ?: systemDark

    LornetraAppTheme(darkTheme = darkTheme) {
        val coroutineScope = rememberCoroutineScope()
        val navController = rememberNavController()
        val tokenManager = remember { TokenManager(context.applicationContext) }
        val appLockManager = remember { AppLockPreferenceManager(context.applicationContext) }
        // The mapped flow is wrapped in remember so recomposition keeps collecting one flow
        // instead of building a new one each time; the value is null until tokenFlow first emits,
        // then true or false.
        val isLoggedIn by remember { tokenManager.tokenFlow.map { it != null } }.collectAsState(initial = null)
        val appLockConfig by appLockManager.configFlow.collectAsState(initial = null)
        val appLockSecurity by appLockManager.securityFlow.collectAsState(initial = null)

        // Anything but an explicit true, including settings that are still loading, leaves
        // screenshots allowed.
        ScreenshotBlocking(enabled = appLockSecurity?.blockScreenshots == true)

        // Start destination is derived from the saved token and role.
        val startDestination by produceState<String?>(initialValue = null) {
            val savedToken = tokenManager.getToken()
            val role = tokenManager.getRole()
            // Runs once when this enters composition and is not recomputed if the token or role
            // changes later. Example: a saved token with role "admin" starts at ADMIN_DASHBOARD,
            // while a token with any other role falls to DASHBOARD.
            value = when {
                savedToken == null -> Routes.LOGIN
                role == "employee" -> Routes.EMPLOYEE_DASHBOARD
                role == "admin" -> Routes.ADMIN_DASHBOARD
                else -> Routes.DASHBOARD
            }
        }

        // Saved across recreation, so rotating the screen does not relock an unlocked app; it
        // starts false, meaning locked until something unlocks it.
        var isUnlocked by rememberSaveable { mutableStateOf(false) }
        // Records that the first loaded config has been applied, so the starting lock decision is
        // made only once per saved state.
        var lockStateResolved by rememberSaveable { mutableStateOf(false) }
        // Zero means the app has not been stopped yet; this uses plain remember, so the value is
        // not carried through recreation.
        var leftForegroundAtMs by remember { mutableLongStateOf(0L) }
        val lifecycleOwner = LocalLifecycleOwner.current

        LaunchedEffect(appLockConfig) {
            val config = appLockConfig ?: return@LaunchedEffect
            // Only the first config sets the starting state. If the lock is off at that point the
            // session is unlocked, and turning the lock on later in the same session does not
            // bring up the lock screen until a timeout relock.
            if (!lockStateResolved) {
                if (!config.isEnabled) isUnlocked = true
                lockStateResolved = true
            }
        }

        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_STOP -> {
                        leftForegroundAtMs = SystemClock.elapsedRealtime()
                    }
                    Lifecycle.Event.ON_START -> {
                        // Example: stopped at 100000 ms and started at 135000 ms gives awayFor
                        // 35000; a 30-second setting gives a timeout of 30000, so the app relocks,
                        // while a 0-second setting relocks on every return after the first stop.
                        val awayFor = SystemClock.elapsedRealtime() - leftForegroundAtMs
                        val timeoutMs = (appLockSecurity?.autoLockSeconds ?: AppLockPreferenceManager.DEFAULT_AUTO_LOCK_SECONDS) * 1000L
                        // The > 0 check skips the first ON_START after composition, when no stop
                        // has been recorded yet.
                        if (leftForegroundAtMs > 0 && awayFor >= timeoutMs) {
                            isUnlocked = false
                        }
                    }
                    else -> Unit
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                // Removing the observer on dispose stops a replaced lifecycle owner from still
                // sending events that write to this state.
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        // Waits for the start route, the lock config and the login state, so neither the nav graph
        // nor the lock decision runs on missing values.
        if (startDestination == null || appLockConfig == null || isLoggedIn == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                LornetraNavGraph(navController = navController, startDestination = startDestination!!)
                // Later children of this Box draw over earlier ones, so when showAppLock is true
                // the lock screen, declared last, covers the graph, any share screen and the
                // banner.
                val showAppLock = isLoggedIn == true && appLockConfig!!.isEnabled && !isUnlocked
                val sharedContent = pendingShare.value

                // An incoming share is shown on top of the dashboard, but never
                // over the app-lock screen - locking the app still takes priority.
                if (!showAppLock && isLoggedIn == true && sharedContent != null) {
                    // Closing clears the shared state, which removes this screen on the next
                    // recomposition.
                    ShareTargetScreen(
                        payload = sharedContent,
                        onClose = { pendingShare.value = null }
                    )
                }

                // Shown only when logged in, with neither the app-lock screen
                // nor a share screen on top.
                SystemUpdateHost(showBanner = isLoggedIn == true && !showAppLock && sharedContent == null)

                if (showAppLock) {
                    AppLockScreen(
                        config = appLockConfig!!,
                        onUnlocked = { isUnlocked = true },
                        onLogout = {
                            coroutineScope.launch {
                                // Runs in the composition's coroutine scope, and navigation
                                // happens only after logout returns; popping up to the graph id
                                // inclusive empties the back stack, so back cannot reach a
                                // signed-in screen.
                                AuthRepository(context.applicationContext).logout()
                                navController.navigate(Routes.LOGIN) {
                                    popUpTo(navController.graph.id) { inclusive = true }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Sets or clears [WindowManager.LayoutParams.FLAG_SECURE] on the host Activity's window,
 * blocking screenshots while [enabled] is true.
 */
@Composable
private fun ScreenshotBlocking(enabled: Boolean) {
    // Outside an Activity there is no window to flag, so the effect is skipped.
    val window = (LocalContext.current as? Activity)?.window ?: return
    // Keyed on enabled, so the effect reruns and sets or clears the flag each time the setting
    // changes.
    DisposableEffect(enabled) {
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        onDispose { }
    }
}
