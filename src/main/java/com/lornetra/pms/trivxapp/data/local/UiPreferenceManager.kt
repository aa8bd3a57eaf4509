package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * DataStore Preferences file for lightweight UI preferences.
 */

internal val Context.uiDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "lornetra_ui_prefs"
)

/**
 * Lightweight preference store for client UI state. Holds
 * local-device-only user preferences (alert toggles, the per-role
 * quick-action list, balance visibility). Backed by Jetpack DataStore.
 */

class UiPreferenceManager(private val context: Context) {

    /**
     * These strings are the persisted names. Renaming one makes earlier values read as unset and
     * fall back to their defaults.
     */
    private object Keys {
        val BALANCE_HIDDEN = booleanPreferencesKey("balance_hidden")
        val ALERT_SOUND = booleanPreferencesKey("new_message_sound")
        val ALERT_VIBRATE = booleanPreferencesKey("new_message_vibrate")
    }

    /** Live in-app new-message alert toggles (sound + vibration cues). */
    val messageAlertsFlow: Flow<MessageAlertPreferences> =
        context.uiDataStore.data.map { prefs ->
            MessageAlertPreferences(
                sound = prefs[Keys.ALERT_SOUND] ?: true,
                vibrate = prefs[Keys.ALERT_VIBRATE] ?: true
            )
        }

    suspend fun setMessageAlertSound(enabled: Boolean) {
        context.uiDataStore.edit { prefs ->
            prefs[Keys.ALERT_SOUND] = enabled
        }
    }

    suspend fun setMessageAlertVibrate(enabled: Boolean) {
        context.uiDataStore.edit { prefs ->
            prefs[Keys.ALERT_VIBRATE] = enabled
        }
    }

    /** Per-role key holding the comma-separated quick-action ids. */
    private fun quickActionsKey(role: String): Preferences.Key<String> =
        stringPreferencesKey("quick_actions_$role")

    /**
     * Live quick-action order for a role: the ordered ids it stored, or
     * null when nothing has been stored for it.
     */
    fun quickActionsFlow(role: String): Flow<List<String>?> {
        // Each role reads its own key. Blank entries are dropped after splitting.
        return context.uiDataStore.data.map { prefs ->
            prefs[quickActionsKey(role)]?.split(',')?.filter { it.isNotBlank() }
        }
    }

    /** Persist the quick-action ids for a role. */
    suspend fun setQuickActions(role: String, ids: List<String>) {
        // An empty list is stored as "", which reads back as an empty list, not null. Ids
        // containing a comma would read back split into several ids.
        context.uiDataStore.edit { prefs ->
            prefs[quickActionsKey(role)] = ids.joinToString(",")
        }
    }

    /** Clear a role's stored quick-action order. */
    suspend fun resetQuickActions(role: String) {
        // Removing the key makes quickActionsFlow emit null for this role, unlike storing an empty
        // list.
        context.uiDataStore.edit { prefs -> prefs.remove(quickActionsKey(role)) }
    }

    /**
     * An unset key reads as false, so the balance stays shown until hidden.
     */
    val balanceHiddenFlow: Flow<Boolean> =
        context.uiDataStore.data.map { prefs ->
            prefs[Keys.BALANCE_HIDDEN] ?: false
        }

    suspend fun setBalanceHidden(hidden: Boolean) {
        context.uiDataStore.edit { prefs ->
            prefs[Keys.BALANCE_HIDDEN] = hidden
        }
    }
}
