/*
 * Shows a chat image full-screen and lets the user close it or save it through the system
 * DownloadManager. The image fills the screen scaled to fit, and a top bar drawn over it holds the
 * close button, the file name and the download button. Download works out a file name, queues a
 * request into the public Downloads folder and reports in a toast; the transfer itself runs in the
 * system service.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** A full-screen image on black, with Close and a Download into the phone's Downloads folder. */
@Composable
fun ChatImageViewer(url: String, name: String?, onClose: () -> Unit) {
    val context = LocalContext.current
    // The Row is declared after the image, so it draws on top of it.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AsyncImage(
            model = url,
            contentDescription = name ?: "Image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onClose,
                modifier = Modifier.size(40.dp).background(Color.White.copy(alpha = 0.15f), CircleShape),
                content = ChatImageViewerIcons.closeIcon
            )
            // A null name shows nothing; a long name is cut to one line with an ellipsis, and
            // weight(1f) pushes the download button to the right edge.
            Text(
                name.orEmpty(),
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp)
            )
            IconButton(
                onClick = { context.downloadImage(url, name) },
                modifier = Modifier.size(40.dp).background(Color.White.copy(alpha = 0.15f), CircleShape),
                content = ChatImageViewerIcons.downloadIcon
            )
        }
    }
}

private fun Context.downloadImage(url: String, name: String?) {
    // A null or blank name falls back to the URL's last path segment with the query removed: a URL
    // ending in /files/photo.jpg?v=2 gives photo.jpg.
    val fileName = name?.takeIf { it.isNotBlank() } ?: url.substringBefore('?').substringAfterLast('/')
    // Any exception while building or queuing the request, including a null download service
    // hitting the !!, ends in the failure toast instead of a crash.
    runCatching {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        getSystemService(DownloadManager::class.java)!!.enqueue(request)
    }.onSuccess {
        // Success only means the request was queued; completion is reported by the system
        // notification set above.
        Toast.makeText(this, "Downloading $fileName", Toast.LENGTH_SHORT).show()
    }.onFailure {
        Toast.makeText(this, "Could not download this image", Toast.LENGTH_SHORT).show()
    }
}
