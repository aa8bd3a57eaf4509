/*
 * Loads the choices a task-creation screen offers (projects, one project's milestones, assignable
 * people) and submits the new task, picking admin or employee endpoints by the isAdmin flag passed
 * to each call. Every method turns the reply into a ChatResult: Success only when the HTTP call
 * succeeded, a body arrived and its success flag is true, otherwise Error with the server's
 * message or a fixed fallback. Lists come back as (id, label) pairs. Any Exception thrown during a
 * call is returned as a connection Error rather than rethrown. The only shared state is the api
 * client; fetchMilestones needs a project id, such as one from fetchProjects.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.TaskCreateRequest
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class TaskAssignRepository(context: Context) {
    /**
     * The application context is used so the client does not keep a reference to a shorter-lived
     * Activity or Service context.
     */
    private val api = RetrofitClient.create(context.applicationContext)

    suspend fun fetchProjects(isAdmin: Boolean): ChatResult<List<Pair<Int, String>>> = try {
        if (isAdmin) {
            val response = api.getAdminProjects()
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                // A null projects list is treated as success with an empty list, not as an error.
                val list = (body.projects ?: emptyList()).map { item ->
                    val id = item.id
                    // A missing name gets a label built from the id, so id 7 becomes "Project #7"
                    // and every entry still has text to show.
                    val name = item.name ?: "Project #$id"
                    Pair(id, name)
                }
                ChatResult.Success(list)
            } else {
                ChatResult.Error(body?.message ?: "Could not load projects.")
            }
        } else {
            val response = api.getMyManagedProjects()
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                val list = (body.projects ?: emptyList()).map { item ->
                    val id = item.id
                    val name = item.name ?: "Project #$id"
                    Pair(id, name)
                }
                ChatResult.Success(list)
            } else {
                ChatResult.Error(body?.message ?: "Could not load projects.")
            }
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Admins read milestones from the full project detail; others use the employee milestone
     * endpoint for the same project id.
     */
    suspend fun fetchMilestones(isAdmin: Boolean, projectId: Int): ChatResult<List<Pair<Int, String>>> = try {
        if (isAdmin) {
            val response = api.getAdminProjectDetail(projectId)
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                val list = (body.milestones ?: emptyList()).map { milestone ->
                    val id = milestone.id
                    // Untitled milestones get an id-based label, for example "Milestone #12".
                    val title = milestone.title ?: "Milestone #$id"
                    Pair(id, title)
                }
                ChatResult.Success(list)
            } else {
                ChatResult.Error(body?.message ?: "Could not load milestones.")
            }
        } else {
            val response = api.getEmployeeProjectMilestones(projectId)
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                val list = (body.milestones ?: emptyList()).map { item ->
                    val id = item.id
                    val title = item.title ?: "Milestone #$id"
                    Pair(id, title)
                }
                ChatResult.Success(list)
            } else {
                ChatResult.Error(body?.message ?: "Could not load milestones.")
            }
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun fetchAssignableEmployees(isAdmin: Boolean): ChatResult<List<Pair<Int, String>>> = try {
        if (isAdmin) {
            val response = api.getAdminEmployees()
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                val list = (body.employees ?: emptyList())
                    .filter { it.active }
                    .map { item ->
                        val id = item.id
                        // The label falls back from name to username, then to "Employee #id".
                        val name = item.name ?: item.username ?: "Employee #$id"
                        Pair(id, name)
                    }
                ChatResult.Success(list)
            } else {
                ChatResult.Error(body?.message ?: "Could not load employees.")
            }
        } else {
            val response = api.getTeamUsers()
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                // Non-admins choose from their team's users, with no active filter and an "User
                // #id" fallback.
                val list = (body.users ?: emptyList()).map { item ->
                    val id = item.id
                    val name = item.name ?: "User #$id"
                    Pair(id, name)
                }
                ChatResult.Success(list)
            } else {
                ChatResult.Error(body?.message ?: "Could not load employees.")
            }
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun submitTask(isAdmin: Boolean, request: TaskCreateRequest): ChatResult<String> = try {
        // The same request body goes to either endpoint; only the route changes with the role.
        val response = if (isAdmin) api.createAdminTask(request) else api.createEmployeeTask(request)
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            // The server's message is passed back on success, or "Task created" when it sends
            // none.
            ChatResult.Success(body.message ?: "Task created")
        } else {
            ChatResult.Error(body?.message ?: "Could not create task.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }
}
