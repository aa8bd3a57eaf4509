package com.lornetra.pms.trivxapp.ui.screens.updates

import com.lornetra.pms.trivxapp.data.model.UpdateDetailData

// UI state for a single update's detail screen
sealed class UpdateDetailState {
    /**
     * A singleton object, since Loading carries no data to vary.
     */
    object Loading : UpdateDetailState()
    data class Loaded(val data: UpdateDetailData) : UpdateDetailState()
    data class Failed(val message: String) : UpdateDetailState()
}
