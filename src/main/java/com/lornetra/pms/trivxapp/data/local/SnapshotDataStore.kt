package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The single app-wide DataStore backing the snapshot cache. */
internal val Context.snapshotDataStore: DataStore<Preferences> by
    preferencesDataStore(name = "lornetra_cache")
