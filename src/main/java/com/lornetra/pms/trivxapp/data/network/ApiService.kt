/*
 * Declares every HTTP endpoint the app calls as a Retrofit interface. Retrofit builds the
 * implementation at runtime, and each suspend method becomes one request on a relative path. Paths
 * fall into client, employee and admin groups, plus two system-update paths at the api root.
 * Requests go out in one of three shapes: @Body objects serialized by the configured converter,
 * form-encoded @Field pairs, or multipart parts for files. Each method returns Response<T>, so an
 * HTTP error status does not throw; callers check isSuccessful and read body() or errorBody(),
 * while network failures surface as exceptions from the suspend call.
 */
package com.lornetra.pms.trivxapp.data.network

import com.lornetra.pms.trivxapp.data.model.AdminClientCreateRequest
import com.lornetra.pms.trivxapp.data.model.AdminClientDetailResponse
import com.lornetra.pms.trivxapp.data.model.AdminClientsResponse
import com.lornetra.pms.trivxapp.data.model.AdminDashboardResponse
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeCreateRequest
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeDetailResponse
import com.lornetra.pms.trivxapp.data.model.AdminEmployeesResponse
import com.lornetra.pms.trivxapp.data.model.AdminInvoicesResponse
import com.lornetra.pms.trivxapp.data.model.AdminLeaveActionRequest
import com.lornetra.pms.trivxapp.data.model.AdminLeavesResponse
import com.lornetra.pms.trivxapp.data.model.AdminPerformanceResponse
import com.lornetra.pms.trivxapp.data.model.AdminProjectDetailResponse
import com.lornetra.pms.trivxapp.data.model.AdminProjectsResponse
import com.lornetra.pms.trivxapp.data.model.AdminTasksResponse
import com.lornetra.pms.trivxapp.data.model.AdminTransactionsResponse
import com.lornetra.pms.trivxapp.data.model.AdminUpdateCreateRequest
import com.lornetra.pms.trivxapp.data.model.AdminUpdatesResponse
import com.lornetra.pms.trivxapp.data.model.AdminWalletActionRequest
import com.lornetra.pms.trivxapp.data.model.AdminWalletRequestsResponse
import com.lornetra.pms.trivxapp.data.model.ApiMessageResponse
import com.lornetra.pms.trivxapp.data.model.ChatMessagesResponse
import com.lornetra.pms.trivxapp.data.model.ChatReactionToggleResponse
import com.lornetra.pms.trivxapp.data.model.ChatSendResponse
import com.lornetra.pms.trivxapp.data.model.ChatUploadResponse
import com.lornetra.pms.trivxapp.data.model.DashboardResponse
import com.lornetra.pms.trivxapp.data.model.EmployeeDashboardResponse
import com.lornetra.pms.trivxapp.data.model.EmployeePerformanceResponse
import com.lornetra.pms.trivxapp.data.model.EmployeeRolesResponse
import com.lornetra.pms.trivxapp.data.model.EmployeeSalaryResponse
import com.lornetra.pms.trivxapp.data.model.EmployeeTasksResponse
import com.lornetra.pms.trivxapp.data.model.GroupListResponse
import com.lornetra.pms.trivxapp.data.model.GroupMembersResponse
import com.lornetra.pms.trivxapp.data.model.GroupMessagesResponse
import com.lornetra.pms.trivxapp.data.model.GroupReactionToggleResponse
import com.lornetra.pms.trivxapp.data.model.GroupSendResponse
import com.lornetra.pms.trivxapp.data.model.GroupSimpleResponse
import com.lornetra.pms.trivxapp.data.model.ImpersonateRequest
import com.lornetra.pms.trivxapp.data.model.InvoicePayWalletRequest
import com.lornetra.pms.trivxapp.data.model.InvoicesListResponse
import com.lornetra.pms.trivxapp.data.model.LeaveDeleteBody
import com.lornetra.pms.trivxapp.data.model.LeaveRequestBody
import com.lornetra.pms.trivxapp.data.model.LeaveUpdateBody
import com.lornetra.pms.trivxapp.data.model.LeavesListResponse
import com.lornetra.pms.trivxapp.data.model.LoginRequest
import com.lornetra.pms.trivxapp.data.model.LoginResponse
import com.lornetra.pms.trivxapp.data.model.ManagedProjectsResponse
import com.lornetra.pms.trivxapp.data.model.MeResponse
import com.lornetra.pms.trivxapp.data.model.MyProductsResponse
import com.lornetra.pms.trivxapp.data.model.NotificationsListResponse
import com.lornetra.pms.trivxapp.data.model.NotificationsMarkReadRequest
import com.lornetra.pms.trivxapp.data.model.OrdersListResponse
import com.lornetra.pms.trivxapp.data.model.PaymentAccountDeleteRequest
import com.lornetra.pms.trivxapp.data.model.PaymentAccountSaveRequest
import com.lornetra.pms.trivxapp.data.model.PaymentAccountsListResponse
import com.lornetra.pms.trivxapp.data.model.ProfileUpdateRequest
import com.lornetra.pms.trivxapp.data.model.ProfileUpdateResponse
import com.lornetra.pms.trivxapp.data.model.ProjectDetailResponse
import com.lornetra.pms.trivxapp.data.model.ProjectsListResponse
import com.lornetra.pms.trivxapp.data.model.ProposalDetailResponse
import com.lornetra.pms.trivxapp.data.model.ProposalRespondRequest
import com.lornetra.pms.trivxapp.data.model.ProposalRespondResponse
import com.lornetra.pms.trivxapp.data.model.ProposalsListResponse
import com.lornetra.pms.trivxapp.data.model.SupportConversationStartRequest
import com.lornetra.pms.trivxapp.data.model.SupportConversationStartResponse
import com.lornetra.pms.trivxapp.data.model.SupportConversationsResponse
import com.lornetra.pms.trivxapp.data.model.SystemUpdateDismissRequest
import com.lornetra.pms.trivxapp.data.model.SystemUpdateResponse
import com.lornetra.pms.trivxapp.data.model.TaskCreateRequest
import com.lornetra.pms.trivxapp.data.model.TaskMilestonesResponse
import com.lornetra.pms.trivxapp.data.model.TeamConversationStartResponse
import com.lornetra.pms.trivxapp.data.model.TeamConversationsResponse
import com.lornetra.pms.trivxapp.data.model.TeamUserProfileResponse
import com.lornetra.pms.trivxapp.data.model.TeamUsersResponse
import com.lornetra.pms.trivxapp.data.model.UpdateDetailResponse
import com.lornetra.pms.trivxapp.data.model.UpdateMarkReadRequest
import com.lornetra.pms.trivxapp.data.model.UpdatesListResponse
import com.lornetra.pms.trivxapp.data.model.WalletDetailResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The paths have no leading slash, so Retrofit appends them to the base URL's path. The base URL
 * must end in "/", or Retrofit rejects it when it is built. The interface holds no state of its
 * own.
 */
