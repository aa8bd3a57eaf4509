// Stands in for the app's PHP backend: the admin's endpoints (dashboard, directory, projects,
// tasks, leaves, wallet requests, invoices, transactions, updates, performance).
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.AdminClientDetail
import com.lornetra.pms.trivxapp.data.model.AdminClientItem
import com.lornetra.pms.trivxapp.data.model.AdminClientProject
import com.lornetra.pms.trivxapp.data.model.AdminDashboardResponse
import com.lornetra.pms.trivxapp.data.model.AdminDashboardTransactionPreview
import com.lornetra.pms.trivxapp.data.model.AdminDashboardUpdatePreview
import com.lornetra.pms.trivxapp.data.model.AdminDepositItem
import com.lornetra.pms.trivxapp.data.model.AdminDirectorySummary
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeDetail
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeItem
import com.lornetra.pms.trivxapp.data.model.AdminEmployeePerformanceItem
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeSalary
import com.lornetra.pms.trivxapp.data.model.AdminFinanceSummary
import com.lornetra.pms.trivxapp.data.model.AdminInvoiceItem
import com.lornetra.pms.trivxapp.data.model.AdminInvoiceSummary
import com.lornetra.pms.trivxapp.data.model.AdminLeaveItem
import com.lornetra.pms.trivxapp.data.model.AdminLeaveSummary
import com.lornetra.pms.trivxapp.data.model.AdminPerformanceHighlight
import com.lornetra.pms.trivxapp.data.model.AdminProjectDetailInfo
import com.lornetra.pms.trivxapp.data.model.AdminProjectItem
import com.lornetra.pms.trivxapp.data.model.AdminTaskCounts
import com.lornetra.pms.trivxapp.data.model.AdminTaskItem
import com.lornetra.pms.trivxapp.data.model.AdminTransactionItem
import com.lornetra.pms.trivxapp.data.model.AdminUpdateItem
import com.lornetra.pms.trivxapp.data.model.AdminWalletRequestSummary
import com.lornetra.pms.trivxapp.data.model.AdminWithdrawalItem
import java.time.YearMonth

/** Creates a client or an employee from the create request's fields. */
private fun State.createPerson(c: Call, role: String): Person {
    val username = c.text("username")
    val email = c.text("email")
    need(username.isNotEmpty() && email.isNotEmpty() && c.text("full_name").isNotEmpty(), "Name, username and email are required.")
    need('@' in email, "Enter a valid email.")
    need(c.text("password").length >= 6, "The password needs at least 6 characters.")
    need(people.none { it.username.equals(username, true) }, "That username is taken.")
    need(people.none { it.email.equals(email, true) }, "That email is already in use.")
    return Person(nextId(), username, email, c.text("full_name"), c.text("phone").ifEmpty { null }, role, c.text("password"), now()).also { people += it }
}

private fun State.projectOf(c: Call) = projects.firstOrNull { it.id == c.int("id") } ?: refuse("Project not found.")
private fun State.ofRole(c: Call, role: String) = person(c.int("id")).also { need(it.role == role, "Not found.") }
private fun State.taskCounts() = AdminTaskCounts(tasks.count { it.status == "pending" }, tasks.count { it.status == "in_progress" }, tasks.count { it.status == "under_review" })
/** Books a decided wallet request in the company's ledger, as source type "wallet". */
private fun State.book(r: WalletRequest, owner: Person, direction: String) {
    ledger += AdminTransactionItem(nextId(), companyAccounts.firstOrNull { it.id == r.accountId }?.account_name ?: companyAccounts.first().account_name,
        owner.fullName, if (direction == "in") "income" else "expense", "Wallet ${r.kind} ${owner.fullName}", direction, r.amount, "wallet", r.note, r.reference, today())
}
private fun wanted(c: Call, status: String) = c.str("status").let { it == null || it == "all" || it == status }

