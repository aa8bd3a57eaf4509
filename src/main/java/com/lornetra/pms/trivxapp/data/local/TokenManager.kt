package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The session store; clearSession() clears all of it, so it holds nothing else. */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "lornetra_session")

class TokenManager(private val context: Context) {

    private object Keys {
        val TOKEN: Preferences.Key<String> = stringPreferencesKey("auth_token")
        val USER_ID: Preferences.Key<String> = stringPreferencesKey("user_id")
        val USER_FULL_NAME: Preferences.Key<String> = stringPreferencesKey("user_full_name")
        val USER_EMAIL: Preferences.Key<String> = stringPreferencesKey("user_email")
        val USER_ROLE: Preferences.Key<String> = stringPreferencesKey("user_role")

        // Admin impersonation snapshot: the running session is moved here
        // while impersonating. Cleared by clearSession().
        val ADMIN_TOKEN: Preferences.Key<String> = stringPreferencesKey("admin_snapshot_token")
        val ADMIN_USER_ID: Preferences.Key<String> = stringPreferencesKey("admin_snapshot_user_id")
        val ADMIN_FULL_NAME: Preferences.Key<String> = stringPreferencesKey("admin_snapshot_full_name")
        val ADMIN_EMAIL: Preferences.Key<String> = stringPreferencesKey("admin_snapshot_email")
        val ADMIN_ROLE: Preferences.Key<String> = stringPreferencesKey("admin_snapshot_role")
    }

    /**
     * Emits on every DataStore change. Emits null until a session is saved and again after
     * clearSession.
     */
    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[Keys.TOKEN] }

    val roleFlow: Flow<String?> = context.dataStore.data.map { it[Keys.USER_ROLE] }

    val hasAdminSnapshotFlow: Flow<Boolean> =
        context.dataStore.data.map { it[Keys.ADMIN_TOKEN] != null }

    suspend fun getToken(): String? = tokenFlow.first()
    suspend fun getRole(): String? = roleFlow.first()
    suspend fun hasAdminSnapshot(): Boolean = hasAdminSnapshotFlow.first()

    suspend fun saveSession(
        token: String,
        userId: Int,
        fullName: String?,
        email: String,
        role: String,
    ) {
        context.dataStore.edit { prefs ->
            prefs[Keys.TOKEN] = token
            // All keys are string keys, so an id of 42 is stored as "42".
            prefs[Keys.USER_ID] = userId.toString()
            // A null name is stored as "", so later reads get "" rather than null.
            prefs[Keys.USER_FULL_NAME] = fullName ?: ""
            prefs[Keys.USER_EMAIL] = email
            prefs[Keys.USER_ROLE] = role
        }
    }

    suspend fun clearSession() {
        // Removes every key in this DataStore, including the admin snapshot slots.
        context.dataStore.edit { it.clear() }
    }

    /**
     * Stash the current session into the snapshot slots and write the
     * impersonated session into the primary slots. After this the app
     * acts as the impersonated user until [endImpersonation] is called.
     */
    suspend fun beginImpersonation(
        newToken: String,
        newUserId: Int,
        newFullName: String?,
        newEmail: String,
        newRole: String,
    ) {
        // One edit commits the snapshot and the new session together, so readers never see a
        // half-swapped state.
        context.dataStore.edit { prefs ->
            // Snapshot the currently-running session (the admin's).
            prefs[Keys.ADMIN_TOKEN] = prefs[Keys.TOKEN] ?: ""
            prefs[Keys.ADMIN_USER_ID] = prefs[Keys.USER_ID] ?: ""
            prefs[Keys.ADMIN_FULL_NAME] = prefs[Keys.USER_FULL_NAME] ?: ""
            prefs[Keys.ADMIN_EMAIL] = prefs[Keys.USER_EMAIL] ?: ""
            prefs[Keys.ADMIN_ROLE] = prefs[Keys.USER_ROLE] ?: ""
            // Promote impersonated session.
            prefs[Keys.TOKEN] = newToken
            prefs[Keys.USER_ID] = newUserId.toString()
            prefs[Keys.USER_FULL_NAME] = newFullName ?: ""
            prefs[Keys.USER_EMAIL] = newEmail
            prefs[Keys.USER_ROLE] = newRole
        }
    }

    /**
     * End a live impersonation by restoring the admin snapshot into the
     * primary slot. Returns true if a snapshot was found and restored;
     * false if there was nothing to restore.
     */
    suspend fun endImpersonation(): Boolean {
        val snapshot = context.dataStore.data.first()
        val adminToken = snapshot[Keys.ADMIN_TOKEN]
        // An empty token counts as no snapshot, because beginImpersonation stores "" when no
        // session was running. In that case this returns false and leaves the snapshot slots in
        // place.
        if (adminToken.isNullOrEmpty()) return false

        // Restoring the primary slots and removing the snapshot happen in one edit, so the
        // snapshot is gone only once the admin session is back.
        context.dataStore.edit { prefs ->
            prefs[Keys.TOKEN] = adminToken
            prefs[Keys.USER_ID] = snapshot[Keys.ADMIN_USER_ID] ?: ""
            prefs[Keys.USER_FULL_NAME] = snapshot[Keys.ADMIN_FULL_NAME] ?: ""
            prefs[Keys.USER_EMAIL] = snapshot[Keys.ADMIN_EMAIL] ?: ""
            prefs[Keys.USER_ROLE] = snapshot[Keys.ADMIN_ROLE] ?: ""
            // Drop the snapshot slots.
            prefs.remove(Keys.ADMIN_TOKEN)
            prefs.remove(Keys.ADMIN_USER_ID)
            prefs.remove(Keys.ADMIN_FULL_NAME)
            prefs.remove(Keys.ADMIN_EMAIL)
            prefs.remove(Keys.ADMIN_ROLE)
        }
        return true
    }
}