interface ApiService {

    // ── Auth ───────────────────────────────────────────────────────────────
    @POST("api/auth/login.php")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    /**
     * Takes no parameters, so Retrofit sends a POST with an empty body; nothing but the path
     * separates it from logoutEverywhere.
     */
    @POST("api/auth/logout.php")
    suspend fun logout(): Response<ApiMessageResponse>

    /**
     * Has the same request shape as logout and differs only by endpoint path.
     */
    @POST("api/auth/logout_all.php")
    suspend fun logoutEverywhere(): Response<ApiMessageResponse>

    /**
     * A parameterless GET whose reply is parsed into MeResponse.
     */
    @GET("api/client/me.php")
    suspend fun me(): Response<MeResponse>

    /**
     * The reply model here is ProfileUpdateResponse, not the shared ApiMessageResponse used by
     * most write calls.
     */
    @POST("api/client/profile_update.php")
    suspend fun updateProfile(@Body body: ProfileUpdateRequest): Response<ProfileUpdateResponse>

    // ── Dashboard ──────────────────────────────────────────────────────────
    @GET("api/client/dashboard.php")
    suspend fun getDashboard(): Response<DashboardResponse>

    /**
     * Employee counterpart of getDashboard: the same parameterless GET, but a different path and
     * reply model.
     */
    @GET("api/employee/dashboard.php")
    suspend fun getEmployeeDashboard(): Response<EmployeeDashboardResponse>

    // ── Employee APIs ───────────────────────────────────────────────────────
    @GET("api/employee/leaves.php")
    suspend fun getEmployeeLeaves(): Response<LeavesListResponse>

    /**
     * Shares leaves.php with getEmployeeLeaves; only the HTTP verb tells listing apart from
     * submitting, so the POST annotation must stay.
     */
    @POST("api/employee/leaves.php")
    suspend fun submitLeaveRequest(@Body body: LeaveRequestBody): Response<ApiMessageResponse>

