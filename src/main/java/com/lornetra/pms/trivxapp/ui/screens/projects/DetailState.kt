/*
 * Represents a project detail fetch as loading, loaded with its response, or failed with a
 * message.
 */
package com.lornetra.pms.trivxapp.ui.screens.projects

import com.lornetra.pms.trivxapp.data.model.ProjectDetailResponse

sealed class DetailState {
    object Loading : DetailState()
    data class Loaded(val data: ProjectDetailResponse) : DetailState()
    data class Failed(val message: String) : DetailState()
}
