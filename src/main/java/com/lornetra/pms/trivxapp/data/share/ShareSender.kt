package com.lornetra.pms.trivxapp.data.share

import com.lornetra.pms.trivxapp.data.model.ChatUploadData
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import java.io.File

/** The [ChatResult.Error] message, or null when [this] isn't an error. Lets callers chain errors with `?:`. */
internal fun ChatResult<*>.errorOrNull(): String? = (this as? ChatResult.Error)?.message

/**
 * Chains dependent sends after a successful [ChatResult]: returns the error message if [this] is
 * already an [ChatResult.Error], otherwise runs [send] with the result's data.
 */
internal suspend fun ChatResult<ChatUploadData>.thenSend(
    send: suspend (ChatUploadData) -> String?,
): String? = when (this) {
    is ChatResult.Error -> message
    is ChatResult.Success -> send(data)
}

/** Best-effort deletion of a staged temp file and its (now empty) parent dir. Never throws. */
internal fun File.deleteQuietly() {
    runCatching {
        delete()
        // File.delete fails on a non-empty directory, so the stamp directory is removed only once
        // its file is gone.
        parentFile?.delete()
    }
}
