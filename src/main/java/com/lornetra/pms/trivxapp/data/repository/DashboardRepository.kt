/*
 * Loads the dashboard and maps the outcome to DashboardResult. On an HTTP success whose success
 * flag is true, it returns the whole response body. Otherwise it returns the server's message or a
 * fixed fallback, and any exception becomes a connectivity error.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class DashboardRepository(context: Context) {

    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchDashboard(): DashboardResult {
        return try {
            val response = api.getDashboard()
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                DashboardResult.Success(body)
            } else {
                DashboardResult.Error(body?.message ?: "Could not load dashboard.")
            }
        } catch (e: Exception) {
            DashboardResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
