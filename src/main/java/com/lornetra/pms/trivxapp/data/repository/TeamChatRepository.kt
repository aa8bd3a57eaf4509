/*
 * Wraps the team chat endpoints of the client from RetrofitClient in suspend calls that never
 * throw and instead return a Success or Error result. Every method follows one pattern: it makes
 * the call, reads the body, and reports success only when the HTTP status is successful, the body
 * is present, its success flag is true and any field the result needs is non-null. Otherwise it
 * uses the server's message or a fixed fallback text, and any thrown exception becomes a
 * connection error. Attachments take two steps: uploadAttachment or uploadVoice stores the file
 * and returns ChatUploadData, which sendAttachment then posts as a message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.ChatMessageItem
import com.lornetra.pms.trivxapp.data.model.ChatUploadData
import com.lornetra.pms.trivxapp.data.model.GroupReaction
import com.lornetra.pms.trivxapp.data.model.TeamUserProfile
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class TeamChatRepository(context: Context) {
    /**
     * Passing applicationContext keeps the client from holding on to a shorter-lived context, such
     * as an Activity, that callers may hand in.
     */
    private val api = RetrofitClient.create(context.applicationContext)

    suspend fun fetchConversations(): TeamConversationsResult = try {
        val response = api.getTeamConversations()
        val body = response.body()
        // Retrofit leaves body() null for non-2xx responses, so HTTP failures end up with the
        // fallback text rather than a server message.
        if (response.isSuccessful && body != null && body.success) {
            // A successful reply with a null conversation list is reported as an empty success,
            // not an error.
            TeamConversationsResult.Success(body.conversations ?: emptyList())
        } else {
            TeamConversationsResult.Error(body?.message ?: "Could not load conversations.")
        }
    } catch (_: Exception) {
        // Any exception lands here, including request building or response parsing failures, and
        // all of them get the same connection message.
        TeamConversationsResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun fetchUsers(): TeamUsersResult = try {
        val response = api.getTeamUsers()
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            TeamUsersResult.Success(body.users ?: emptyList())
        } else {
            TeamUsersResult.Error(body?.message ?: "Could not load team members.")
        }
    } catch (_: Exception) {
        TeamUsersResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun startConversation(otherUserId: Int): TeamConversationStartResult = try {
        val response = api.startTeamConversation(otherUserId)
        val body = response.body()
        // Both conversation_id and other_user must be present; a reply flagged success but missing
        // either is reported as an Error.
        if (response.isSuccessful && body != null && body.success
            && body.conversation_id != null && body.other_user != null
        ) {
            TeamConversationStartResult.Success(body.conversation_id, body.other_user)
        } else {
            TeamConversationStartResult.Error(body?.message ?: "Could not start conversation.")
        }
    } catch (_: Exception) {
        TeamConversationStartResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun toggleReaction(messageId: Int, emoji: String): ChatResult<List<GroupReaction>> = try {
        val response = api.toggleTeamReaction(messageId, emoji)
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            // The server returns the message's full reaction list after the toggle, so callers can
            // replace their list rather than patch it; null becomes empty.
            ChatResult.Success(body.reactions ?: emptyList())
        } else {
            ChatResult.Error(body?.message ?: "Could not update reaction.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun deleteMessage(messageId: Int, forEveryone: Boolean): ChatResult<Unit> = try {
        // Maps the flag to the scope text the API expects; true sends "for_everyone" and false
        // sends "for_me".
        val scope = if (forEveryone) "for_everyone" else "for_me"
        val response = api.deleteTeamMessage(messageId, scope)
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            ChatResult.Success(Unit)
        } else {
            ChatResult.Error(body?.message ?: "Could not delete message.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun fetchUserProfile(userId: Int): ChatResult<TeamUserProfile> = try {
        val response = api.getTeamUserProfile(userId)
        val body = response.body()
        // A success reply without a profile is treated as a failure, because the result type has
        // no empty case.
        if (response.isSuccessful && body != null && body.success && body.profile != null) {
            ChatResult.Success(body.profile)
        } else {
            ChatResult.Error(body?.message ?: "Could not load this profile.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun fetchMessages(
        conversationId: Int,
        afterId: Int? = null,
        markAsRead: Boolean = false,
    ): ChatResult<ChatMessagesPage> = try {
        // afterId is forwarded unchanged, null included, and markAsRead travels as a number;
        // fetchMessages(5, 120, true) calls getTeamMessages(5, 120, 1).
        val response = api.getTeamMessages(conversationId, afterId, if (markAsRead) 1 else 0)
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            // conversationId comes from the argument, not the reply; both lists default to empty,
            // and the other fields pass through as received.
            ChatResult.Success(
                ChatMessagesPage(
                    conversationId = conversationId,
                    unreadCount = body.unread_count,
                    messages = body.messages ?: emptyList(),
                    myLastReadId = body.my_last_read_id,
                    otherLastSeenAt = body.other_last_seen_at,
                    recentState = body.recent_state ?: emptyList(),
                ),
            )
        } else {
            ChatResult.Error(body?.message ?: "Could not load chat.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun sendText(conversationId: Int, message: String): ChatResult<ChatMessageItem> = try {
        val response = api.sendTeamMessage(conversationId, message = message)
        val body = response.body()
        // message_data is the stored message the server created, and callers need it to show the
        // sent item, so its absence counts as failure.
        if (response.isSuccessful && body != null && body.success && body.message_data != null) {
            ChatResult.Success(body.message_data)
        } else {
            ChatResult.Error(body?.message ?: "Failed to send message.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun sendAttachment(conversationId: Int, upload: ChatUploadData): ChatResult<ChatMessageItem> = try {
        // Sends an empty text body and copies the upload's fields one for one: category becomes
        // attachmentType, original_name becomes attachmentFilename, and so on.
        val response = api.sendTeamMessage(
            conversationId = conversationId,
            message = "",
            attachmentType = upload.category,
            attachmentFilename = upload.original_name,
            attachmentPath = upload.path,
            attachmentSize = upload.size,
            attachmentMimeType = upload.mime_type,
            attachmentDuration = upload.duration,
        )
        val body = response.body()
        if (response.isSuccessful && body != null && body.success && body.message_data != null) {
            ChatResult.Success(body.message_data)
        } else {
            ChatResult.Error(body?.message ?: "Failed to send attachment.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun uploadAttachment(conversationId: Int, file: File, mimeType: String): ChatResult<ChatUploadData> = try {
        // If mimeType cannot be parsed, toMediaTypeOrNull gives null and the part goes out without
        // a content type. The file is read when the request is written, so a missing file surfaces
        // as the connection error.
        val requestFile = file.asRequestBody(mimeType.toMediaTypeOrNull())
        // The server reads the file from the "attachment" form field, and the local file name is
        // sent as its filename.
        val part = MultipartBody.Part.createFormData("attachment", file.name, requestFile)
        // The conversation id travels as a text/plain multipart field alongside the file.
        val conversationBody = conversationId.toString().toRequestBodyText()
        val response = api.uploadTeamAttachment(conversationBody, part)
        val body = response.body()
        if (response.isSuccessful && body != null && body.success && body.data != null) {
            ChatResult.Success(body.data)
        } else {
            ChatResult.Error(body?.message ?: "Failed to upload file.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun uploadVoice(conversationId: Int, file: File, durationSeconds: Double): ChatResult<ChatUploadData> = try {
        // Voice files are always labelled audio/mp4 whatever their actual contents, and they go in
        // the "voice" field.
        val requestFile = file.asRequestBody("audio/mp4".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("voice", file.name, requestFile)
        // Double.toString keeps the decimal point, so 12.5 is sent as "12.5" and 3.0 as "3.0".
        val durationBody = durationSeconds.toString().toRequestBodyText()
        val conversationBody = conversationId.toString().toRequestBodyText()
        val response = api.uploadTeamVoice(conversationBody, part, durationBody)
        val body = response.body()
        if (response.isSuccessful && body != null && body.success && body.data != null) {
            ChatResult.Success(body.data)
        } else {
            ChatResult.Error(body?.message ?: "Failed to upload voice message.")
        }
    } catch (_: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Builds the plain-text parts used for non-file multipart fields.
     */
    private fun String.toRequestBodyText(): RequestBody =
        toRequestBody("text/plain".toMediaTypeOrNull())
}
