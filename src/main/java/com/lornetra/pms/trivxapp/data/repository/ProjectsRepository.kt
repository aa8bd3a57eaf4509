/*
 * Fetches the project list or one project through the API client and maps every reply to a Success
 * or Error result, so callers branch instead of catching exceptions.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class ProjectsRepository(context: Context) {

    /**
     * Takes the application context, so no shorter-lived Context passed in is kept.
     */
    private val api = RetrofitClient.create(context.applicationContext)

    suspend fun fetchProjects(): ProjectsResult = try {
        val response = api.getProjects()
        val body = response.body()
        // A non-2xx status, a missing body or success false all fail; e.g. HTTP 500 with no body
        // gives the fixed text.
        if (!response.isSuccessful || body == null || !body.success) {
            ProjectsResult.Error(body?.message ?: "Could not load projects.")
        } else {
            ProjectsResult.Success(body)
        }
    } catch (e: Exception) {
        // Any thrown Exception ends here.
        ProjectsResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun fetchProjectDetail(id: Int): ProjectDetailResult = try {
        val response = api.getProjectDetail(id)
        val body = response.body()
        if (!response.isSuccessful || body == null || !body.success) {
            ProjectDetailResult.Error(body?.message ?: "Could not load project.")
        } else {
            ProjectDetailResult.Success(body)
        }
    } catch (e: Exception) {
        ProjectDetailResult.Error("Could not reach the server. Check your internet connection.")
    }
}
