/*
 * Wraps the support-chat endpoints of ApiService in suspend calls that turn each Retrofit response
 * into a Success or Error result instead of letting exceptions escape. Every method has the same
 * shape: call the endpoint, and accept only an HTTP success whose parsed body exists, reports
 * success and carries any payload the caller needs. Otherwise it uses the server's message or a
 * fixed fallback, and any Exception becomes a connectivity message. Attachments take two steps:
 * uploadAttachment or uploadVoice sends the file as multipart and returns ChatUploadData, which
 * sendAttachment then posts as a message. The only state is the ApiService built once per
 * instance.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.ChatMessageItem
import com.lornetra.pms.trivxapp.data.model.ChatMessagesResponse
import com.lornetra.pms.trivxapp.data.model.ChatSendResponse
import com.lornetra.pms.trivxapp.data.model.ChatUploadData
import com.lornetra.pms.trivxapp.data.model.ChatUploadResponse
import com.lornetra.pms.trivxapp.data.model.SupportConversationStartRequest
import com.lornetra.pms.trivxapp.data.model.SupportConversationStartResponse
import com.lornetra.pms.trivxapp.data.model.SupportConversationsResponse
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class SupportChatRepository(context: Context) {

    /**
     * Built from the application context, so the client keeps no reference to a shorter-lived
     * Context such as an activity.
     */
    private val api: ApiService =
        RetrofitClient.create(context.applicationContext)

    suspend fun fetchConversations(): SupportConversationsResult {
        return try {
            val response = api.getSupportConversations()
            val body = response.body()

            // On a non-2xx status Retrofit leaves body() null, so the server's error text is not
            // read and the fixed fallback is used.
            if (response.isSuccessful && body != null && body.success) {
                // A success with a null conversations list yields an empty list rather than an
                // error.
                SupportConversationsResult.Success(
                    conversations = body.conversations.orEmpty()
                )
            } else {
                SupportConversationsResult.Error(
                    body?.message ?: "Could not load conversations."
                )
            }
        } catch (e: Exception) {
            // Every Exception lands here, including a body that fails to parse, and all get the
            // same connectivity message.
            SupportConversationsResult.Error(
                "Could not reach the server. Check your internet connection."
            )
        }
    }

    suspend fun startConversation(clientId: Int): SupportConversationStartResult {
        return try {
            val response = api.startAdminSupportConversation(
                SupportConversationStartRequest(client_id = clientId)
            )
            val body = response.body()

            // Both the id and the client must be present. For example, success true with a null
            // client becomes an Error. These checks also let the compiler treat both fields as
            // non-null below.
            if (response.isSuccessful && body != null && body.success && body.support_conversation_id != null && body.client != null) {
                SupportConversationStartResult.Success(
                    body.support_conversation_id,
                    body.client
                )
            } else {
                SupportConversationStartResult.Error(
                    body?.message ?: "Could not start conversation."
                )
            }
        } catch (e: Exception) {
            SupportConversationStartResult.Error(
                "Could not reach the server. Check your internet connection."
            )
        }
    }

    /**
     * afterId is passed through unchanged, and markAsRead is sent as the integer flag the endpoint
     * takes.
     */
    suspend fun fetchMessages(
        conversationId: Int,
        afterId: Int? = null,
        markAsRead: Boolean = false
    ): ChatResult<ChatMessagesPage> {
        return try {
            val response = api.getSupportMessages(
                supportConversationId = conversationId,
                afterId = afterId,
                markAsRead = if (markAsRead) 1 else 0
            )
            val body = response.body()

            if (response.isSuccessful && body != null && body.success) {
                // The page is tagged with the requested conversationId, not an id read back from
                // the response.
                ChatResult.Success(
                    ChatMessagesPage(
                        supportConversationId = conversationId,
                        unreadCount = body.unread_count,
                        messages = body.messages.orEmpty()
                    )
                )
            } else {
                ChatResult.Error(body?.message ?: "Could not load chat.")
            }
        } catch (e: Exception) {
            ChatResult.Error(
                "Could not reach the server. Check your internet connection."
            )
        }
    }

    suspend fun sendText(
        conversationId: Int,
        message: String
    ): ChatResult<ChatMessageItem> {
        return try {
            val response = api.sendSupportMessage(
                supportConversationId = conversationId,
                message = message
            )

            val body = response.body()

            // A reply that reports success but omits message_data is still an Error, because the
            // caller needs the created message.
            if (response.isSuccessful && body != null && body.success && body.message_data != null) {
                ChatResult.Success(body.message_data)
            } else {
                ChatResult.Error(body?.message ?: "Failed to send message.")
            }
        } catch (e: Exception) {
            ChatResult.Error(
                "Could not reach the server. Check your internet connection."
            )
        }
    }

    suspend fun sendAttachment(
        conversationId: Int,
        upload: ChatUploadData
    ): ChatResult<ChatMessageItem> {
        return try {
            // The message text is empty and the upload's stored path, name, size, type and
            // duration are copied as attachment fields. The upload therefore has to be done first.
            val response = api.sendSupportMessage(
                supportConversationId = conversationId,
                message = "",
                attachmentType = upload.category,
                attachmentFilename = upload.original_name,
                attachmentPath = upload.path,
                attachmentSize = upload.size,
                attachmentMimeType = upload.mime_type,
                attachmentDuration = upload.duration
            )

            val body = response.body()

            if (response.isSuccessful && body != null && body.success && body.message_data != null) {
                ChatResult.Success(body.message_data)
            } else {
                ChatResult.Error(body?.message ?: "Failed to send attachment.")
            }
        } catch (e: Exception) {
            ChatResult.Error(
                "Could not reach the server. Check your internet connection."
            )
        }
    }

    suspend fun uploadAttachment(
        conversationId: Int,
        file: File,
        mimeType: String
    ): ChatResult<ChatUploadData> {
        return try {
            // If mimeType cannot be parsed, toMediaTypeOrNull gives null and the file part is sent
            // with no content type.
            val body = file.asRequestBody(mimeType.toMediaTypeOrNull())

            // The form field name "attachment" and the local file name are what the server
            // receives for this part.
            val part = MultipartBody.Part.createFormData(
                name = "attachment",
                filename = file.name,
                body = body
            )

            // The conversation id travels as its own text/plain multipart part, not as a query
            // value, because the request is multipart.
            val convoBody = conversationId.toString().toRequestBodyText()

            val response = api.uploadSupportAttachment(
                supportConversationId = convoBody,
                attachment = part
            )

            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null && responseBody.success && responseBody.data != null) {
                ChatResult.Success(responseBody.data)
            } else {
                ChatResult.Error(responseBody?.message ?: "Failed to upload file.")
            }
        } catch (e: Exception) {
            ChatResult.Error(
                "Could not reach the server. Check your internet connection."
            )
        }
    }

    suspend fun uploadVoice(
        conversationId: Int,
        file: File,
        durationSeconds: Double
    ): ChatResult<ChatUploadData> {
        return try {
            // Every voice file is labelled audio/mp4, whatever its actual contents or extension.
            val body = file.asRequestBody("audio/mp4".toMediaTypeOrNull())

            val part = MultipartBody.Part.createFormData(
                name = "voice",
                filename = file.name,
                body = body
            )

            // Duration is sent as Double.toString text. For example, 3.5 becomes "3.5" and 12.0
            // becomes "12.0".
            val response = api.uploadSupportVoice(
                supportConversationId = conversationId.toString().toRequestBodyText(),
                voice = part,
                duration = durationSeconds.toString().toRequestBodyText()
            )

            val responseBody = response.body()
            if (response.isSuccessful && responseBody != null && responseBody.success && responseBody.data != null) {
                ChatResult.Success(responseBody.data)
            } else {
                ChatResult.Error(responseBody?.message ?: "Failed to upload voice message.")
            }
        } catch (e: Exception) {
            ChatResult.Error(
                "Could not reach the server. Check your internet connection."
            )
        }
    }

    /**
     * Wraps a string as a text/plain request body so that plain values can travel alongside file
     * parts in a multipart call.
     */
    private fun String.toRequestBodyText(): RequestBody = this.toRequestBody("text/plain".toMediaTypeOrNull())
}
