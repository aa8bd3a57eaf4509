/*
 * Passes false to the lock manager's setBiometricEnabled and returns its result.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager

suspend fun disableBiometric(lockManager: AppLockPreferenceManager) = lockManager.setBiometricEnabled(false)
