package com.lornetra.pms.trivxapp.data.network

import android.content.Context
import com.lornetra.pms.trivxapp.data.local.TokenManager
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the [ApiService] for the backend. The base URL ends in "/" and serves both `api/...`
 * and the media under `shared/assets/media/...`; it is the system property `lornetra.baseUrl`.
 */
object RetrofitClient {
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    val baseUrl: String get() = System.getProperty("lornetra.baseUrl") ?: DEFAULT_BASE_URL

    private var cached: Pair<String, ApiService>? = null

    /** Every call carries the saved session token as `Authorization: Bearer <token>`. */
    @Synchronized
    fun create(context: Context): ApiService {
        val url = baseUrl
        cached?.let { (cachedUrl, api) -> if (cachedUrl == url) return api }
        val tokenManager = TokenManager(context.applicationContext)
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = runBlocking { tokenManager.getToken() }
                val request = chain.request().newBuilder()
                if (token != null) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        val api = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        cached = url to api
        return api
    }

    /** The full URL of a media path relative to the base URL. */
    fun mediaUrl(path: String): String = baseUrl + path.removePrefix("/")
}
