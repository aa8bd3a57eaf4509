/*
 * Loads this customer's notifications and marks all of them read, using a client built from the
 * application context. Fetch failures come back as an Error result with a message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.NotificationsMarkReadRequest
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class NotificationsRepository(context: Context) {

    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    /** Loads the notifications of this customer. */
    suspend fun fetchNotifications(): NotificationsResult {
        return try {
            val response = api.getNotifications()
            val body = response.body()
            // The whole response body is passed on as the success value. An HTTP error or success
            // == false gives the server's message, or a default message when there is no body.
            if (response.isSuccessful && body?.success == true) {
                NotificationsResult.Success(body)
            } else {
                NotificationsResult.Error(body?.message ?: "Could not load notifications.")
            }
        } catch (e: Exception) {
            NotificationsResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    /** Marks all notifications as read; failures are ignored. */
    suspend fun markAllRead() {
        try {
            api.markNotificationsRead(NotificationsMarkReadRequest(mark_all = true))
        } catch (_: Exception) { }
    }
}
