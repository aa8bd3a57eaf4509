/*
 * Loads the employee's salary data through ApiService and reports it as an EmployeeSalaryResult,
 * so no exception reaches the caller.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class EmployeeSalaryRepository(context: Context) {

    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchSalary(): EmployeeSalaryResult {
        return try {
            val response = api.getEmployeeSalary()
            val body = response.body()
            // A parsed body whose success flag is false still becomes Error, using its message or
            // the fixed text.
            if (response.isSuccessful && body != null && body.success) {
                EmployeeSalaryResult.Success(body)
            } else {
                EmployeeSalaryResult.Error(body?.message ?: "Could not load salary information.")
            }
        } catch (e: Exception) {
            EmployeeSalaryResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
