/*
 * Wraps the chat endpoints of ApiService in suspend functions that return ChatResult and catch any
 * Exception, turning it into a connectivity error. Each call counts as a success only when the
 * HTTP status is successful and the body's success flag is true, and send and upload calls also
 * need their payload to be non-null. Otherwise the result carries the server's message or a fixed
 * fallback. An attachment takes two calls in order: uploadAttachment or uploadVoice returns
 * ChatUploadData, which sendAttachment then posts as a message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.ChatMessageItem
import com.lornetra.pms.trivxapp.data.model.ChatUploadData
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class ChatRepository(context: Context) {

    /**
     * Uses the application context so the client does not keep a reference to a short-lived
     * Activity passed in by the caller.
     */
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchMessages(afterId: Int? = null, markAsRead: Boolean = false): ChatResult<ChatMessagesPage> {
        return try {
            // markAsRead is sent as 1 or 0, not as a boolean.
            val response = api.getChatMessages(afterId = afterId, markAsRead = if (markAsRead) 1 else 0)
            val body = response.body()
            // A null body fails this check, so an HTTP 500 whose body() is null yields "Could not
            // load chat." rather than a crash.
            if (response.isSuccessful && body?.success == true) {
                ChatResult.Success(
                    ChatMessagesPage(
                        supportConversationId = body.support_conversation_id,
                        unreadCount = body.unread_count,
                        messages = body.messages ?: emptyList(),
                    )
                )
            } else {
                ChatResult.Error(body?.message ?: "Could not load chat.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun sendText(message: String): ChatResult<ChatMessageItem> {
        return try {
            val response = api.sendChatMessage(message = message)
            val body = response.body()
            // A reply that reports success but has no message_data is still treated as an error.
            if (response.isSuccessful && body?.success == true && body.message_data != null) {
                ChatResult.Success(body.message_data)
            } else {
                ChatResult.Error(body?.message ?: "Failed to send message.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun sendAttachment(upload: ChatUploadData): ChatResult<ChatMessageItem> {
        return try {
            // The text is empty; the attachment is described only by the metadata that the earlier
            // upload call returned.
            val response = api.sendChatMessage(
                message = "",
                attachmentType = upload.category,
                attachmentFilename = upload.original_name,
                attachmentPath = upload.path,
                attachmentSize = upload.size,
                attachmentMimeType = upload.mime_type,
                attachmentDuration = upload.duration,
            )
            val body = response.body()
            if (response.isSuccessful && body?.success == true && body.message_data != null) {
                ChatResult.Success(body.message_data)
            } else {
                ChatResult.Error(body?.message ?: "Failed to send attachment.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun uploadAttachment(file: File, mimeType: String): ChatResult<ChatUploadData> {
        return try {
            // If the mime string cannot be parsed, toMediaTypeOrNull gives null and the file goes
            // up without a content type.
            val requestBody = file.asRequestBody(mimeType.toMediaTypeOrNull())
            // The form field name "attachment" is the part name sent to the server, so changing it
            // changes the request.
            val part = MultipartBody.Part.createFormData("attachment", file.name, requestBody)
            val response = api.uploadChatAttachment(part)
            val body = response.body()
            if (response.isSuccessful && body?.success == true && body.data != null) {
                ChatResult.Success(body.data)
            } else {
                ChatResult.Error(body?.message ?: "Failed to upload file.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun uploadVoice(file: File, durationSeconds: Double): ChatResult<ChatUploadData> {
        return try {
            // The voice file is always labelled audio/mp4, whatever the file holds.
            val requestBody = file.asRequestBody("audio/mp4".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("voice", file.name, requestBody)
            // The duration goes as its own plain-text part, for example 3.5 seconds is sent as
            // "3.5".
            val durationBody = durationSeconds.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            val response = api.uploadChatVoice(part, durationBody)
            val body = response.body()
            if (response.isSuccessful && body?.success == true && body.data != null) {
                ChatResult.Success(body.data)
            } else {
                ChatResult.Error(body?.message ?: "Failed to upload voice message.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }
}
