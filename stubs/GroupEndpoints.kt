// Stands in for the app's PHP backend: the staff's group chats. There is no endpoint that creates
// a group, so the groups come from the seed.
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.GroupDetail
import com.lornetra.pms.trivxapp.data.model.GroupListItem
import com.lornetra.pms.trivxapp.data.model.GroupMemberItem
import com.lornetra.pms.trivxapp.data.model.GroupMessageItem
import com.lornetra.pms.trivxapp.data.model.GroupReplyPreview

private fun State.groupOf(c: Call) = groups.firstOrNull { it.id == c.int("group_id") && c.user.id in it.members } ?: refuse("Group not found.")

private fun State.managed(c: Call): Group {
    val g = groupOf(c)
    need(g.members[c.user.id]?.role == "admin", "Only group admins can do this.")
    return g
}

/** The member named by user_id, who must be in (or, for adding, out of) the group. */
private fun State.memberOf(g: Group, c: Call, inGroup: Boolean = true): Person {
    val p = person(c.int("user_id"))
    need((p.id in g.members) == inGroup, if (inGroup) "${p.fullName} is not in this group." else "${p.fullName} is already in this group.")
    return p
}

private fun State.groupMessage(c: Call): Msg {
    val m = msgs.firstOrNull { it.id == c.int("message_id") && it.thread.startsWith("g") } ?: refuse("Message not found.")
    need(groups.any { "g${it.id}" == m.thread && c.user.id in it.members }, "Message not found.")
    return m
}

private fun State.announce(g: Group, actor: Person, text: String): Map<String, Any?> {
    msgs += Msg(nextId(), "g${g.id}", actor.id, text, null, now(), system = true)
    return done(text)
}

private fun State.groupItem(m: Msg, me: Person): GroupMessageItem {
    val sender = people.firstOrNull { it.id == m.senderId }
    val reply = m.replyTo?.let { id -> msgs.firstOrNull { it.id == id } }
    return GroupMessageItem(
        m.id, m.senderId, sender?.fullName, sender?.role, sender?.picture, m.senderId == me.id, m.system, m.text, m.sentAt,
        m.att?.type, m.att?.filename, m.att?.path?.let(::url), m.att?.size, m.att?.mime, m.att?.duration, m.replyTo,
        reply?.let { GroupReplyPreview(it.id, preview(it), name(it.senderId)) }, false, m.deletedForAll, reactions(m, me),
    )
}

internal fun Router.groups() {
    get("employee/group_list", STAFF) { c ->
        ok("groups" to groups.filter { c.user.id in it.members }.map { g ->
            val seat = g.members.getValue(c.user.id)
            val all = thread("g${g.id}", c.user)
            val last = all.lastOrNull()
            GroupListItem(g.id, g.name, g.description, g.icon, g.createdBy, seat.role, g.members.size, last?.let(::preview), last?.senderId,
                name(last?.senderId), last?.sentAt, last?.system ?: false, all.count { it.id > seat.lastRead && it.senderId != c.user.id })
        }.sortedByDescending { it.last_sent_at.orEmpty() })
    }
    get("employee/group_members", STAFF) { c ->
        val g = groupOf(c)
        ok("group" to GroupDetail(g.id, g.name, g.description, g.icon, g.createdBy, g.createdAt),
            "members" to g.members.map { (id, seat) ->
                val p = person(id)
                GroupMemberItem(id, p.fullName, p.username, p.picture, p.role, seat.role, seat.joinedAt, id == c.user.id)
            },
            "can_manage" to (g.members[c.user.id]?.role == "admin"))
    }
    get("employee/group_messages", STAFF) { c ->
        val g = groupOf(c)
        val all = thread("g${g.id}", c.user)
        if (c.int("mark_as_read") == 1) all.lastOrNull()?.let { g.members.getValue(c.user.id).lastRead = it.id }
        val after = c.int("after_id") ?: 0
        ok("group_id" to g.id, "messages" to all.filter { it.id > after }.map { groupItem(it, c.user) })
    }
    post("employee/group_send", STAFF) { c ->
        val g = groupOf(c)
        val replyTo = c.int("reply_to_message_id")
        need(replyTo == null || msgs.any { it.id == replyTo && it.thread == "g${g.id}" }, "The message you reply to is not in this group.")
        ok("message_data" to groupItem(post(c, "g${g.id}"), c.user))
    }
    post("employee/group_upload_attachment", STAFF) { c -> groupOf(c); upload(c, voice = false) }
    post("employee/group_upload_voice", STAFF) { c -> groupOf(c); upload(c, voice = true) }
    post("employee/group_toggle_reaction", STAFF) { c -> toggle(groupMessage(c), c) }
    post("employee/group_delete_message", STAFF) { c -> delete(groupMessage(c), c) }

    post("employee/group_update", STAFF) { c ->
        val g = managed(c)
        need(c.text("name").isNotEmpty(), "Enter a group name.")
        g.name = c.text("name"); g.description = c.text("description")
        announce(g, c.user, "${c.user.fullName} updated the group info")
    }
    post("employee/group_add_member", STAFF) { c ->
        val g = managed(c)
        val p = memberOf(g, c, inGroup = false)
        need(p.role in STAFF && p.active, "Only active staff can join groups.")
        g.members[p.id] = Seat("member", now(), msgs.lastOrNull()?.id ?: 0)
        announce(g, c.user, "${c.user.fullName} added ${p.fullName}")
    }
    post("employee/group_remove_member", STAFF) { c ->
        val g = managed(c)
        val p = memberOf(g, c)
        need(p.id != c.user.id, "Use leave to leave the group.")
        g.members.remove(p.id)
        announce(g, c.user, "${c.user.fullName} removed ${p.fullName}")
    }
    post("employee/group_make_admin", STAFF) { c ->
        val g = managed(c)
        val p = memberOf(g, c)
        g.members.getValue(p.id).role = "admin"
        announce(g, c.user, "${c.user.fullName} made ${p.fullName} an admin")
    }
    post("employee/group_leave", STAFF) { c ->
        val g = groupOf(c)
        g.members.remove(c.user.id)
        // A group keeps an admin: the longest-standing member takes over.
        if (g.members.values.none { it.role == "admin" }) g.members.values.firstOrNull()?.role = "admin"
        announce(g, c.user, "${c.user.fullName} left the group")
    }
}
