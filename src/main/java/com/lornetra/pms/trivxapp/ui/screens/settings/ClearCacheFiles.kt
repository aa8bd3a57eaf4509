/*
 * Recursively deletes each entry in the cache folder but keeps the folder itself; a null listing
 * does nothing.
 */
package com.lornetra.pms.trivxapp.ui.screens.settings

import android.content.Context

import kotlin.io.deleteRecursively

suspend fun clearCacheFiles(context: Context) {
    context.cacheDir.listFiles()?.forEach { child ->
        child.deleteRecursively()
    }
}
