/*
 * Invoking this suspending no-argument function stores whether sensitive actions need confirmation
 * through the lock preference manager.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager

internal class SetConfirmSensitiveActionsAction(
    private val lockManager: AppLockPreferenceManager,
    private val enabled: Boolean
) : suspend () -> Unit {
    override suspend fun invoke() {
        lockManager.setConfirmSensitiveActions(enabled)
    }
}
