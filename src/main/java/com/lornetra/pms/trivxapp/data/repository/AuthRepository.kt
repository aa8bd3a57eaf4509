package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import android.os.Build
import com.lornetra.pms.trivxapp.data.local.AppLockPreferenceManager
import com.lornetra.pms.trivxapp.data.local.SnapshotCache
import com.lornetra.pms.trivxapp.data.local.TokenManager
import com.lornetra.pms.trivxapp.data.model.ImpersonateRequest
import com.lornetra.pms.trivxapp.data.model.LoginRequest
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import kotlinx.coroutines.flow.Flow

class AuthRepository(context: Context) {

    /**
     * Only the application context is kept, so this repository never holds on to an Activity.
     */
    private val appContext = context.applicationContext
    private val api: ApiService = RetrofitClient.create(appContext)
    private val tokenManager = TokenManager(appContext)
    private val snapshotCache = SnapshotCache(appContext)
    private val appLockPreferences = AppLockPreferenceManager(appContext)

    val tokenFlow: Flow<String?> = tokenManager.tokenFlow

    suspend fun login(username: String, password: String): AuthResult {
        return try {
            // Sent with the login, e.g. "MANUFACTURER MODEL (Android 14)".
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"
            val response = api.login(LoginRequest(username, password, deviceName))
            val body = response.body()
            // A 2xx reply with success false still fails; token and user must be non-null before
            // the session is saved.
            if (response.isSuccessful && body?.success == true && body.token != null && body.user != null) {
                tokenManager.saveSession(
                    token = body.token,
                    userId = body.user.id,
                    fullName = body.user.full_name,
                    email = body.user.email,
                    role = body.user.role
                )
                AuthResult.Success(body.user)
            } else {
                AuthResult.Error(body?.message ?: "Login failed. Please try again.")
            }
        } catch (e: Exception) {
            // Any exception, including one thrown while saving the session, is reported as a
            // connection problem.
            AuthResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun logout() {
        try {
            // Runs before the local session is cleared; a failure here never stops the clearing
            // below.
            api.logout()
        } catch (e: Exception) {
            // Even if the server call fails, clear the local session.
        }
        tokenManager.clearSession()
        snapshotCache.clearAll()
        appLockPreferences.clearAll()
    }

    /**
     * Signs the user out of ALL their devices by calling logout-everywhere
     * and, if that succeeds, clears the local session just like a normal logout.
     * Returns true if the server call succeeded.
     */
    suspend fun logoutEverywhere(): Boolean {
        val success = try {
            val response = api.logoutEverywhere()
            // A null body, as on a non-2xx reply, counts as failure.
            response.body()?.success == true
        } catch (e: Exception) {
            false
        }
        // When the server call fails, nothing local is cleared, so the user stays signed in on
        // this device.
        if (success) {
            tokenManager.clearSession()
            snapshotCache.clearAll()
            appLockPreferences.clearAll()
        }
        return success
    }

    /**
     * Impersonates another user. Keeps the current admin's token safe locally,
     * then swaps in the impersonated user's token and user info.
     */
    suspend fun impersonate(targetUserId: Int): ImpersonateResult {
        return try {
            val response = api.impersonateUser(ImpersonateRequest(targetUserId))
            val body = response.body()

            if (response.isSuccessful && body?.success == true && body.token != null && body.user != null) {
                tokenManager.beginImpersonation(
                    newToken = body.token,
                    newUserId = body.user.id,
                    newFullName = body.user.full_name,
                    newEmail = body.user.email,
                    newRole = body.user.role
                )
                // clear cached data so it reloads for the impersonated user
                snapshotCache.clearAll()
                // Only the role is returned; the full user was already handed to
                // beginImpersonation.
                ImpersonateResult.Success(body.user.role)
            } else {
                ImpersonateResult.Error(body?.message ?: "Could not open this account.")
            }
        } catch (e: Exception) {
            ImpersonateResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    /**
     * Ends impersonation and switches back to the saved admin account.
     * There is no server call here — the admin's original token was stored
     * locally and simply gets swapped back in.
     */
    suspend fun endImpersonation(): Boolean {
        val success = tokenManager.endImpersonation()
        // The cache is dropped only when the admin session was actually restored; otherwise the
        // current session and its cache stay as they are.
        if (success) {
            snapshotCache.clearAll()
        }
        return success
    }

    /**
     * Checks whether there is a saved admin account we could switch back to.
     */
    suspend fun hasAdminSnapshot(): Boolean = tokenManager.hasAdminSnapshot()

    /**
     * Verifies the stored token with the backend and returns the current user.
     */
    suspend fun fetchCurrentUser(): AuthResult {
        return try {
            val response = api.me()
            val body = response.body()
            // Nothing is saved or cleared here, even when the token is rejected.
            if (response.isSuccessful && body?.success == true && body.user != null) {
                AuthResult.Success(body.user)
            } else {
                AuthResult.Error(body?.message ?: "Session expired. Please log in again.")
            }
        } catch (e: Exception) {
            AuthResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
