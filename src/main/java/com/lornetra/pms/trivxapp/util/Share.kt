/*
 * Sends text, or a downloaded file, to other apps through the system share chooser.
 * shareAttachmentOut downloads on the IO dispatcher into cacheDir/shared and turns the file into a
 * content URI through FileProvider. It then launches ACTION_SEND with read permission granted on
 * that URI. The authority string must match a provider the app declares, or getUriForFile throws.
 */
package com.lornetra.pms.trivxapp.util

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL

fun shareTextOut(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the chooser.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Downloads [url] into the cache and shares it, with [text], through the app's FileProvider. */
suspend fun shareAttachmentOut(context: Context, url: String, filename: String?, mimeType: String?, text: String?) {
    val name = filename?.takeIf { it.isNotBlank() }?.substringAfterLast('/')
        ?: url.substringBefore('?').substringAfterLast('/').ifBlank { "attachment" }
    // A file of the same name is overwritten. A failed download throws out of this function before
    // any intent is built.
    val file = withContext(Dispatchers.IO) {
        File(context.cacheDir, "shared").apply { mkdirs() }.resolve(name).also { out ->
            URL(url).openStream().use { input -> out.outputStream().use { input.copyTo(it) } }
        }
    }
    val uri = FileProvider.getUriForFile(context, "com.lornetra.pms.trivxapp.fileprovider", file)
    val type = mimeType ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
    val send = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    if (text != null) send.putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
