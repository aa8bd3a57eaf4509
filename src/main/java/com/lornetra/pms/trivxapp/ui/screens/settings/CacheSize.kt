package com.lornetra.pms.trivxapp.ui.screens.settings

import android.content.Context

/**
 * Covers only cacheDir, not externalCacheDir or codeCacheDir, so totals exclude those.
 */
suspend fun cacheSize(context: Context): Long = context.cacheDir.sizeOnDisk()
