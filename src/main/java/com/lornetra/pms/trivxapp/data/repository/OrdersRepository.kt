/*
 * Fetches the order list from the API and turns every response, and every caught exception, into
 * an OrdersResult for the caller.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class OrdersRepository(context: Context) {
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchOrders(): OrdersResult {
        return try {
            val response = api.getOrders()
            val body = response.body()
            // A 2xx response whose body reports success=false still becomes an Error, using the
            // server's message when it has one.
            if (response.isSuccessful && body != null && body.success) {
                OrdersResult.Success(body)
            } else {
                OrdersResult.Error(
                    body?.message ?: "Could not load orders.",
                )
            }
        } catch (e: Exception) {
            // Any exception maps to this one connectivity message, and the exception's detail is
            // dropped.
            OrdersResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
