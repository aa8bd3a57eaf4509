package com.lornetra.pms.trivxapp.ui.screens.lock

import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.data.local.AppLockConfig
import kotlinx.coroutines.flow.Flow

/**
 * Keeps [config] in step with the latest app lock configuration.
 */
internal suspend fun watchActiveConfig(
    activeFlow: Flow<AppLockConfig>,
    config: MutableState<AppLockConfig>,
) {
    // This returns only when the flow completes. Cancel the collecting coroutine to stop updates.
    activeFlow.collect { latest ->
        config.value = latest
    }
}
