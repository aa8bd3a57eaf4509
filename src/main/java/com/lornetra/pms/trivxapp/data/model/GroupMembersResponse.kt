/*
 * Wraps one group's details and members; message, group and members default to null, and
 * can_manage defaults to false.
 */
package com.lornetra.pms.trivxapp.data.model

data class GroupMembersResponse(
    val success: Boolean,
    val message: String? = null,
    val group: GroupDetail? = null,
    val members: List<GroupMemberItem>? = null,
    val can_manage: Boolean = false
)
