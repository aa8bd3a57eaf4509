/*
 * Persists an optional dark-mode choice in its own Preferences DataStore, where a missing key
 * means no choice yet. Reads go through darkModeFlow, which maps each stored snapshot to the key's
 * value. getDarkMode takes that flow's first emission, while setDarkMode stores the key and
 * clearDarkMode removes it.
 */
package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "lornetra_theme")

class ThemePreferenceManager(private val context: Context) {

    private object Keys {
        val DARK_MODE = booleanPreferencesKey("dark_mode_enabled")
    }

    // Emits null while no dark mode choice has been stored
    val darkModeFlow: Flow<Boolean?> =
        context.themeDataStore.data.map { prefs ->
            prefs[Keys.DARK_MODE]
        }

    suspend fun getDarkMode(): Boolean? {
        return darkModeFlow.first()
    }

    suspend fun setDarkMode(enabled: Boolean) {
        context.themeDataStore.edit { prefs ->
            prefs[Keys.DARK_MODE] = enabled
        }
    }   
    // Removing the key, rather than storing false, makes darkModeFlow and getDarkMode return null
    // again.
    suspend fun clearDarkMode() {
        context.themeDataStore.edit { prefs ->
            prefs.remove(Keys.DARK_MODE)
        }
    }
}
