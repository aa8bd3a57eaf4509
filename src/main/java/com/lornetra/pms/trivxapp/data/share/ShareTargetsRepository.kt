/*
 * Builds the sectioned list of destinations a share can be sent to. load checks the role string:
 * "employee" and "admin" go through loadStaffTargets, which calls the team, group and support
 * repositories one after another and maps each success result into ShareTarget rows. Any other
 * role gets one fixed support target. A failed fetch counts as an empty list, so its section is
 * dropped instead of failing the whole load.
 */
package com.lornetra.pms.trivxapp.data.share

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.GroupListItem
import com.lornetra.pms.trivxapp.data.model.SupportConversationItem
import com.lornetra.pms.trivxapp.data.model.TeamConversationItem
import com.lornetra.pms.trivxapp.data.model.TeamUserItem
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.GroupChatRepository
import com.lornetra.pms.trivxapp.data.repository.SupportChatRepository
import com.lornetra.pms.trivxapp.data.repository.SupportConversationsResult
import com.lornetra.pms.trivxapp.data.repository.TeamChatRepository
import com.lornetra.pms.trivxapp.data.repository.TeamConversationsResult
import com.lornetra.pms.trivxapp.data.repository.TeamUsersResult

/** Loads share destinations grouped into sections; non-empty sections only for staff. */
class ShareTargetsRepository(context: Context) {
    private val appContext = context.applicationContext

    /**
     * The role match is exact and case-sensitive, so "Admin" takes the client branch.
     */
    suspend fun load(role: String): List<ShareTargetSection> = if (role == "employee" || role == "admin") {
        loadStaffTargets()
    } else {
        // This branch makes no network call and always returns exactly one section holding one
        // target.
        listOf(ShareTargetSection("Support", listOf(
            ShareTarget(ShareTargetKind.CLIENT_SUPPORT, 0, "Lornetra Support", "Your support conversation")
        )))
    }

    private suspend fun loadStaffTargets(): List<ShareTargetSection> {
        val teamRepo = TeamChatRepository(appContext)
        // The safe cast plus orEmpty turns any non-Success result into an empty list, so fetch
        // errors are silently ignored.
        val conversations = (teamRepo.fetchConversations() as? TeamConversationsResult.Success)
            ?.conversations.orEmpty()
        val chatTargets = conversations.map {
            ShareTarget(
                ShareTargetKind.TEAM_CONVERSATION,
                it.conversation_id,
                it.other_user_name ?: "Teammate",
                roleLabel(it.other_user_role),
                avatar(it.other_user_profile_picture)
            )
        }
        // Team users without an existing conversation are listed as direct targets.
        val existingUserIds = conversations.map { it.other_user_id }.toSet()
        // Users 3, 5 and 7 with a conversation partner of 5 yield direct targets for 3 and 7 only,
        // so no person is listed twice.
        val directTargets = (teamRepo.fetchUsers() as? TeamUsersResult.Success)
            ?.users.orEmpty()
            .filterNot { it.id in existingUserIds }
            .map { ShareTarget(ShareTargetKind.TEAM_USER, it.id, it.name ?: "Teammate", roleLabel(it.role), avatar(it.profile_picture)) }
        // Group icons go to mediaUrl without the profile-picture folder prefix that avatar adds,
        // and blank icons give no image.
        val groups = (GroupChatRepository(appContext).fetchGroups() as? ChatResult.Success)
            ?.data.orEmpty()
            .map { ShareTarget(ShareTargetKind.GROUP, it.id, it.name ?: "Group", "${it.member_count} members", it.group_icon?.takeIf(String::isNotBlank)?.let(RetrofitClient::mediaUrl)) }
        val clientSupport = (SupportChatRepository(appContext).fetchConversations() as? SupportConversationsResult.Success)
            ?.conversations.orEmpty()
            .map { ShareTarget(ShareTargetKind.SUPPORT_CONVERSATION, it.support_conversation_id, it.client_name ?: "Client", "Client support", avatar(it.client_profile_picture)) }

        // Chats puts existing conversations before direct users; if every fetch fails, staff get
        // an empty list.
        return listOf(
            ShareTargetSection("Chats", chatTargets + directTargets),
            ShareTargetSection("Groups", groups),
            ShareTargetSection("Clients", clientSupport)
        ).filter { it.targets.isNotEmpty() }
    }

    /**
     * "employee" becomes "Employee", and a null role becomes "Team".
     */
    private fun roleLabel(role: String?) = role?.replaceFirstChar { it.uppercase() } ?: "Team"
    /**
     * Null or blank names yield null, so no URL is built for them.
     */
    private fun avatar(fileName: String?) = fileName?.takeIf(String::isNotBlank)?.let {
        RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it")
    }
}
