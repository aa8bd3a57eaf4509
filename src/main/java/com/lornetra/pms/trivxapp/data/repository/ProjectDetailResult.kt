/*
 * Result of loading a project's details: either the full response on success, or an error message
 * to display.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.ProjectDetailResponse

sealed class ProjectDetailResult {
    data class Success(val data: ProjectDetailResponse) : ProjectDetailResult()
    data class Error(val message: String) : ProjectDetailResult()
}
