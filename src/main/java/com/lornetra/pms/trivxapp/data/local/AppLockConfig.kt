/*
 * Holds the two app-lock switches; the lock counts as enabled when either one is on.
 */
package com.lornetra.pms.trivxapp.data.local

data class AppLockConfig(
    val biometricEnabled: Boolean,
    val pinSet: Boolean
) {
    val isEnabled: Boolean get() = biometricEnabled || pinSet
}