internal fun Router.admin() {
    get("admin/dashboard", ADMIN) { c ->
        val pendingDeposits = walletRequests.count { it.kind == "deposit" && it.status == "pending" }
        val pendingWithdrawals = walletRequests.count { it.kind == "withdrawal" && it.status == "pending" }
        val open = invoices.filter { it.remaining > 0 }
        val todays = ledger.filter { it.transaction_date == today() }
        AdminDashboardResponse(
            true, null, AdminLeaveSummary(leaves.count { it.status == "pending" }),
            AdminWalletRequestSummary(pendingDeposits, pendingWithdrawals, pendingDeposits + pendingWithdrawals),
            AdminDirectorySummary(people.count { it.role == "client" }, people.count { it.role == "employee" }, projects.count { it.status == "active" }),
            notices.count { it.userId == c.user.id && !it.read }, taskCounts(),
            ledger.reversed().take(5).map { AdminDashboardTransactionPreview(it.id, it.account_name, it.label, it.direction, it.amount, it.source_type, it.transaction_date) },
            updates.reversed().take(5).map { AdminDashboardUpdatePreview(it.id, it.title, name(it.clientId), it.date) },
            AdminInvoiceSummary(invoices.size, open.size, open.sumOf { it.remainingPkr }),
            AdminPerformanceHighlight(performance.values.map { it.attendance_percentage }.average().takeIf { !it.isNaN() } ?: 0.0, performance.size),
            AdminFinanceSummary(ledger.sumOf { if (it.direction == "in") it.amount else -it.amount },
                todays.filter { it.direction == "in" }.sumOf { it.amount }, todays.filter { it.direction == "out" }.sumOf { it.amount }),
        )
    }

    get("admin/employees", ADMIN) {
        ok("employees" to people.filter { it.role == "employee" }.map { AdminEmployeeItem(it.id, it.fullName, it.username, it.email, it.phone, it.picture, it.jobRole, it.active) })
    }
    get("admin/employee_roles", ADMIN) { ok("roles" to roles) }
    post("admin/employee_create", ADMIN) { c ->
        val role = c.int("employee_role_id")?.let { id -> roles.firstOrNull { it.id == id } ?: refuse("Unknown role.") }
        createPerson(c, "employee").jobRole = role?.name
        done("Employee created.")
    }
    get("admin/employee_detail", ADMIN) { c ->
        val e = ofRole(c, "employee")
        ok("employee" to AdminEmployeeDetail(e.id, e.fullName, e.username, e.email, e.phone, e.picture, e.jobRole, e.active, e.createdAt),
            "wallet" to wallet(e), "salary" to salaryPlans[e.id]?.let { AdminEmployeeSalary(it.plan_name, it.total_amount, it.next_due_date, it.frequency) })
    }
    get("admin/clients", STAFF) { c ->
        supportStaff(c)
        ok("clients" to people.filter { it.role == "client" }.map { p ->
            AdminClientItem(p.id, p.fullName, p.username, p.email, p.phone, p.picture, p.active, projects.count { it.clientId == p.id })
        })
    }
    get("admin/client_detail", ADMIN) { c ->
        val p = ofRole(c, "client")
        ok("client" to AdminClientDetail(p.id, p.fullName, p.username, p.email, p.phone, p.picture, p.active, p.createdAt), "wallet" to wallet(p),
            "projects" to projects.filter { it.clientId == p.id }.map { AdminClientProject(it.id, it.name, it.status, it.dueDate) })
    }
    post("admin/client_create", ADMIN) { c -> createPerson(c, "client"); done("Client created.") }

    get("admin/projects", ADMIN) {
        ok("projects" to projects.map {
            val (doneCount, total, percent) = progress(it)
            AdminProjectItem(it.id, it.name, it.status, it.dueDate, it.clientId, name(it.clientId), name(it.managerId), total, doneCount, percent)
        })
    }
    get("admin/project_detail", ADMIN) { c ->
        val p = projectOf(c)
        ok("project" to AdminProjectDetailInfo(p.id, p.name, p.status, p.dueDate, p.clientId, name(p.clientId), name(p.managerId)),
            "milestones" to milestones.filter { it.projectId == p.id }.map { milestoneOf(it) }, "files" to filesOf(p))
    }

    get("admin/tasks", ADMIN) {
        ok("counts" to taskCounts(), "tasks" to tasks.reversed().map { t ->
            AdminTaskItem(t.id, t.title, t.status, t.priority, t.dueAt, projectName(t.projectId), t.employeeIds.mapNotNull { name(it) }.joinToString(", "), t.employeeIds)
        })
    }
    post("admin/task_create", ADMIN) { c -> createTask(c, projects.firstOrNull { it.id == c.int("project_id") } ?: refuse("Project not found.")) }

    get("admin/leaves", ADMIN) { c ->
        ok("pending_count" to leaves.count { it.status == "pending" }, "leaves" to leaves.filter { wanted(c, it.status) }.reversed().map {
            val e = person(it.employeeId)
            AdminLeaveItem(it.id, e.id, e.fullName, e.picture, it.start, it.end, it.reason, it.salaryEffect, it.status, it.decisionNote, it.createdAt)
        })
    }
    post("admin/leaves_action", ADMIN) { c ->
        val leave = leaves.firstOrNull { it.id == c.int("id") } ?: refuse("Leave request not found.")
        need(leave.status == "pending", "This request was already decided.")
        leave.status = when (c.str("action")) { "approve" -> "approved"; "reject" -> "rejected"; else -> refuse("Unknown action.") }
        leave.salaryEffect = c.str("salary_effect") ?: "no_deduction"
        leave.decisionNote = c.text("decision_note").ifEmpty { null }
        done("Leave ${leave.status}.")
    }

    get("admin/wallet_requests", ADMIN) { c ->
        val shown = walletRequests.filter { wanted(c, it.status) }.reversed()
        ok("pending_count" to walletRequests.count { it.status == "pending" },
            "deposits" to shown.filter { it.kind == "deposit" }.map { r ->
                AdminDepositItem(r.id, r.userId, name(r.userId), r.amount, companyAccounts.firstOrNull { it.id == r.accountId }?.account_name,
                    r.reference, r.note, r.receiptPath, r.status, r.decisionNote, r.createdAt)
            },
            "withdrawals" to shown.filter { it.kind == "withdrawal" }.map { r ->
                val account = payAccounts.firstOrNull { it.id == r.accountId }
                AdminWithdrawalItem(r.id, r.userId, name(r.userId), r.amount, account?.bank, account?.title, account?.number, r.note, r.status, r.createdAt)
            })
    }
    post("admin/wallet_action", ADMIN) { c ->
        val kind = c.str("kind") ?: c.str("type")
        val r = walletRequests.firstOrNull { it.id == c.int("id") && it.kind == kind } ?: refuse("Request not found.")
        val owner = person(r.userId)
        val action = c.str("action")
        when {
            r.status == "pending" && action == "reject" -> r.status = "rejected"
            r.status == "pending" && action == "approve" -> {
                r.status = "approved"
                if (r.kind == "deposit") credit(owner, r.amount, "Deposit approved").also { book(r, owner, "in") }
            }
            r.status == "approved" && r.kind == "withdrawal" && action == "pay" -> {
                r.status = "paid"
                credit(owner, -r.amount, "Withdrawal paid")
                book(r, owner, "out")
            }
            else -> refuse("This request cannot be changed that way.")
        }
        r.decisionNote = c.text("decision_note").ifEmpty { r.decisionNote }
        done("Request ${r.status}.")
    }

    get("admin/invoices", ADMIN) {
        ok("invoices" to invoices.reversed().map {
            AdminInvoiceItem(it.id, it.number, name(it.clientId), projectName(it.projectId), it.issueDate, it.dueDate, it.amount, it.currency, it.status)
        })
    }
    get("admin/transactions", ADMIN) { c ->
        ok("transactions" to ledger.filter { t -> listOf("source_type" to t.source_type, "type" to t.type).all { (key, value) -> c.str(key).let { it == null || it == value } } }.reversed())
    }

    get("admin/updates", ADMIN) {
        ok("updates" to updates.reversed().map { AdminUpdateItem(it.id, it.title, it.short, projectName(it.projectId), name(it.clientId), it.date, it.pinned, "published") })
    }
    post("admin/updates", ADMIN) { c ->
        val client = person(c.int("client_id"))
        need(client.role == "client", "Choose a client.")
        val projectId = c.int("project_id")
        need(projectId == null || projects.any { it.id == projectId && it.clientId == client.id }, "That project is not the client's.")
        need(c.text("title").isNotEmpty(), "Enter a title.")
        need(date(c.str("update_date")) != null, "Enter a valid date.")
        val u = Update(nextId(), client.id, projectId, c.text("title"), c.text("short_description"), c.text("description"), c.text("update_date"), c.bool("is_pinned"), false)
        updates += u
        notices += Notice(nextId(), client.id, "update", "Project update", u.title, u.id, "update", false, now())
        done("Update posted.")
    }

    get("admin/performance", ADMIN) {
        ok("period" to YearMonth.now().toString(), "employees" to people.filter { it.role == "employee" }.map { e ->
            val s = performance[e.id]
            AdminEmployeePerformanceItem(e.id, e.fullName, e.picture, s?.present_days ?: 0, s?.absent_days ?: 0, s?.expected_working_days ?: 0, s?.attendance_percentage ?: 0.0)
        })
    }
}
