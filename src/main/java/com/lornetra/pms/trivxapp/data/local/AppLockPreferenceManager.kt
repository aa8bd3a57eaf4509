package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore allows only one active store per file name in a process, so do not declare another
 * with this name.
 */
private val Context.appLockDataStore: DataStore<Preferences> by preferencesDataStore(name = "lornetra_app_lock")
