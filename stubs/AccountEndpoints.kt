// Stands in for the app's PHP backend: sign-in, the account of the signed-in user (all roles),
// impersonation and the system update announcement.
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.PaymentAccountItem
import com.lornetra.pms.trivxapp.data.model.SystemUpdateItem
import java.util.UUID

internal fun State.signIn(p: Person): Map<String, Any?> {
    val token = UUID.randomUUID().toString()
    sessions[token] = p.id
    return ok("message" to "Signed in.", "token" to token, "expires_at" to at(30), "user" to p.toUser())
}

internal fun Router.account() {
    post("auth/login", null) { c ->
        val login = c.text("username")
        val p = people.firstOrNull { it.username.equals(login, true) || it.email.equals(login, true) }
        need(p != null && p.password == c.str("password"), "Invalid username or password.")
        need(p!!.active, "This account is disabled.")
        signIn(p)
    }
    post("auth/logout", ALL) { c -> sessions.remove(c.token); done("Signed out.") }
    post("auth/logout_all", ALL) { c -> sessions.values.removeAll { it == c.user.id }; done("Signed out on all devices.") }
    get("client/me", ALL) { c -> ok("user" to c.user.toUser()) }

    post("client/profile_update", ALL) { c ->
        val me = c.user
        val username = c.text("username")
        val email = c.text("email")
        need(username.isNotEmpty() && email.isNotEmpty() && c.text("full_name").isNotEmpty(), "Name, username and email are required.")
        need(people.none { it !== me && it.username.equals(username, true) }, "That username is taken.")
        need(people.none { it !== me && it.email.equals(email, true) }, "That email is already in use.")
        val newPassword = c.str("new_password")?.takeIf { it.isNotEmpty() }
        if (newPassword != null) {
            need(c.str("current_password") == me.password, "The current password is wrong.")
            need(newPassword == c.str("confirm_password"), "The new passwords do not match.")
            me.password = newPassword
        }
        me.username = username; me.email = email; me.fullName = c.text("full_name"); me.phone = c.text("phone")
        ok("message" to "Profile updated.", "user" to me.toUser())
    }

    get("client/payment_accounts_list", ALL) { c ->
        ok("accounts" to payAccounts.filter { it.userId == c.user.id }.map { PaymentAccountItem(it.id, it.title, it.bank, it.number, it.iban, it.isDefault) })
    }
    post("client/payment_accounts_save", ALL) { c ->
        need(c.text("account_title").isNotEmpty() && c.text("bank_name").isNotEmpty() && c.text("account_number").isNotEmpty(),
            "Title, bank and account number are required.")
        val isDefault = c.bool("is_default")
        if (isDefault) payAccounts.filter { it.userId == c.user.id }.forEach { it.isDefault = false }
        payAccounts += PayAccount(nextId(), c.user.id, c.text("account_title"), c.text("bank_name"), c.text("account_number"), c.text("iban").ifEmpty { null }, isDefault)
        done("Payment account saved.")
    }
    post("client/payment_accounts_delete", ALL) { c ->
        need(payAccounts.removeAll { it.id == c.int("id") && it.userId == c.user.id }, "Payment account not found.")
        done("Payment account deleted.")
    }

    post("admin/impersonate", ADMIN) { c ->
        val target = person(c.int("target_user_id"))
        need(target.role != "admin", "Admins cannot be impersonated.")
        need(target.active, "This account is disabled.")
        signIn(target)
    }

    get("system_update", ALL) { c ->
        val u = systemUpdates.lastOrNull { it.active && c.user.id !in it.dismissedBy }
        ok("update" to u?.let { SystemUpdateItem(it.id, it.title, it.body, it.imagePath, it.imagePath?.let(::url), it.publishedAt) })
    }
    post("system_update_dismiss", ALL) { c ->
        val u = systemUpdates.firstOrNull { it.id == c.int("update_id") } ?: refuse("Update not found.")
        u.dismissedBy += c.user.id
        done("Dismissed.")
    }
}
