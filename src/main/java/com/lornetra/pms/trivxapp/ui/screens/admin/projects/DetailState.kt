/*
 * Three states for a project detail screen: loading, loaded with its response, or failed with a
 * message.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.projects

import com.lornetra.pms.trivxapp.data.model.AdminProjectDetailResponse

/** Detail screen states */
sealed class DetailState {
    object Loading : DetailState()
    data class Loaded(val data: AdminProjectDetailResponse) : DetailState()
    data class Failed(val message: String) : DetailState()
}
