// Stands in for the app's PHP backend: the support chat (client side and staff side) and the
// staff's one-to-one team chat.
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.ChatMessageState
import com.lornetra.pms.trivxapp.data.model.SupportConversationItem
import com.lornetra.pms.trivxapp.data.model.SupportStartClient
import com.lornetra.pms.trivxapp.data.model.TeamConversationItem
import com.lornetra.pms.trivxapp.data.model.TeamUserItem
import com.lornetra.pms.trivxapp.data.model.TeamUserProfile

internal fun State.supportStaff(c: Call) = need(c.user.role == "admin" || c.user.supportChat, "You do not have access to support chats.")

private fun State.supportOf(c: Call): SupportConvo {
    supportStaff(c)
    return supportConvos.firstOrNull { it.id == c.int("support_conversation_id") } ?: refuse("Conversation not found.")
}

private fun State.supportFor(client: Person) = supportConvos.firstOrNull { it.clientId == client.id } ?: SupportConvo(nextId(), client.id).also { supportConvos += it }

private fun State.teamOf(c: Call) = teamConvos.firstOrNull { it.id == c.int("conversation_id") && c.user.id in setOf(it.a, it.b) } ?: refuse("Conversation not found.")

private fun State.teamMessage(c: Call): Msg {
    val m = msgs.firstOrNull { it.id == c.int("message_id") && it.thread.startsWith("t") } ?: refuse("Message not found.")
    need(teamConvos.any { "t${it.id}" == m.thread && c.user.id in setOf(it.a, it.b) }, "Message not found.")
    return m
}

/** A ChatMessages reply; [mine] tells the messages of the caller's side. */
private fun State.page(thread: String, c: Call, mine: (Msg) -> Boolean, vararg extra: Pair<String, Any?>): Map<String, Any?> {
    val all = thread(thread, c.user)
    if (c.int("mark_as_read") == 1) all.filter { !mine(it) }.forEach { it.read = true }
    val after = c.int("after_id") ?: 0
    return ok(
        "messages" to all.filter { it.id > after }.map { chatItem(it, c.user) },
        "unread_count" to all.count { !mine(it) && !it.read },
        "my_last_read_id" to (all.filter { mine(it) && it.read }.maxOfOrNull { it.id } ?: 0),
        "recent_state" to all.takeLast(50).map { ChatMessageState(it.id, it.deletedForAll, reactions(it, c.user)) },
        *extra,
    )
}

private fun Person.teamUser() = TeamUserItem(id, fullName, picture, role)

internal fun Router.chat() {
    get("client/chat_messages", CLIENT) { c ->
        val convo = supportFor(c.user)
        page("s${convo.id}", c, { it.senderId == c.user.id }, "support_conversation_id" to convo.id)
    }
    post("client/chat_send", CLIENT) { c -> ok("message_data" to chatItem(post(c, "s${supportFor(c.user).id}"), c.user)) }
    post("client/chat_upload_attachment", CLIENT) { c -> upload(c, voice = false) }
    post("client/chat_upload_voice", CLIENT) { c -> upload(c, voice = true) }

    get("employee/chat_conversations", STAFF) { c ->
        supportStaff(c)
        ok("conversations" to supportConvos.map { convo ->
            val all = thread("s${convo.id}", c.user)
            val last = all.lastOrNull()
            val client = person(convo.clientId)
            SupportConversationItem(convo.id, client.id, client.fullName, client.picture, last?.let(::preview), last?.sentAt, last?.senderId,
                all.count { it.senderId == client.id && !it.read })
        }.sortedByDescending { it.last_sent_at.orEmpty() })
    }
    get("employee/chat_messages", STAFF) { c ->
        val convo = supportOf(c)
        page("s${convo.id}", c, { it.senderId != convo.clientId }, "support_conversation_id" to convo.id)
    }
    post("employee/chat_send", STAFF) { c -> ok("message_data" to chatItem(post(c, "s${supportOf(c).id}"), c.user)) }
    post("employee/chat_upload_attachment", STAFF) { c -> supportOf(c); upload(c, voice = false) }
    post("employee/chat_upload_voice", STAFF) { c -> supportOf(c); upload(c, voice = true) }
    post("admin/support_conversation_start", STAFF) { c ->
        supportStaff(c)
        val client = person(c.int("client_id"))
        need(client.role == "client", "That user is not a client.")
        ok("support_conversation_id" to supportFor(client).id, "client" to SupportStartClient(client.id, client.fullName, client.picture))
    }

    get("employee/team_users", STAFF) { c ->
        ok("users" to people.filter { it.role in STAFF && it.active && it.id != c.user.id }.map { it.teamUser() })
    }
    get("employee/team_conversations", STAFF) { c ->
        val me = c.user
        ok("conversations" to teamConvos.filter { me.id == it.a || me.id == it.b }.map { convo ->
            val other = person(if (convo.a == me.id) convo.b else convo.a)
            val all = thread("t${convo.id}", me)
            val last = all.lastOrNull()
            TeamConversationItem(convo.id, other.id, other.fullName, other.picture, other.role, last?.let(::preview), last?.sentAt, last?.senderId,
                all.count { it.senderId != me.id && !it.read })
        }.sortedByDescending { it.last_sent_at.orEmpty() })
    }
    post("employee/team_conversation_start", STAFF) { c ->
        val other = person(c.int("other_user_id"))
        need(other.role in STAFF && other.id != c.user.id, "You can only chat with other staff members.")
        val pair = setOf(c.user.id, other.id)
        val convo = teamConvos.firstOrNull { setOf(it.a, it.b) == pair } ?: TeamConvo(nextId(), c.user.id, other.id).also { teamConvos += it }
        ok("conversation_id" to convo.id, "other_user" to other.teamUser())
    }
    get("employee/user_profile", STAFF) { c ->
        val p = person(c.int("user_id"))
        ok("profile" to TeamUserProfile(p.id, p.fullName, p.username, p.email, p.phone, p.picture, p.role, p.jobRole, p.createdAt, p.id == c.user.id))
    }
    get("employee/team_messages", STAFF) { c ->
        val convo = teamOf(c)
        convo.seenAt[c.user.id] = now()
        page("t${convo.id}", c, { it.senderId == c.user.id }, "other_last_seen_at" to convo.seenAt[if (convo.a == c.user.id) convo.b else convo.a])
    }
    post("employee/team_send", STAFF) { c -> ok("message_data" to chatItem(post(c, "t${teamOf(c).id}"), c.user)) }
    post("employee/team_upload_attachment", STAFF) { c -> teamOf(c); upload(c, voice = false) }
    post("employee/team_upload_voice", STAFF) { c -> teamOf(c); upload(c, voice = true) }
    post("employee/team_toggle_reaction", STAFF) { c -> toggle(teamMessage(c), c) }
    post("employee/team_delete_message", STAFF) { c -> delete(teamMessage(c), c) }
}
