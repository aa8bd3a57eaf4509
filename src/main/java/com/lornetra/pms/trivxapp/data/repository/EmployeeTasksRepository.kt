/*
 * Fetches the employee's tasks through ApiService and wraps them in an EmployeeTasksResult, so
 * callers branch on Success or Error instead of catching exceptions.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class EmployeeTasksRepository(context: Context) {

    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchTasks(): EmployeeTasksResult {
        return try {
            val response = api.getEmployeeTasks()
            val body = response.body()
            // Success needs HTTP success, a non-null body and a true success flag. Otherwise the
            // server's message or the fixed text is used.
            if (response.isSuccessful && body != null && body.success) {
                EmployeeTasksResult.Success(body)
            } else {
                EmployeeTasksResult.Error(body?.message ?: "Could not load tasks.")
            }
        } catch (e: Exception) {
            EmployeeTasksResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
