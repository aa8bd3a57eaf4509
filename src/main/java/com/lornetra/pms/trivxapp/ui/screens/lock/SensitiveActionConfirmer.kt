package com.lornetra.pms.trivxapp.ui.screens.lock

/**
 * Guards sensitive actions: when [isRequired] returns true, the action is handed to
 * [onRequest] (which asks the user to confirm) instead of running right away.
 */
class SensitiveActionConfirmer(
    private val isRequired: () -> Boolean,
    private val onRequest: (() -> Unit) -> Unit,
) {
    fun require(action: () -> Unit) {
        // The check runs on every call, so a settings change applies to the next action.
        if (isRequired()) {
            onRequest(action)
        } else {
            action()
        }
    }
}
