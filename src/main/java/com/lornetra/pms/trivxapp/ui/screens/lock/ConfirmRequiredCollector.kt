package com.lornetra.pms.trivxapp.ui.screens.lock

import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.data.local.SecurityConfig
import kotlinx.coroutines.flow.Flow

/**
 * Keeps [confirmRequired] in step with the "confirm sensitive actions" security setting.
 */
internal suspend fun watchConfirmRequired(
    securityFlow: Flow<SecurityConfig>,
    confirmRequired: MutableState<Boolean>,
) {
    // This suspends until the flow ends or the caller is cancelled. The latest emission wins.
    securityFlow.collect { security ->
        confirmRequired.value = security.confirmSensitiveActions
    }
}
