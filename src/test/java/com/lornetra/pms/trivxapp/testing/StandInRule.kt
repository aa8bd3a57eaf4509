package com.lornetra.pms.trivxapp.testing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lornetra.pms.standin.BackendStandIn
import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.local.ThemePreferenceManager
import com.lornetra.pms.trivxapp.data.local.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Starts a fresh backend stand-in, points the app at it and clears the app's saved state; use it
 * as the outer rule: RuleChain.outerRule(standIn).around(composeRule).
 */
class StandInRule : ExternalResource() {
    val backend = BackendStandIn()

    override fun before() {
        System.setProperty("lornetra.baseUrl", backend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking {
            TokenManager(context).clearSession()
            AppLockPreferenceManager(context).clearAll()
            SnapshotCache(context).clearAll()
            ThemePreferenceManager(context).clearDarkMode()
        }
    }

    override fun after() = backend.shutdown()
}