    /**
     * The body object is serialized by the converter; the reply is the generic message model.
     */
    @POST("api/employee/leave_delete.php")
    suspend fun deleteLeaveRequest(@Body body: LeaveDeleteBody): Response<ApiMessageResponse>

    /**
     * Sends the whole LeaveUpdateBody as the request body, to a path separate from the one used
     * for submission.
     */
    @POST("api/employee/leave_update.php")
    suspend fun updateLeaveRequest(@Body body: LeaveUpdateBody): Response<ApiMessageResponse>

    /**
     * Sits among the employee calls but requests a path in the admin group.
     */
    @GET("api/admin/employee_roles.php")
    suspend fun getEmployeeRoles(): Response<EmployeeRolesResponse>

    @GET("api/employee/performance.php")
    suspend fun getEmployeePerformance(@Query("period") period: String? = null): Response<EmployeePerformanceResponse>

    /**
     * Parameterless GET returning the employee task list model.
     */
    @GET("api/employee/tasks.php")
    suspend fun getEmployeeTasks(): Response<EmployeeTasksResponse>

    /**
     * Parameterless GET under the employee path, parsed into ManagedProjectsResponse.
     */
    @GET("api/employee/my_managed_projects.php")
    suspend fun getMyManagedProjects(): Response<ManagedProjectsResponse>

    /**
     * The project id is required; for example, 7 produces project_milestones.php?project_id=7.
     */
    @GET("api/employee/project_milestones.php")
    suspend fun getEmployeeProjectMilestones(@Query("project_id") projectId: Int): Response<TaskMilestonesResponse>

    // ── Wallet ─────────────────────────────────────────────────────────────
    @GET("api/client/wallet.php")
    suspend fun getWallet(): Response<WalletDetailResponse>

    /**
     * Form-encoded: each field is sent as text via toString. So 250.5 goes out as 250.5, 100 as
     * 100.0, and values of ten million or more in exponent form such as 1.0E7. The note is
     * non-null, so it is always sent, possibly as an empty value.
     */
    @FormUrlEncoded
    @POST("api/client/wallet_withdraw.php")
    suspend fun submitWithdrawal(
        @Field("payment_account_id") paymentAccountId: Int,
        @Field("amount") amount: Double,
        @Field("note") note: String
    ): Response<ApiMessageResponse>

    /**
     * Multipart with all five parts required. The four named parts are RequestBody values the
     * caller builds, with their own media types. The receipt part is unnamed here, so its form
     * name and filename come from how the MultipartBody.Part was created.
     */
    @Multipart
    @POST("api/client/wallet_deposit.php")
    suspend fun submitDeposit(
        @Part("amount") amount: RequestBody,
        @Part("account_id") accountId: RequestBody,
        @Part("reference") reference: RequestBody,
        @Part("note") note: RequestBody,
        @Part receipt: MultipartBody.Part
    ): Response<ApiMessageResponse>

    /**
     * Reuses WalletDetailResponse, so client and employee wallets parse through the same model.
     */
    @GET("api/employee/wallet.php")
    suspend fun getEmployeeWallet(): Response<WalletDetailResponse>

    /**
     * Has the same part names, types and order as submitDeposit; only the path differs.
     */
    @Multipart
    @POST("api/employee/wallet_deposit.php")
    suspend fun submitEmployeeDeposit(
        @Part("amount") amount: RequestBody,
        @Part("account_id") accountId: RequestBody,
        @Part("reference") reference: RequestBody,
        @Part("note") note: RequestBody,
        @Part receipt: MultipartBody.Part
    ): Response<ApiMessageResponse>

    /**
     * Has the same form fields and Double formatting as submitWithdrawal, on the employee path.
     */
    @FormUrlEncoded
    @POST("api/employee/wallet_withdraw.php")
    suspend fun submitEmployeeWithdrawal(
        @Field("payment_account_id") paymentAccountId: Int,
        @Field("amount") amount: Double,
        @Field("note") note: String
    ): Response<ApiMessageResponse>

    /**
     * Parameterless GET parsed into EmployeeSalaryResponse.
     */
    @GET("api/employee/salary.php")
    suspend fun getEmployeeSalary(): Response<EmployeeSalaryResponse>

    // ── Projects ───────────────────────────────────────────────────────────
    @GET("api/client/projects.php")
    suspend fun getProjects(): Response<ProjectsListResponse>

    /**
     * The id goes in the query string; for example, 12 yields project_detail.php?id=12.
     */
    @GET("api/client/project_detail.php")
    suspend fun getProjectDetail(@Query("id") id: Int): Response<ProjectDetailResponse>

