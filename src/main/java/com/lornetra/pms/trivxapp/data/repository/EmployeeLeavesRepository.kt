/*
 * Wraps the leave-request calls of ApiService so that each one returns a result value instead of
 * throwing. Fetching returns a LeavesResult carrying the whole response body. Submitting, updating
 * and cancelling return a LeaveActionResult carrying only a message. A call counts as a success
 * only when the HTTP status is successful, a body was parsed and that body's success flag is true.
 * A server message is preferred over the fixed fallback text in every branch except the exception
 * path.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.LeaveDeleteBody
import com.lornetra.pms.trivxapp.data.model.LeaveRequestBody
import com.lornetra.pms.trivxapp.data.model.LeaveUpdateBody
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class EmployeeLeavesRepository(context: Context) {

    /**
     * Using the application context keeps the repository from holding on to an Activity, and the
     * API client is built once for each repository instance.
     */
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchLeaves(): LeavesResult {
        return try {
            val response = api.getEmployeeLeaves()
            val body = response.body()
            // All three checks must pass. For example, HTTP 200 with success=false goes to Error
            // and carries the server's message if it sent one.
            if (response.isSuccessful && body != null && body.success) {
                LeavesResult.Success(body)
            } else {
                LeavesResult.Error(body?.message ?: "Could not load leave requests.")
            }
        } catch (e: Exception) {
            // Any exception thrown while making the call ends up here, and its detail is dropped.
            // The caller only ever sees this fixed connectivity message.
            LeavesResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun submitLeave(startDate: String, endDate: String, reason: String): LeaveActionResult {
        return try {
            val body = LeaveRequestBody(start_date = startDate, end_date = endDate, reason = reason)
            val response = api.submitLeaveRequest(body)
            val result = response.body()
            if (response.isSuccessful && result != null && result.success) {
                // Even on success the server's message is shown when present, and the fixed text
                // is used only when it is null.
                LeaveActionResult.Success(result.message ?: "Leave request submitted.")
            } else {
                LeaveActionResult.Error(result?.message ?: "Failed to submit leave request.")
            }
        } catch (e: Exception) {
            LeaveActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun updateLeave(id: Int, startDate: String, endDate: String, reason: String): LeaveActionResult {
        return try {
            val body = LeaveUpdateBody(id = id, start_date = startDate, end_date = endDate, reason = reason)
            val response = api.updateLeaveRequest(body)
            val result = response.body()
            if (response.isSuccessful && result != null && result.success) {
                LeaveActionResult.Success(result.message ?: "Leave request updated.")
            } else {
                LeaveActionResult.Error(result?.message ?: "Failed to update leave request.")
            }
        } catch (e: Exception) {
            LeaveActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun deleteLeave(id: Int): LeaveActionResult {
        return try {
            val body = LeaveDeleteBody(id = id)
            val response = api.deleteLeaveRequest(body)
            val result = response.body()
            if (response.isSuccessful && result != null && result.success) {
                LeaveActionResult.Success(result.message ?: "Leave request cancelled.")
            } else {
                LeaveActionResult.Error(result?.message ?: "Failed to cancel leave request.")
            }
        } catch (e: Exception) {
            LeaveActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
