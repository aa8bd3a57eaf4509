/*
 * Calls clearPin on the lock manager, then sets statusMessage; if clearPin throws, the message
 * stays unchanged.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import androidx.compose.runtime.MutableState

import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager

suspend fun removePin(lockManager: AppLockPreferenceManager, statusMessage: MutableState<String?>) {
    lockManager.clearPin()
    statusMessage.value = "PIN removed."
}