    /**
     * Parameterless GET returning the order list model.
     */
    @GET("api/client/orders.php")
    suspend fun getOrders(): Response<OrdersListResponse>

    /**
     * Parameterless GET returning MyProductsResponse.
     */
    @GET("api/client/my_products.php")
    suspend fun getMyProducts(): Response<MyProductsResponse>

    /**
     * The order id and month count are RequestBody parts rather than Int, so the caller must turn
     * numbers into text bodies (for example "12"). The receipt part cannot be null.
     */
    @Multipart
    @POST("api/client/my_products_renew.php")
    suspend fun renewMyProduct(
        @Part("order_id") orderId: RequestBody,
        @Part("duration_months") durationMonths: RequestBody,
        @Part("reference") reference: RequestBody,
        @Part("note") note: RequestBody,
        @Part receipt: MultipartBody.Part
    ): Response<ApiMessageResponse>

    // ── Updates ────────────────────────────────────────────────────────────
    @GET("api/client/updates.php")
    suspend fun getUpdates(): Response<UpdatesListResponse>

    /**
     * Single required id query, as in the other detail lookups.
     */
    @GET("api/client/update_detail.php")
    suspend fun getUpdateDetail(@Query("id") id: Int): Response<UpdateDetailResponse>

    /**
     * Marking as read is a POST carrying a body object, not a query flag.
     */
    @POST("api/client/update_mark_read.php")
    suspend fun markUpdateRead(@Body body: UpdateMarkReadRequest): Response<ApiMessageResponse>

    /**
     * Parameterless GET parsed into NotificationsListResponse.
     */
    @GET("api/client/notifications.php")
    suspend fun getNotifications(): Response<NotificationsListResponse>

    /**
     * The batch of notifications to mark is described entirely by the request body.
     */
    @POST("api/client/notifications_mark_read.php")
    suspend fun markNotificationsRead(@Body body: NotificationsMarkReadRequest): Response<ApiMessageResponse>

    // ── Invoices ───────────────────────────────────────────────────────────
    @GET("api/client/invoices.php")
    suspend fun getInvoices(): Response<InvoicesListResponse>

    /**
     * The proof file is nullable; Retrofit skips a null part, so the request can carry only the
     * three text parts. The reference field here is named transaction_reference, not reference as
     * in the deposit and renew calls.
     */
    @Multipart
    @POST("api/client/invoice_pay.php")
    suspend fun payInvoice(
        @Part("invoice_id")             invoiceId:   RequestBody,
        @Part("account_id")             accountId:   RequestBody,
        @Part("transaction_reference")  reference:   RequestBody,
        @Part                           proofFile:   MultipartBody.Part?
    ): Response<ApiMessageResponse>

    /**
     * Paying from the wallet sends a serialized body with no file, unlike the multipart
     * payInvoice.
     */
    @POST("api/client/invoice_pay_wallet.php")
    suspend fun payInvoiceFromWallet(@Body body: InvoicePayWalletRequest): Response<ApiMessageResponse>

    /**
     * Parameterless GET parsed into PaymentAccountsListResponse.
     */
    @GET("api/client/payment_accounts_list.php")
    suspend fun getPaymentAccounts(): Response<PaymentAccountsListResponse>

    /**
     * Uses a single save endpoint; the request body alone carries whatever distinguishes one save
     * from another.
     */
    @POST("api/client/payment_accounts_save.php")
    suspend fun savePaymentAccount(@Body body: PaymentAccountSaveRequest): Response<ApiMessageResponse>

    /**
     * The account to remove is identified inside the body object.
     */
    @POST("api/client/payment_accounts_delete.php")
    suspend fun deletePaymentAccount(@Body body: PaymentAccountDeleteRequest): Response<ApiMessageResponse>

    /**
     * Parameterless GET returning the proposals list model.
     */
    @GET("api/client/proposals.php")
    suspend fun getProposals(): Response<ProposalsListResponse>

    /**
     * The id query selects one proposal.
     */
    @GET("api/client/proposal_detail.php")
    suspend fun getProposalDetail(@Query("id") id: Int): Response<ProposalDetailResponse>

    /**
     * Has its own reply model, ProposalRespondResponse, rather than the generic message response.
     */
    @POST("api/client/proposal_respond.php")
    suspend fun respondToProposal(@Body body: ProposalRespondRequest): Response<ProposalRespondResponse>

