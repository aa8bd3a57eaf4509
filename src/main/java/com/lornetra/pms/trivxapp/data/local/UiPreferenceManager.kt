package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore Preferences file for lightweight UI preferences.
 */

internal val Context.uiDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "lornetra_ui_prefs"
)
