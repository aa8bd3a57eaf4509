/*
 * Empties the app cache off the main thread, then increments reloadKey so Compose readers
 * recompose, and shows a short toast back on the caller's context.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearCache(context: Context, reloadKey: MutableIntState) {
    withContext(Dispatchers.IO) {
        clearCacheFiles(context)
    }
    reloadKey.intValue += 1
    Toast.makeText(context, "Cache cleared", Toast.LENGTH_SHORT).show()
}