    /**
     * Both queries are optional and each is dropped when null. With afterId 42 and markAsRead 1
     * the URL ends ?after_id=42&mark_as_read=1; with neither it is a plain GET. markAsRead is an
     * Int, so callers pass a number, not a Boolean.
     */
    @GET("api/client/chat_messages.php")
    suspend fun getChatMessages(
        @Query("after_id") afterId: Int? = null,
        @Query("mark_as_read") markAsRead: Int? = null
    ): Response<ChatMessagesResponse>

    /**
     * The conversation id is required, and the same ChatMessagesResponse model as client chat is
     * reused, so both parse identically.
     */
    @GET("api/employee/chat_messages.php")
    suspend fun getSupportMessages(
        @Query("support_conversation_id") supportConversationId: Int,
        @Query("after_id") afterId: Int? = null,
        @Query("mark_as_read") markAsRead: Int? = null
    ): Response<ChatMessagesResponse>

    /**
     * Also returns ChatMessagesResponse, so client, support and team message lists share one
     * model. Group messages have a separate one.
     */
    @GET("api/employee/team_messages.php")
    suspend fun getTeamMessages(
        @Query("conversation_id") conversationId: Int,
        @Query("after_id") afterId: Int? = null,
        @Query("mark_as_read") markAsRead: Int? = null
    ): Response<ChatMessagesResponse>

    /**
     * Carries no file bytes. The attachment fields only describe a file by path, name, size, type
     * and duration; bytes travel only through the multipart upload methods. Each null attachment
     * field is omitted. Message is the one required field, which also satisfies Retrofit's rule
     * that a form-encoded call carries a field. Size is an Int.
     */
    @FormUrlEncoded
    @POST("api/client/chat_send.php")
    suspend fun sendChatMessage(
        @Field("message") message: String,
        @Field("attachment_type") attachmentType: String? = null,
        @Field("attachment_filename") attachmentFilename: String? = null,
        @Field("attachment_path") attachmentPath: String? = null,
        @Field("attachment_size") attachmentSize: Int? = null,
        @Field("attachment_mime_type") attachmentMimeType: String? = null,
        @Field("attachment_duration") attachmentDuration: Double? = null
    ): Response<ChatSendResponse>

    /**
     * Has the same optional attachment fields as sendChatMessage, preceded by the required support
     * conversation id.
     */
    @FormUrlEncoded
    @POST("api/employee/chat_send.php")
    suspend fun sendSupportMessage(
        @Field("support_conversation_id") supportConversationId: Int,
        @Field("message") message: String,
        @Field("attachment_type") attachmentType: String? = null,
        @Field("attachment_filename") attachmentFilename: String? = null,
        @Field("attachment_path") attachmentPath: String? = null,
        @Field("attachment_size") attachmentSize: Int? = null,
        @Field("attachment_mime_type") attachmentMimeType: String? = null,
        @Field("attachment_duration") attachmentDuration: Double? = null
    ): Response<ChatSendResponse>

    /**
     * Same field layout as sendSupportMessage, keyed by conversation_id on the team path.
     */
    @FormUrlEncoded
    @POST("api/employee/team_send.php")
    suspend fun sendTeamMessage(
        @Field("conversation_id") conversationId: Int,
        @Field("message") message: String,
        @Field("attachment_type") attachmentType: String? = null,
        @Field("attachment_filename") attachmentFilename: String? = null,
        @Field("attachment_path") attachmentPath: String? = null,
        @Field("attachment_size") attachmentSize: Int? = null,
        @Field("attachment_mime_type") attachmentMimeType: String? = null,
        @Field("attachment_duration") attachmentDuration: Double? = null
    ): Response<ChatSendResponse>

    /**
     * The emoji is sent as form text next to the message id; the reply model is
     * ChatReactionToggleResponse, not the group variant.
     */
    @FormUrlEncoded
    @POST("api/employee/team_toggle_reaction.php")
    suspend fun toggleTeamReaction(
        @Field("message_id") messageId: Int,
        @Field("emoji") emoji: String
    ): Response<ChatReactionToggleResponse>

    /**
     * The delete type is a free string passed straight through. The reply reuses
     * GroupSimpleResponse, the same model as the group operations.
     */
    @FormUrlEncoded
    @POST("api/employee/team_delete_message.php")
    suspend fun deleteTeamMessage(
        @Field("message_id") messageId: Int,
        @Field("delete_type") deleteType: String
    ): Response<GroupSimpleResponse>

    /**
     * Parameterless GET parsed into TeamConversationsResponse.
     */
    @GET("api/employee/team_conversations.php")
    suspend fun getTeamConversations(): Response<TeamConversationsResponse>

