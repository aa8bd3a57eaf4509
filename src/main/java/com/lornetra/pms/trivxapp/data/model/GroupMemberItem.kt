package com.lornetra.pms.trivxapp.data.model

// ── Response models ──────────────────────────────────

data class GroupMemberItem(
    val user_id: Int,
    val name: String?,
    val username: String?,
    val profile_picture: String?,
    val user_role: String?,
    val group_role: String?,
    val joined_at: String?,
    val is_me: Boolean
)
