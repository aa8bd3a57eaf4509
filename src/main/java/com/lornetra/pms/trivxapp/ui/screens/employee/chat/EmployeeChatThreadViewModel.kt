package com.lornetra.pms.trivxapp.ui.screens.employee.chat

/**
 * Delay between polls in milliseconds; 2000 means every two seconds.
 */
private const val POLL_INTERVAL_MS = 2000L
