/*
 * Loads the employee dashboard and performance stats through one Retrofit API built from the
 * application context, and turns every outcome into a result value instead of throwing. A response
 * counts only when HTTP succeeded and the body's success flag is true. Any exception becomes the
 * connectivity message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.EmployeePerformanceStats
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class EmployeeDashboardRepository(context: Context) {
    private val api = RetrofitClient.create(context.applicationContext)

    suspend fun fetchDashboard(): EmployeeDashboardResult {
        return try {
            val response = api.getEmployeeDashboard()
            val body = response.body()

            if (response.isSuccessful && body?.success == true) {
                EmployeeDashboardResult.Success(body)
            } else {
                // Retrofit leaves body null for non-2xx responses, so an HTTP error always falls
                // back to the fixed text.
                EmployeeDashboardResult.Error(body?.message ?: "Could not load dashboard.")
            }
        } catch (e: Exception) {
            EmployeeDashboardResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
    suspend fun fetchPerformance(): ChatResult<EmployeePerformanceStats> {
        return try {
            val response = api.getEmployeePerformance()
            val body = response.body()

            // A successful body with null stats is still an error, and this check lets body.stats
            // be passed as non-null.
            if (response.isSuccessful && body?.success == true && body.stats != null) {
                ChatResult.Success(body.stats)
            } else {
                ChatResult.Error(body?.message ?: "Could not load performance.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