    /**
     * Parameterless GET returning TeamUsersResponse.
     */
    @GET("api/employee/team_users.php")
    suspend fun getTeamUsers(): Response<TeamUsersResponse>

    /**
     * The user id is required and sent as ?user_id=<id>.
     */
    @GET("api/employee/user_profile.php")
    suspend fun getTeamUserProfile(@Query("user_id") userId: Int): Response<TeamUserProfileResponse>

    /**
     * Parameterless GET on the employee path, parsed into SupportConversationsResponse.
     */
    @GET("api/employee/chat_conversations.php")
    suspend fun getSupportConversations(): Response<SupportConversationsResponse>

    /**
     * Lives at the api root, outside the client, employee and admin groups, so one call serves
     * every role.
     */
    @GET("api/system_update.php")
    suspend fun getSystemUpdate(): Response<SystemUpdateResponse>

    /**
     * Dismissal is a POST whose details are all inside the body object.
     */
    @POST("api/system_update_dismiss.php")
    suspend fun dismissSystemUpdate(@Body body: SystemUpdateDismissRequest): Response<ApiMessageResponse>

    /**
     * Sends a single unnamed file part with no conversation id, unlike the support, team and group
     * upload calls.
     */
    @Multipart
    @POST("api/client/chat_upload_attachment.php")
    suspend fun uploadChatAttachment(
        @Part attachment: MultipartBody.Part
    ): Response<ChatUploadResponse>

    /**
     * The conversation id travels as a text part, for example "15", written before the file part
     * because Retrofit emits parts in parameter order.
     */
    @Multipart
    @POST("api/employee/chat_upload_attachment.php")
    suspend fun uploadSupportAttachment(
        @Part("support_conversation_id") supportConversationId: RequestBody,
        @Part attachment: MultipartBody.Part
    ): Response<ChatUploadResponse>

    /**
     * Same two-part layout as uploadSupportAttachment, keyed by conversation_id.
     */
    @Multipart
    @POST("api/employee/team_upload_attachment.php")
    suspend fun uploadTeamAttachment(
        @Part("conversation_id") conversationId: RequestBody,
        @Part attachment: MultipartBody.Part
    ): Response<ChatUploadResponse>

    /**
     * Duration is a text part the caller builds, written after the voice file; here the file comes
     * first, unlike the id-prefixed voice calls.
     */
    @Multipart
    @POST("api/client/chat_upload_voice.php")
    suspend fun uploadChatVoice(
        @Part voice: MultipartBody.Part,
        @Part("duration") duration: RequestBody
    ): Response<ChatUploadResponse>

    /**
     * Three parts in order: conversation id, voice file, then duration.
     */
    @Multipart
    @POST("api/employee/chat_upload_voice.php")
    suspend fun uploadSupportVoice(
        @Part("support_conversation_id") supportConversationId: RequestBody,
        @Part voice: MultipartBody.Part,
        @Part("duration") duration: RequestBody
    ): Response<ChatUploadResponse>

    /**
     * Same order as uploadSupportVoice, with conversation_id as the first part.
     */
    @Multipart
    @POST("api/employee/team_upload_voice.php")
    suspend fun uploadTeamVoice(
        @Part("conversation_id") conversationId: RequestBody,
        @Part voice: MultipartBody.Part,
        @Part("duration") duration: RequestBody
    ): Response<ChatUploadResponse>

    // ── TeamChat APIs ──────────────────────────────────────────────────────
    @GET("api/employee/group_list.php")
    suspend fun getGroups(): Response<GroupListResponse>

    /**
     * The group id is required in the query.
     */
    @GET("api/employee/group_members.php")
    suspend fun getGroupMembers(@Query("group_id") groupId: Int): Response<GroupMembersResponse>

    /**
     * Takes the same optional after_id and mark_as_read handling as the other message lists, but
     * parses into GroupMessagesResponse.
     */
    @GET("api/employee/group_messages.php")
    suspend fun getGroupMessages(
        @Query("group_id") groupId: Int,
        @Query("after_id") afterId: Int? = null,
        @Query("mark_as_read") markAsRead: Int? = null
    ): Response<GroupMessagesResponse>

