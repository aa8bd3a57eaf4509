/*
 * Invoking this suspending no-argument function stores the message alert vibration setting through
 * the UI preference manager.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import com.lornetra.pms.trivxapp.data.local.UiPreferenceManager

internal class SetMessageAlertVibrateAction(
    private val uiPreferences: UiPreferenceManager,
    private val enabled: Boolean
) : suspend () -> Unit {
    override suspend fun invoke() {
        uiPreferences.setMessageAlertVibrate(enabled)
    }
}
