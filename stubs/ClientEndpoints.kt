// Stands in for the app's PHP backend: the client's endpoints (dashboard, wallet, projects, orders,
// products, updates, notifications, invoices, proposals). The wallet endpoints serve employees too;
// updates and notifications serve every role.
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.DashboardResponse
import com.lornetra.pms.trivxapp.data.model.InvoiceItem
import com.lornetra.pms.trivxapp.data.model.InvoiceListItem
import com.lornetra.pms.trivxapp.data.model.InvoicesStats
import com.lornetra.pms.trivxapp.data.model.InvoicesSummary
import com.lornetra.pms.trivxapp.data.model.MyPaymentAccount
import com.lornetra.pms.trivxapp.data.model.MyProductItem
import com.lornetra.pms.trivxapp.data.model.NotificationListItem
import com.lornetra.pms.trivxapp.data.model.OrderItem
import com.lornetra.pms.trivxapp.data.model.OrderListItem
import com.lornetra.pms.trivxapp.data.model.OrdersStats
import com.lornetra.pms.trivxapp.data.model.OrdersSummary
import com.lornetra.pms.trivxapp.data.model.OutstandingInvoicesSummary
import com.lornetra.pms.trivxapp.data.model.ProjectDetailInfo
import com.lornetra.pms.trivxapp.data.model.ProjectItem
import com.lornetra.pms.trivxapp.data.model.ProjectListItem
import com.lornetra.pms.trivxapp.data.model.ProjectsStats
import com.lornetra.pms.trivxapp.data.model.ProjectsSummary
import com.lornetra.pms.trivxapp.data.model.ProposalDetail
import com.lornetra.pms.trivxapp.data.model.ProposalListItem
import com.lornetra.pms.trivxapp.data.model.UpdateDetailData
import com.lornetra.pms.trivxapp.data.model.UpdateItem
import com.lornetra.pms.trivxapp.data.model.UpdateListItem
import com.lornetra.pms.trivxapp.data.model.UpdatesSummary
import com.lornetra.pms.trivxapp.data.model.WalletRequestItem
import com.lornetra.pms.trivxapp.data.model.WalletTransactionItem
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64

private fun Invoice.overdue() = remaining > 0 && (date(dueDate)?.isBefore(LocalDate.now()) ?: false)

/** Registers GET wallet, POST wallet_withdraw and POST wallet_deposit under "client/" or "employee/". */
internal fun Router.wallet(side: String, roles: Set<String>) {
    get("$side/wallet", roles) { c ->
        val me = c.user
        val open = invoices.filter { it.clientId == me.id && it.remaining > 0 }
        ok(
            "wallet" to wallet(me),
            "transactions" to walletTxns.filter { it.userId == me.id }.reversed().map { WalletTransactionItem(it.id, it.label, it.direction, it.amount, it.createdAt) },
            "requests" to walletRequests.filter { it.userId == me.id }.reversed().map { WalletRequestItem(it.id, it.kind, it.amount, it.status, it.createdAt) },
            "company_accounts" to companyAccounts,
            "my_accounts" to payAccounts.filter { it.userId == me.id }.map { MyPaymentAccount(it.id, it.title, it.bank, it.number, it.isDefault) },
            "outstanding_invoices" to OutstandingInvoicesSummary(open.size, open.sumOf { it.remainingPkr }),
        )
    }
    post("$side/wallet_withdraw", roles) { c ->
        val account = payAccounts.firstOrNull { it.id == c.int("payment_account_id") && it.userId == c.user.id } ?: refuse("Choose one of your payment accounts.")
        val amount = c.dbl("amount") ?: 0.0
        need(amount > 0, "Enter an amount above zero.")
        need(amount <= wallet(c.user).available, "The amount is more than your available balance.")
        walletRequests += WalletRequest(nextId(), c.user.id, "withdrawal", amount, account.id, null, c.str("note"), null, now())
        done("Withdrawal request submitted.")
    }
    post("$side/wallet_deposit", roles) { c ->
        val amount = c.dbl("amount") ?: 0.0
        need(amount > 0, "Enter an amount above zero.")
        val account = companyAccounts.firstOrNull { it.id == c.int("account_id") } ?: refuse("Choose the account you paid into.")
        val receipt = c.files["receipt"]?.let { store("receipts", it.filename, it.mime, it.bytes) }
        walletRequests += WalletRequest(nextId(), c.user.id, "deposit", amount, account.id, c.str("reference"), c.str("note"), receipt, now())
        done("Deposit request submitted.")
    }
}

