/*
 * Snapshot of security settings that AppLockPreferenceManager.securityFlow builds from stored
 * values.
 */
package com.lornetra.pms.trivxapp.data.local

data class SecurityConfig(
    val autoLockSeconds: Int,
    val confirmSensitiveActions: Boolean,
    val blockScreenshots: Boolean
)
