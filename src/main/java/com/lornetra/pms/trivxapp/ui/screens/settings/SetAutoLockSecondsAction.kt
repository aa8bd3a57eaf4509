/*
 * Invoking this suspending no-argument function stores the auto-lock duration, in seconds, through
 * the lock preference manager.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager

internal class SetAutoLockSecondsAction(
    private val lockManager: AppLockPreferenceManager,
    private val seconds: Int
) : suspend () -> Unit {
    override suspend fun invoke() {
        lockManager.setAutoLockSeconds(seconds)
    }
}
