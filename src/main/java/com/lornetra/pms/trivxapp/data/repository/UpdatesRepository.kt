/*
 * Wraps the updates API calls so callers get result values rather than exceptions or raw
 * responses. A call succeeds only if HTTP succeeded, a body arrived and its success flag is true;
 * otherwise the fetch calls return the server's message or a fixed fallback, and any caught
 * exception becomes a connection message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.UpdateMarkReadRequest
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class UpdatesRepository(context: Context) {

    /**
     * Uses the application context so this repository cannot keep an Activity alive.
     */
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchUpdates(): UpdatesResult {
        return try {
            val response = api.getUpdates()
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                UpdatesResult.Success(body)
            } else {
                UpdatesResult.Error(body?.message ?: "Could not load notifications.")
            }
        } catch (e: Exception) {
            UpdatesResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun markAsRead(updateId: Int): Boolean {
        return try {
            val response = api.markUpdateRead(UpdateMarkReadRequest(updateId))
            // Gives false alike for an HTTP failure, a missing body or a success flag that is not
            // true.
            response.isSuccessful && response.body()?.success == true
        } catch (_: Exception) {
            false
        }
    }

    suspend fun fetchDetail(updateId: Int): UpdateDetailResult {
        return try {
            val response = api.getUpdateDetail(updateId)
            val body = response.body()
            val data = body?.update
            // An otherwise successful reply whose update field is null still yields an Error.
            if (response.isSuccessful && body != null && body.success && data != null) {
                UpdateDetailResult.Success(data)
            } else {
                UpdateDetailResult.Error(body?.message ?: "Could not load this update.")
            }
        } catch (e: Exception) {
            UpdateDetailResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
