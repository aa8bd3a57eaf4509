/*
 * Turns an inbound share intent into a SharePayload of optional text plus stream URIs, and copies
 * each shared URI into a file under the app's cache. The intent reader returns null both for
 * non-share actions and for shares with nothing usable. The copy step derives a MIME type and a
 * sanitised file name before streaming the bytes; any failure yields null rather than throwing.
 */
package com.lornetra.pms.trivxapp.data.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/** Normalised shape of an inbound share. */
data class SharePayload(
    val text: String?,
    val uris: List<Uri>,
) {
    /**
     * Blank text counts as no text, so whitespace-only text with no URIs is empty.
     */
    val isEmpty: Boolean get() = text.isNullOrBlank() && uris.isEmpty()
}

/**
 * Reads `ACTION_SEND` / `ACTION_SEND_MULTIPLE` extras. Returns null for any other
 * action (e.g. the app's normal LAUNCHER intent) so callers can ignore it cheaply.
 */
internal fun Intent.toSharePayload(): SharePayload? {
    return when (action) {
        // takeUnless turns an empty share into null, the same result as a non-share action.
        Intent.ACTION_SEND -> SharePayload(
            text = getStringExtra(Intent.EXTRA_TEXT)?.takeIf { it.isNotBlank() },
            uris = listOfNotNull(parcelableExtraUri(this, Intent.EXTRA_STREAM)),
        ).takeUnless { it.isEmpty }

        Intent.ACTION_SEND_MULTIPLE -> SharePayload(
            text = getStringExtra(Intent.EXTRA_TEXT)?.takeIf { it.isNotBlank() },
            uris = parcelableExtraUriList(this, Intent.EXTRA_STREAM),
        ).takeUnless { it.isEmpty }

        else -> null
    }
}

@Suppress("DEPRECATION")
private fun parcelableExtraUri(intent: Intent, key: String): Uri? =
    intent.getParcelableExtra(key)

@Suppress("DEPRECATION")
private fun parcelableExtraUriList(intent: Intent, key: String): List<Uri> =
    intent.getParcelableArrayListExtra<Uri>(key).orEmpty().filterNotNull()

/** Copies a shared content [uri] into `cacheDir/shared_in/<stamp>/` so the app owns a real file. */
internal fun materialiseSharedUri(context: Context, uri: Uri): SharedFile? = runCatching {
    val resolver = context.contentResolver
    val mimeType = resolver.getType(uri) ?: DEFAULT_MIME_TYPE
    // Separators and reserved characters become underscores; for example "a/b:c.txt" becomes
    // "a_b_c.txt".
    val name = (context.queryDisplayName(uri) ?: defaultName(mimeType))
        .replace(UNSAFE_FILENAME_CHARS, "_")

    // A fresh nanoTime subfolder per call keeps two shares with the same display name from
    // overwriting each other.
    val dir = File(context.cacheDir, "shared_in/${System.nanoTime()}").apply { mkdirs() }
    val file = File(dir, name)

    // A null stream makes the whole function return null.
    resolver.openInputStream(uri)?.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    } ?: return null

    SharedFile(file = file, displayName = name, mimeType = mimeType)
}.getOrNull()

/**
 * Any query failure, empty cursor or blank name yields null, so the caller falls back to
 * defaultName.
 */
private fun Context.queryDisplayName(uri: Uri): String? = runCatching {
    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0)?.takeIf { it.isNotBlank() } else null
        }
}.getOrNull()

private fun defaultName(mimeType: String): String {
    // For example, "image/png" gives "shared_file.png", and an unmapped type gives
    // "shared_file.bin".
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: DEFAULT_EXTENSION
    return "$SHARED_FILE_PREFIX.$extension"
}

private val UNSAFE_FILENAME_CHARS = Regex("""[\\/:*?"<>|]""")
private const val DEFAULT_MIME_TYPE = "application/octet-stream"
private const val DEFAULT_EXTENSION = "bin"
private const val SHARED_FILE_PREFIX = "shared_file"
