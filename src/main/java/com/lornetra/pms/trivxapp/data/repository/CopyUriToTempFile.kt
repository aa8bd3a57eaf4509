package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileOutputStream

/**
 * Copies a picked document Uri to a file we can upload (e.g. receipt).
 * Returns null if the stream cannot be opened or copying fails.
 */
fun copyUriToTempFile(context: Context, uri: Uri, suggestedName: String): File? {
    return try {
        // A null stream returns null before any file is created.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // Overwrites any earlier cached file with the same name.
        val dest = File(context.cacheDir, suggestedName)
        input.use { ins ->
            FileOutputStream(dest).use { out -> ins.copyTo(out) }
        }
        dest
    } catch (e: Exception) {
        null
    }
}
