/*
 * Wraps two system-update network calls and turns every failure into null or false, so callers
 * never see an error. Failures include a non-2xx status, a missing body, a false success flag and
 * a thrown exception.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.SystemUpdateDismissRequest
import com.lornetra.pms.trivxapp.data.model.SystemUpdateItem
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class SystemUpdateRepository(context: Context) {
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchActive(): SystemUpdateItem? {
        return try {
            val response = api.getSystemUpdate()
            if (!response.isSuccessful) return null
            val body = response.body()
            // The update is returned only when the body reports success, and it can itself still
            // be null.
            if (body == null || !body.success) null else body.update
        } catch (e: Exception) {
            null
        }
    }

    suspend fun dismiss(updateId: Int): Boolean {
        return try {
            val response = api.dismissSystemUpdate(SystemUpdateDismissRequest(updateId))
            if (!response.isSuccessful) return false
            val body = response.body()
            // A null body counts as failure, because null == true is false.
            body?.success == true
        } catch (e: Exception) {
            false
        }
    }
}