internal fun Router.client() {
    wallet("client", CLIENT)

    get("client/dashboard", CLIENT) { c ->
        val me = c.user
        val myOrders = orders.filter { it.clientId == me.id }.reversed()
        val myProjects = projects.filter { it.clientId == me.id }
        val open = invoices.filter { it.clientId == me.id && it.remaining > 0 }
        val myUpdates = updates.filter { it.clientId == me.id }.reversed()
        DashboardResponse(
            true, null, wallet(me),
            OrdersSummary(myOrders.count { it.status == "active" }, myOrders.size,
                myOrders.take(5).map { OrderItem(it.type, it.title, it.subtitle, it.status, it.amount, it.createdAt) }),
            ProjectsSummary(myProjects.count { it.status == "active" }, myProjects.size, myProjects.map {
                val (doneCount, total, percent) = progress(it)
                ProjectItem(it.id, it.name, it.status, it.dueDate, doneCount, total, percent)
            }),
            InvoicesSummary(open.size, open.sumOf { it.remainingPkr }, open.count { it.overdue() }, invoices.filter { it.clientId == me.id }.reversed().take(5).map {
                InvoiceItem(it.id, it.number, it.amount, it.status, it.issueDate, it.currency, it.exchangeRate)
            }),
            UpdatesSummary(myUpdates.count { !it.read }, myUpdates.take(5).map { UpdateItem(it.id, it.title, projectName(it.projectId), it.date, it.pinned, it.read) }),
        )
    }

    get("client/projects", CLIENT) { c ->
        val mine = projects.filter { it.clientId == c.user.id }
        ok("stats" to ProjectsStats(mine.size, mine.count { it.status == "active" }), "projects" to mine.map {
            val (doneCount, total, percent) = progress(it)
            ProjectListItem(it.id, it.name, it.status, it.dueDate, name(it.managerId), doneCount, total, percent)
        })
    }
    get("client/project_detail", CLIENT) { c ->
        val p = projects.firstOrNull { it.id == c.int("id") && it.clientId == c.user.id } ?: refuse("Project not found.")
        ok("project" to ProjectDetailInfo(p.id, p.name, p.status, p.dueDate, name(p.managerId)),
            "milestones" to milestones.filter { it.projectId == p.id }.map { milestoneOf(it) }, "files" to filesOf(p))
    }

    get("client/orders", CLIENT) { c ->
        val mine = orders.filter { it.clientId == c.user.id }.reversed()
        ok("stats" to OrdersStats(mine.size, mine.count { it.status == "active" }, mine.count { it.status == "completed" }, mine.count { it.status == "pending" }),
            "orders" to mine.map { OrderListItem(it.id, it.type, it.number, it.title, it.subtitle, it.status, it.amount, it.createdAt, it.expiresAt, it.invoiceNumber) })
    }
    get("client/my_products", CLIENT) { c ->
        ok("products" to orders.filter { it.clientId == c.user.id && it.product != null }.map {
            val p = it.product!!
            val days = date(it.expiresAt)?.let { end -> ChronoUnit.DAYS.between(LocalDate.now(), end).toInt() }
            val urgency = when { days == null -> "none"; days < 0 -> "expired"; days <= 30 -> "due_soon"; else -> "none" }
            MyProductItem(it.id, p.id, p.name, p.type, p.domain, if ((days ?: 0) < 0) "expired" else "active", it.amount, p.setupFee,
                p.billingCycle, it.startsAt, it.expiresAt, days, urgency, true, p.price, p.cycleMonths)
        }, "bank_accounts" to companyAccounts)
    }
    post("client/my_products_renew", CLIENT) { c ->
        val order = orders.firstOrNull { it.id == c.int("order_id") && it.clientId == c.user.id && it.product != null } ?: refuse("Product not found.")
        val months = c.int("duration_months") ?: 0
        need(months > 0, "Choose how many months to renew for.")
        val p = order.product!!
        val receipt = c.files["receipt"]?.let { store("receipts", it.filename, it.mime, it.bytes) }
        orders += Order(nextId(), c.user.id, "renewal", "ORD-${3000 + orders.size}", "Renewal of ${p.name}", "$months months, ref ${c.text("reference")}",
            "pending", p.price * months / p.cycleMonths, now(), receiptPath = receipt)
        done("Renewal request submitted; it is applied once the payment is confirmed.")
    }

    get("client/updates", ALL) { c ->
        val mine = updates.filter { it.clientId == c.user.id }.sortedWith(compareByDescending<Update> { it.pinned }.thenByDescending { it.date })
        ok("unread_count" to mine.count { !it.read },
            "updates" to mine.map { UpdateListItem(it.id, it.title, it.short, projectName(it.projectId), it.date, it.pinned, it.read) })
    }
    get("client/update_detail", ALL) { c ->
        val u = updates.firstOrNull { it.id == c.int("id") && it.clientId == c.user.id } ?: refuse("Update not found.")
        ok("update" to UpdateDetailData(u.id, u.title, u.short, u.description, projectName(u.projectId), u.date, u.pinned, u.read, u.attachments))
    }
    post("client/update_mark_read", ALL) { c ->
        val u = updates.firstOrNull { it.id == c.int("update_id") && it.clientId == c.user.id } ?: refuse("Update not found.")
        u.read = true
        done("Marked as read.")
    }

    get("client/notifications", ALL) { c ->
        val mine = notices.filter { it.userId == c.user.id }.reversed()
        ok("unread_count" to mine.count { !it.read }, "notifications" to mine.map {
            NotificationListItem(it.id, it.type, it.title, it.message, it.refId, it.refType, it.read, it.createdAt)
        })
    }
    post("client/notifications_mark_read", ALL) { c ->
        notices.filter { it.userId == c.user.id && (c.bool("mark_all") || it.id == c.int("notification_id")) }.forEach { it.read = true }
        done("Notifications marked as read.")
    }

    get("client/invoices", CLIENT) { c ->
        val mine = invoices.filter { it.clientId == c.user.id }.reversed()
        ok("stats" to InvoicesStats(mine.size, mine.count { it.status == "paid" }, mine.count { it.remaining > 0 }, mine.count { it.overdue() }),
            "invoices" to mine.map { InvoiceListItem(it.id, it.number, projectName(it.projectId), it.amount, it.currency, it.exchangeRate, it.remaining, it.status, it.issueDate, it.dueDate) },
            "wallet_available" to wallet(c.user).available, "bank_accounts" to companyAccounts)
    }
    post("client/invoice_pay", CLIENT) { c ->
        val invoice = openInvoice(c)
        val account = companyAccounts.firstOrNull { it.id == c.int("account_id") } ?: refuse("Choose the account you paid into.")
        need(c.text("transaction_reference").isNotEmpty(), "Enter the transaction reference.")
        val proof = c.files["proof_file"]?.let { store("receipts", it.filename, it.mime, it.bytes) }
        invoicePayments += InvoicePayment(nextId(), invoice.id, account.id, c.text("transaction_reference"), proof)
        done("Payment submitted; the invoice is marked paid once it is confirmed.")
    }
    post("client/invoice_pay_wallet", CLIENT) { c ->
        val invoice = openInvoice(c)
        need(wallet(c.user).available >= invoice.remainingPkr, "Your wallet balance is too low to pay this invoice.")
        credit(c.user, -invoice.remainingPkr, "Invoice ${invoice.number} paid")
        ledger += com.lornetra.pms.trivxapp.data.model.AdminTransactionItem(nextId(), "Lornetra Operations", c.user.fullName, "income",
            "Invoice ${invoice.number}", "in", invoice.remainingPkr, "invoice", "Paid from wallet", invoice.number, today())
        invoice.remaining = 0.0
        invoice.status = "paid"
        done("Invoice ${invoice.number} paid from your wallet.")
    }

    get("client/proposals", CLIENT) { c ->
        ok("proposals" to proposals.filter { it.clientId == c.user.id }.reversed().map {
            ProposalListItem(it.id, it.number, it.title, it.status, it.projectName, total(it), it.currency, it.issueDate, it.validUntil)
        })
    }
    get("client/proposal_detail", CLIENT) { c ->
        val p = proposalOf(c, "id")
        ok("proposal" to ProposalDetail(p.id, p.number, p.title, p.status, p.projectName, p.issueDate, p.validUntil, p.currency, p.intro, p.notes,
            p.items.sumOf { it.line_total }, p.discount, p.tax, total(p), p.signerName, p.signedAt, p.declineReason, p.signatureUrl,
            canRespond(p), p.items, p.sections, p.packages))
    }
    post("client/proposal_respond", CLIENT) { c ->
        val p = proposalOf(c, "id")
        need(canRespond(p), "This proposal can no longer be answered.")
        when (c.str("action")) {
            "accept" -> {
                need(c.text("signer_name").isNotEmpty(), "Enter your name to sign.")
                val data = c.text("signature_data_url")
                need(data.startsWith("data:image/") && ";base64," in data, "Draw your signature.")
                val bytes = runCatching { Base64.getDecoder().decode(data.substringAfter(";base64,")) }.getOrNull() ?: refuse("The signature could not be read.")
                p.signatureUrl = url(store("signatures", "proposal-${p.id}.png", data.substringAfter("data:").substringBefore(';'), bytes))
                p.signerName = c.text("signer_name"); p.signedAt = now(); p.status = "accepted"
            }
            "decline" -> { p.declineReason = c.text("reason"); p.status = "declined" }
            else -> refuse("Unknown action.")
        }
        ok("message" to "Proposal ${p.status}.", "status" to p.status)
    }
}

private fun State.openInvoice(c: Call): Invoice {
    val invoice = invoices.firstOrNull { it.id == c.int("invoice_id") && it.clientId == c.user.id } ?: refuse("Invoice not found.")
    need(invoice.remaining > 0, "This invoice is already paid.")
    return invoice
}

private fun State.proposalOf(c: Call, key: String) = proposals.firstOrNull { it.id == c.int(key) && it.clientId == c.user.id } ?: refuse("Proposal not found.")
private fun total(p: Proposal) = p.items.sumOf { it.line_total } - p.discount + p.tax
private fun canRespond(p: Proposal) = p.status in setOf("sent", "viewed") && !(date(p.validUntil)?.isBefore(LocalDate.now()) ?: false)
