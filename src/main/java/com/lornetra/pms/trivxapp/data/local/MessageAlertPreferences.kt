/*
 * Holds two message-alert switches: whether to play a sound and whether to vibrate.
 */
package com.lornetra.pms.trivxapp.data.local

data class MessageAlertPreferences(
    val sound: Boolean,
    val vibrate: Boolean
)
