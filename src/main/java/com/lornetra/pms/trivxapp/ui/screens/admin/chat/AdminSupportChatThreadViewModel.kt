package com.lornetra.pms.trivxapp.ui.screens.admin.chat

/**
 * Delay between polls in milliseconds; 2_000L is two seconds.
 */
private const val POLL_INTERVAL_MS = 2_000L
