/*
 * Result of loading the project list: the whole parsed response, or an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.ProjectsListResponse

sealed class ProjectsResult {
    data class Success(val data: ProjectsListResponse) : ProjectsResult()
    data class Error(val message: String) : ProjectsResult()
}
