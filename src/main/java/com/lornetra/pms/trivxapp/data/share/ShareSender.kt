package com.lornetra.pms.trivxapp.data.share

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.ChatUploadData
import com.lornetra.pms.trivxapp.data.repository.ChatRepository
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.GroupChatRepository
import com.lornetra.pms.trivxapp.data.repository.SupportChatRepository
import com.lornetra.pms.trivxapp.data.repository.TeamChatRepository
import com.lornetra.pms.trivxapp.data.repository.TeamConversationStartResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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

/**
 * Performs the actual send of an incoming share payload to the target
 * the user just picked, driving only the repository layer of the
 * matching chat type.
 *
 * Every `Channel` function returns `String?`: `null` on success, otherwise
 * a human-readable error message.
 */
class ShareSender(context: Context) {

    /**
     * Holding the application context keeps the sender from retaining the caller's context.
     */
    private val appContext = context.applicationContext

    private class Channel(
        val sendText: suspend (String) -> String?,
        val sendFile: suspend (SharedFile) -> String?,
    )

    /**
     * @return `null` when every item was sent successfully, otherwise a
     * human-readable error message describing the failure.
     */
    suspend fun send(target: ShareTarget, payload: SharePayload): String? {
        /**
         * The channel is resolved once, before anything is read, so a failed lookup sends nothing.
         */
        val channel = resolveChannel(target) ?: return "Could not open that conversation."

        /**
         * Files go one at a time in payload order. The first failure returns at once: items
         * already sent stay sent, and the remaining files and the text are skipped.
         */
        for (uri in payload.uris) {
            val sharedFile = withContext(Dispatchers.IO) {
                materialiseSharedUri(appContext, uri)
            } ?: return "Could not read the shared file."
            try {
                val fileError = channel.sendFile(sharedFile)
                if (fileError != null) {
                    return fileError
                }
            } finally {
                // Runs even when sendFile throws or returns an error, so each materialised copy is
                // deleted before the next URI is read or the method exits.
                sharedFile.file.deleteQuietly()
            }
        }

        /**
         * Copying to a local lets the null check smart-cast it to String. Text is sent only after
         * every file has succeeded.
         */
        val text = payload.text
        if (!text.isNullOrBlank()) {
            return channel.sendText(text)
        }
        /**
         * A payload with no URIs and blank or null text also reports success, with nothing sent.
         */
        return null
    }

    private suspend fun resolveChannel(target: ShareTarget): Channel? {
        return when (target.kind) {
            ShareTargetKind.TEAM_USER -> {
                val repo = TeamChatRepository(appContext)
                // A user target needs a conversation started first. The Error case's details are
                // dropped and reported as the generic open failure.
                when (val start = repo.startConversation(target.refId)) {
                    is TeamConversationStartResult.Success ->
                        teamChannel(start.conversationId)
                    is TeamConversationStartResult.Error -> null
                }
            }
            ShareTargetKind.TEAM_CONVERSATION -> teamChannel(target.refId)
            ShareTargetKind.GROUP -> {
                val repo = GroupChatRepository(appContext)
                Channel(
                    sendText = { text -> repo.sendText(target.refId, text).errorOrNull() },
                    sendFile = { shared ->
                        repo.uploadAttachment(target.refId, shared.file, shared.mimeType)
                            .thenSend { upload -> repo.sendAttachment(target.refId, upload).errorOrNull() }
                    },
                )
            }
            ShareTargetKind.SUPPORT_CONVERSATION -> {
                val repo = SupportChatRepository(appContext)
                Channel(
                    sendText = { text -> repo.sendText(target.refId, text).errorOrNull() },
                    sendFile = { shared ->
                        repo.uploadAttachment(target.refId, shared.file, shared.mimeType)
                            .thenSend { upload -> repo.sendAttachment(target.refId, upload).errorOrNull() }
                    },
                )
            }
            ShareTargetKind.CLIENT_SUPPORT -> {
                val repo = ChatRepository(appContext)
                Channel(
                    sendText = { text -> repo.sendText(text).errorOrNull() },
                    sendFile = { shared ->
                        repo.uploadAttachment(shared.file, shared.mimeType)
                            .thenSend { upload -> repo.sendAttachment(upload).errorOrNull() }
                    },
                )
            }
        }
    }

    private fun teamChannel(conversationId: Int): Channel {
        val repo = TeamChatRepository(appContext)
        return Channel(
            sendText = { text -> repo.sendText(conversationId, text).errorOrNull() },
            sendFile = { shared ->
                repo.uploadAttachment(conversationId, shared.file, shared.mimeType)
                    .thenSend { upload -> repo.sendAttachment(conversationId, upload).errorOrNull() }
            },
        )
    }
}
