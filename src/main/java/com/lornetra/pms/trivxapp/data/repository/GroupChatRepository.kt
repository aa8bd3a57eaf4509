/*
 * Wraps the group-chat HTTP API in suspend functions that each return a ChatResult, either Success
 * with the parsed payload or Error with a message. Every call follows the same path: it invokes
 * the Retrofit service, reads the body once, and requires both an HTTP success status and
 * body.success == true (and a non-null payload where one is returned). Otherwise it falls back to
 * the server's message or a fixed text. Every exception thrown during the call becomes one
 * connectivity message. Attachments take two steps: uploadAttachment or uploadVoice returns
 * ChatUploadData, whose fields sendAttachment then puts into a message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.ChatUploadData
import com.lornetra.pms.trivxapp.data.model.GroupListItem
import com.lornetra.pms.trivxapp.data.model.GroupMessageItem
import com.lornetra.pms.trivxapp.data.model.GroupSimpleResponse
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

class GroupChatRepository(context: Context) {

    /**
     * The client is built from the application context, so the repository never holds the possibly
     * shorter-lived context given to the constructor.
     */
    private val api = RetrofitClient.create(context.applicationContext)

    suspend fun fetchGroups(): ChatResult<List<GroupListItem>> {
        return try {
            val response = api.getGroups()
            val body = response.body()
            // Retrofit leaves body() null for non-2xx responses, so an HTTP error always ends with
            // the fixed fallback text, never a server message.
            if (response.isSuccessful && body?.success == true) {
                // A successful reply whose groups field is missing yields Success with an empty
                // list, not an Error.
                ChatResult.Success(body.groups ?: emptyList())
            } else {
                ChatResult.Error(body?.message ?: "Could not load groups.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun fetchMembers(groupId: Int): ChatResult<GroupMembersPage> {
        return try {
            val response = api.getGroupMembers(groupId)
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                // can_manage is passed through as-is, and a missing members list becomes empty,
                // just as groups do in fetchGroups.
                ChatResult.Success(
                    GroupMembersPage(
                        group = body.group,
                        members = body.members ?: emptyList(),
                        canManage = body.can_manage
                    )
                )
            } else {
                ChatResult.Error(body?.message ?: "Could not load group members.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun fetchMessages(
        groupId: Int,
        afterId: Int? = null,
        markAsRead: Boolean = false
    ): ChatResult<List<GroupMessageItem>> {
        return try {
            // The flag is sent as an integer, so markAsRead = true sends 1 and the default false
            // sends 0.
            val mark = if (markAsRead) 1 else 0
            val response = api.getGroupMessages(groupId, afterId, mark)
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                ChatResult.Success(body.messages ?: emptyList())
            } else {
                ChatResult.Error(body?.message ?: "Could not load messages.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun sendText(
        groupId: Int,
        message: String,
        replyToMessageId: Int? = null
    ): ChatResult<GroupMessageItem> {
        return try {
            val response = api.sendGroupMessage(
                groupId = groupId,
                message = message,
                replyToMessageId = replyToMessageId
            )
            val body = response.body()
            // A success reply without message_data counts as a failure here. The caller then gets
            // body.message or the send-failed text, so Success always carries a message.
            if (response.isSuccessful && body?.success == true && body.message_data != null) {
                ChatResult.Success(body.message_data)
            } else {
                ChatResult.Error(body?.message ?: "Failed to send message.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun sendAttachment(
        groupId: Int,
        upload: ChatUploadData,
        replyToMessageId: Int? = null
    ): ChatResult<GroupMessageItem> {
        return try {
            // These arguments are positional, so their order must match the service method's
            // parameter list exactly. The empty string fills the text slot because the upload
            // fields carry the content.
            val response = api.sendGroupMessage(
                groupId,
                "",
                upload.category,
                upload.original_name,
                upload.path,
                upload.size,
                upload.mime_type,
                upload.duration,
                replyToMessageId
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

    suspend fun uploadAttachment(
        groupId: Int,
        file: File,
        mimeType: String
    ): ChatResult<ChatUploadData> {
        return try {
            // toMediaTypeOrNull returns null for a malformed type string, so the part is sent
            // without a content type instead of throwing.
            val body = file.asRequestBody(mimeType.toMediaTypeOrNull())
            // The file goes in the multipart field "attachment", with the local file name as the
            // upload filename.
            val part = MultipartBody.Part.createFormData("attachment", file.name, body)
            // The group id travels as a text/plain part, so 42 is sent as the string "42".
            val groupIdBody = groupId.toString().toRequestBodyText()

            val response = api.uploadGroupAttachment(groupIdBody, part)
            val responseBody = response.body()
            // As with sending, a success flag without data is reported as an upload failure.
            if (response.isSuccessful && responseBody?.success == true && responseBody.data != null) {
                ChatResult.Success(responseBody.data)
            } else {
                ChatResult.Error(responseBody?.message ?: "Failed to upload file.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun uploadVoice(
        groupId: Int,
        file: File,
        durationSeconds: Double
    ): ChatResult<ChatUploadData> {
        return try {
            // The content type is fixed at audio/mp4, whatever the file actually contains.
            val body = file.asRequestBody("audio/mp4".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("voice", file.name, body)
            // Double.toString decides the form value: 3.5 is sent as "3.5", and a whole 4.0 is
            // sent as "4.0", not "4".
            val durationBody = durationSeconds.toString().toRequestBodyText()
            val groupIdBody = groupId.toString().toRequestBodyText()

            // The argument order here (group id, file part, duration) must follow the service
            // method's signature.
            val response = api.uploadGroupVoice(groupIdBody, part, durationBody)
            val responseBody = response.body()
            if (response.isSuccessful && responseBody?.success == true && responseBody.data != null) {
                ChatResult.Success(responseBody.data)
            } else {
                ChatResult.Error(responseBody?.message ?: "Failed to upload voice message.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun toggleReaction(messageId: Int, emoji: String): ChatResult<GroupReactionResult> {
        return try {
            val response = api.toggleGroupReaction(messageId, emoji)
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                ChatResult.Success(
                    GroupReactionResult(
                        action = body.action ?: "added",
                        reactions = body.reactions ?: emptyList()
                    )
                )
            } else {
                ChatResult.Error(body?.message ?: "Failed to react.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun deleteMessage(messageId: Int, forEveryone: Boolean): ChatResult<Unit> {
        return try {
            // The boolean picks one of two scope strings, so forEveryone = false sends "for_me".
            val scope = if (forEveryone) "for_everyone" else "for_me"
            val response = api.deleteGroupMessage(messageId, scope)
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                ChatResult.Success(Unit)
            } else {
                ChatResult.Error(body?.message ?: "Failed to delete message.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    /**
     * The member and group management calls below return no payload, so they share simpleCall's
     * success check and error mapping.
     */
    suspend fun addMember(groupId: Int, userId: Int): ChatResult<Unit> =
        simpleCall { api.addGroupMember(groupId, userId) }

    suspend fun removeMember(groupId: Int, userId: Int): ChatResult<Unit> =
        simpleCall { api.removeGroupMember(groupId, userId) }

    suspend fun makeAdmin(groupId: Int, userId: Int): ChatResult<Unit> =
        simpleCall { api.makeGroupAdmin(groupId, userId) }

    suspend fun leaveGroup(groupId: Int): ChatResult<Unit> =
        simpleCall { api.leaveGroup(groupId) }

    suspend fun updateGroup(groupId: Int, name: String, description: String): ChatResult<Unit> =
        simpleCall { api.updateGroup(groupId, name, description) }

    /**
     * The request is passed as a lambda and called inside the try, so exceptions from building or
     * sending it become the connectivity Error.
     */
    private suspend fun simpleCall(
        block: suspend () -> Response<GroupSimpleResponse>
    ): ChatResult<Unit> {
        return try {
            val response = block()
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                ChatResult.Success(Unit)
            } else {
                // The generic "Request failed." text is used only when the reply carries no
                // message, for example on any non-2xx status.
                ChatResult.Error(body?.message ?: "Request failed.")
            }
        } catch (e: Exception) {
            ChatResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    /**
     * The private extension builds the plain-text form fields that both upload methods send
     * alongside the file part.
     */
    private fun String.toRequestBodyText() = toRequestBody("text/plain".toMediaTypeOrNull())
}