    /**
     * The only send call with reply_to_message_id; like the attachment fields, it is omitted when
     * null.
     */
    @FormUrlEncoded
    @POST("api/employee/group_send.php")
    suspend fun sendGroupMessage(
        @Field("group_id") groupId: Int,
        @Field("message") message: String,
        @Field("attachment_type") attachmentType: String? = null,
        @Field("attachment_filename") attachmentFilename: String? = null,
        @Field("attachment_path") attachmentPath: String? = null,
        @Field("attachment_size") attachmentSize: Int? = null,
        @Field("attachment_mime_type") attachmentMimeType: String? = null,
        @Field("attachment_duration") attachmentDuration: Double? = null,
        @Field("reply_to_message_id") replyToMessageId: Int? = null
    ): Response<GroupSendResponse>

    /**
     * Same form fields as toggleTeamReaction, but the reply is parsed into
     * GroupReactionToggleResponse.
     */
    @FormUrlEncoded
    @POST("api/employee/group_toggle_reaction.php")
    suspend fun toggleGroupReaction(
        @Field("message_id") messageId: Int,
        @Field("emoji") emoji: String
    ): Response<GroupReactionToggleResponse>

    /**
     * Mirrors deleteTeamMessage on the group path, with the same free-string delete type.
     */
    @FormUrlEncoded
    @POST("api/employee/group_delete_message.php")
    suspend fun deleteGroupMessage(
        @Field("message_id") messageId: Int,
        @Field("delete_type") deleteType: String
    ): Response<GroupSimpleResponse>

    /**
     * The group id goes as a text part ahead of the unnamed file part.
     */
    @Multipart
    @POST("api/employee/group_upload_attachment.php")
    suspend fun uploadGroupAttachment(
        @Part("group_id") groupId: RequestBody,
        @Part attachment: MultipartBody.Part
    ): Response<ChatUploadResponse>

    /**
     * Three parts in order: group id, voice file, duration.
     */
    @Multipart
    @POST("api/employee/group_upload_voice.php")
    suspend fun uploadGroupVoice(
        @Part("group_id") groupId: RequestBody,
        @Part voice: MultipartBody.Part,
        @Part("duration") duration: RequestBody
    ): Response<ChatUploadResponse>

    /**
     * Shares TaskCreateRequest with createAdminTask; the two differ only by path group.
     */
    @POST("api/employee/task_create.php")
    suspend fun createEmployeeTask(@Body body: TaskCreateRequest): Response<ApiMessageResponse>

    /**
     * A single form field names the other participant; the reply has its own model,
     * TeamConversationStartResponse.
     */
    @FormUrlEncoded
    @POST("api/employee/team_conversation_start.php")
    suspend fun startTeamConversation(@Field("other_user_id") otherUserId: Int): Response<TeamConversationStartResponse>

    /**
     * Sits in the admin path group yet is declared here; it takes a body object instead of form
     * fields.
     */
    @POST("api/admin/support_conversation_start.php")
    suspend fun startAdminSupportConversation(@Body body: SupportConversationStartRequest): Response<SupportConversationStartResponse>

    /**
     * Name and description are both non-null, so both are always sent; an empty string goes out as
     * an empty value, not as an omitted field.
     */
    @FormUrlEncoded
    @POST("api/employee/group_update.php")
    suspend fun updateGroup(
        @Field("group_id") groupId: Int,
        @Field("name") name: String,
        @Field("description") description: String
    ): Response<GroupSimpleResponse>

    /**
     * Sends the group and user ids as form fields; the reply is GroupSimpleResponse.
     */
    @FormUrlEncoded
    @POST("api/employee/group_add_member.php")
    suspend fun addGroupMember(
        @Field("group_id") groupId: Int,
        @Field("user_id") userId: Int
    ): Response<GroupSimpleResponse>

    /**
     * Same two fields as addGroupMember, on the removal path.
     */
    @FormUrlEncoded
    @POST("api/employee/group_remove_member.php")
    suspend fun removeGroupMember(
        @Field("group_id") groupId: Int,
        @Field("user_id") userId: Int
    ): Response<GroupSimpleResponse>

    /**
     * Only the group id is sent.
     */
    @FormUrlEncoded
    @POST("api/employee/group_leave.php")
    suspend fun leaveGroup(@Field("group_id") groupId: Int): Response<GroupSimpleResponse>

    /**
     * Same group_id and user_id form pair as the member add and remove calls.
     */
    @FormUrlEncoded
    @POST("api/employee/group_make_admin.php")
    suspend fun makeGroupAdmin(
        @Field("group_id") groupId: Int,
        @Field("user_id") userId: Int
    ): Response<GroupSimpleResponse>

    // ── Impersonation ──────────────────────────────────────────────────────
    @POST("api/admin/impersonate.php")
    suspend fun impersonateUser(@Body body: ImpersonateRequest): Response<LoginResponse>

