package com.lornetra.pms.trivxapp.ui.screens.settings

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Covers only cacheDir, not externalCacheDir or codeCacheDir, so totals exclude those.
 */
suspend fun cacheSize(context: Context): Long = context.cacheDir.sizeOnDisk()

/** The bytes of every file under this folder, counted off the main thread. */
suspend fun File.sizeOnDisk(): Long = withContext(Dispatchers.IO) { walk().filter { it.isFile }.sumOf { it.length() } }
