/*
 * One page of a group's member list, with the group details, which may be null, and whether the
 * user can manage the members.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.GroupDetail
import com.lornetra.pms.trivxapp.data.model.GroupMemberItem

data class GroupMembersPage(
    val group: GroupDetail?,
    val members: List<GroupMemberItem>,
    val canManage: Boolean,
)