    // ── Admin APIs ──────────────────────────────────────────────────────────
    @GET("api/admin/dashboard.php")
    suspend fun getAdminDashboard(): Response<AdminDashboardResponse>

    /**
     * A null status is left out of the URL; a value adds ?status=<value>.
     */
    @GET("api/admin/wallet_requests.php")
    suspend fun getAdminWalletRequests(@Query("status") status: String? = null): Response<AdminWalletRequestsResponse>

    /**
     * The action on a wallet request is fully described by the body object.
     */
    @POST("api/admin/wallet_action.php")
    suspend fun submitAdminWalletAction(@Body body: AdminWalletActionRequest): Response<ApiMessageResponse>

    /**
     * Status filter behaves as in getAdminWalletRequests: dropped when null.
     */
    @GET("api/admin/leaves.php")
    suspend fun getAdminLeaves(@Query("status") status: String? = null): Response<AdminLeavesResponse>

    /**
     * Leave decisions go in the request body; the reply is the generic message model.
     */
    @POST("api/admin/leaves_action.php")
    suspend fun submitAdminLeaveAction(@Body body: AdminLeaveActionRequest): Response<ApiMessageResponse>

    /**
     * Parameterless GET parsed into AdminInvoicesResponse.
     */
    @GET("api/admin/invoices.php")
    suspend fun getAdminInvoices(): Response<AdminInvoicesResponse>

    /**
     * Two independent optional filters; each null one is omitted, so passing only type gives
     * ?type=<value>.
     */
    @GET("api/admin/transactions.php")
    suspend fun getAdminTransactions(
        @Query("type") type: String? = null,
        @Query("source_type") sourceType: String? = null
    ): Response<AdminTransactionsResponse>

    /**
     * Parameterless GET returning the admin client list model.
     */
    @GET("api/admin/clients.php")
    suspend fun getAdminClients(): Response<AdminClientsResponse>

    /**
     * The id query selects one client.
     */
    @GET("api/admin/client_detail.php")
    suspend fun getAdminClientDetail(@Query("id") id: Int): Response<AdminClientDetailResponse>

    /**
     * Returns only the generic message reply, not a created record.
     */
    @POST("api/admin/client_create.php")
    suspend fun createClient(@Body body: AdminClientCreateRequest): Response<ApiMessageResponse>

    /**
     * Parameterless GET parsed into AdminProjectsResponse.
     */
    @GET("api/admin/projects.php")
    suspend fun getAdminProjects(): Response<AdminProjectsResponse>

    /**
     * The id query selects one project on the admin path.
     */
    @GET("api/admin/project_detail.php")
    suspend fun getAdminProjectDetail(@Query("id") id: Int): Response<AdminProjectDetailResponse>

    /**
     * Parameterless GET returning AdminEmployeesResponse.
     */
    @GET("api/admin/employees.php")
    suspend fun getAdminEmployees(): Response<AdminEmployeesResponse>

    /**
     * The new employee's data goes in the body object.
     */
    @POST("api/admin/employee_create.php")
    suspend fun createEmployee(@Body body: AdminEmployeeCreateRequest): Response<ApiMessageResponse>

    /**
     * The id query selects one employee.
     */
    @GET("api/admin/employee_detail.php")
    suspend fun getAdminEmployeeDetail(@Query("id") id: Int): Response<AdminEmployeeDetailResponse>

    /**
     * Parameterless GET parsed into AdminUpdatesResponse.
     */
    @GET("api/admin/updates.php")
    suspend fun getAdminUpdates(): Response<AdminUpdatesResponse>

    /**
     * Posts to the same updates.php that getAdminUpdates reads with GET; the verb decides which
     * runs.
     */
    @POST("api/admin/updates.php")
    suspend fun createAdminUpdate(@Body body: AdminUpdateCreateRequest): Response<ApiMessageResponse>

    /**
     * Parameterless GET parsed into AdminTasksResponse.
     */
    @GET("api/admin/tasks.php")
    suspend fun getAdminTasks(): Response<AdminTasksResponse>

    /**
     * Takes the same request model as createEmployeeTask, on the admin path.
     */
    @POST("api/admin/task_create.php")
    suspend fun createAdminTask(@Body body: TaskCreateRequest): Response<ApiMessageResponse>

    /**
     * Takes no period filter, unlike getEmployeePerformance.
     */
    @GET("api/admin/performance.php")
    suspend fun getAdminPerformance(): Response<AdminPerformanceResponse>
}
