/*
 * Passes true to setBiometricEnabled, then sets statusMessage to a confirmation only after that
 * suspend call returns.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import androidx.compose.runtime.MutableState

import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager

suspend fun enableBiometric(lockManager: AppLockPreferenceManager, statusMessage: MutableState<String?>) {
    lockManager.setBiometricEnabled(true)
    statusMessage.value = "Fingerprint unlock is on."
}
