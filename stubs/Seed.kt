// Stands in for the app's PHP backend: the seed state a fresh stand-in starts with, so that every
// screen has something to show. The users and passwords are named in the README.
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.AdminTransactionItem
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.EmployeePerformanceStats
import com.lornetra.pms.trivxapp.data.model.EmployeeRoleItem
import com.lornetra.pms.trivxapp.data.model.ProposalItem
import com.lornetra.pms.trivxapp.data.model.ProposalPackage
import com.lornetra.pms.trivxapp.data.model.ProposalSection
import com.lornetra.pms.trivxapp.data.model.SalaryPlanDetail
import com.lornetra.pms.trivxapp.data.model.SalarySlipItem
import com.lornetra.pms.trivxapp.data.model.UpdateAttachmentItem
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object Seed {
    const val CLIENT = "sara.client"
    const val CLIENT_PASSWORD = "Client#123"
    const val CLIENT2 = "omar.client"
    const val CLIENT2_PASSWORD = "Client#456"
    /** Manages the projects and may answer support chats. */
    const val EMPLOYEE = "adam.manager"
    const val EMPLOYEE_PASSWORD = "Employee#123"
    const val EMPLOYEE2 = "lina.dev"
    const val EMPLOYEE2_PASSWORD = "Employee#456"
    const val ADMIN = "admin"
    const val ADMIN_PASSWORD = "Admin#123"
}

/** A plain square of one colour, as PNG bytes: the placeholder art for pictures. */
private fun png(rgb: Int): ByteArray {
    val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().run { color = Color(rgb); fillRect(0, 0, 96, 96); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

internal fun State.seed() {
    fun user(name: String, email: String, full: String, role: String, password: String, picture: Int? = null) =
        Person(nextId(), name, email, full, "+1 555 01${people.size}0", role, password, at(-120), picture?.let {
            "${name.substringBefore('.')}.png".also { file -> files["shared/assets/media/profile_pictures/$file"] = StoredFile("image/png", png(picture)) }
        }).also { people += it }
    val admin = user(Seed.ADMIN, "admin@lornetra.example", "Nadia Admin", "admin", Seed.ADMIN_PASSWORD)
    val adam = user(Seed.EMPLOYEE, "adam@lornetra.example", "Adam Reyes", "employee", Seed.EMPLOYEE_PASSWORD, 0x2E7D32)
        .apply { jobRole = "Project Manager"; supportChat = true }
    val lina = user(Seed.EMPLOYEE2, "lina@lornetra.example", "Lina Park", "employee", Seed.EMPLOYEE2_PASSWORD, 0x6A1B9A).apply { jobRole = "Developer" }
    val sara = user(Seed.CLIENT, "sara@example.com", "Sara Malik", "client", Seed.CLIENT_PASSWORD, 0x1565C0)
    val omar = user(Seed.CLIENT2, "omar@example.com", "Omar Haddad", "client", Seed.CLIENT2_PASSWORD)
    roles += listOf(EmployeeRoleItem(1, "Developer"), EmployeeRoleItem(2, "Designer"), EmployeeRoleItem(3, "Project Manager"))

    // Wallets: the balances come from their transactions.
    credit(sara, 100_000.0, "Deposit approved", at(-20)); credit(sara, -200.0, "Invoice INV-1001 paid", at(-10))
    credit(omar, 80.0, "Deposit approved", at(-8))
    credit(adam, 420.0, "Salary bonus", at(-10)); credit(lina, 150.0, "Expense refund", at(-4))
    companyAccounts += CompanyAccount(nextId(), "Lornetra Operations", "Lornetra Ltd", "First National Bank", "0012345678", "US00FNB0012345678")
    companyAccounts += CompanyAccount(nextId(), "Lornetra Payments", "Lornetra Ltd", "City Savings Bank", "0098765432", "US00CSB0098765432")
    payAccounts += PayAccount(nextId(), sara.id, "Sara Personal", "City Savings Bank", "5566778899", "US00CSB5566778899", true)
    val omarAccount = PayAccount(nextId(), omar.id, "Omar Main", "First National Bank", "1122334455", null, true).also { payAccounts += it }
    payAccounts += PayAccount(nextId(), adam.id, "Adam Salary", "First National Bank", "9988776655", "US00FNB9988776655", true)
    val receipt = store("receipts", "deposit-receipt.png", "image/png", png(0x9E9E9E))
    walletRequests += WalletRequest(nextId(), sara.id, "deposit", 250.0, companyAccounts[0].id, "TRX-5521", "Top-up for next invoice", receipt, at(-1))
    walletRequests += WalletRequest(nextId(), omar.id, "withdrawal", 30.0, omarAccount.id, null, "Refund of unused credit", null, at(-2))
    walletRequests += WalletRequest(nextId(), sara.id, "deposit", 100_000.0, companyAccounts[1].id, "TRX-4410", null, null, at(-20), "approved")

    // Projects, milestones, tasks and files.
    val site = Project(nextId(), sara.id, adam.id, "Company Website Redesign", "active", day(30)).also { projects += it }
    val app = Project(nextId(), sara.id, adam.id, "Booking App MVP", "completed", day(-15)).also { projects += it }
    val brand = Project(nextId(), omar.id, adam.id, "Brand Identity", "active", day(45)).also { projects += it }
    fun milestone(p: Project, title: String, status: String, due: Long) = Milestone(nextId(), p.id, title, status, day(due)).also { milestones += it }
    milestone(site, "Discovery", "completed", -20)
    val design = milestone(site, "Design", "in_progress", 7)
    val build = milestone(site, "Development", "pending", 25)
    milestone(app, "Prototype", "completed", -40); milestone(app, "Launch", "completed", -15)
    val logo = milestone(brand, "Logo concepts", "pending", 14)
    fun task(p: Project, m: Milestone?, title: String, status: String, priority: String, due: Long, vararg who: Person) =
        Task(nextId(), p.id, m?.id, title, "$title for ${p.name}.", priority, status, day(due), at(-5), who.map { it.id }).also { tasks += it }
    task(site, design, "Homepage mockup", "in_progress", "high", 2, lina)
    task(site, design, "Style guide", "completed", "medium", -3, lina)
    task(site, design, "Contact form layout", "under_review", "low", 1, lina)
    task(site, build, "Set up the CMS", "pending", "high", 10, lina, adam)
    task(brand, logo, "Client kickoff notes", "pending", "medium", 3, adam)
    projectFiles += PFile(nextId(), site.id, "project-brief.pdf", "pdf", store("projects", "project-brief.pdf", "application/pdf", "%PDF-1.4\n% project brief\n".toByteArray()), at(-18))
    projectFiles += PFile(nextId(), site.id, "wireframes.png", "image", store("projects", "wireframes.png", "image/png", png(0xB0BEC5)), at(-6))

    // Orders and products: hosting due for renewal, a domain, an expired certificate.
    fun product(name: String, type: String, domain: String?, price: Double, months: Int, starts: Long, expires: Long, amount: Double) {
        val p = Product(nextId(), name, type, domain, 10.0, if (months == 12) "yearly" else "monthly", months, price)
        orders += Order(nextId(), sara.id, "product", "ORD-${3000 + orders.size}", name, domain ?: type, if (expires < 0) "expired" else "active",
            amount, at(starts), day(starts), day(expires), null, p)
    }
    product("Business Hosting", "hosting", null, 120.0, 12, -353, 12, 130.0)
    product("sara-studio.com", "domain", "sara-studio.com", 15.0, 12, -165, 200, 15.0)
    product("SSL Certificate", "ssl", null, 40.0, 12, -370, -5, 40.0)
    orders += Order(nextId(), sara.id, "gig", "ORD-3010", "Logo Design", "Standard package", "completed", 150.0, at(-30), invoiceNumber = "INV-1001")
    orders += Order(nextId(), sara.id, "gig", "ORD-3011", "SEO Audit", "Basic package", "pending", 90.0, at(-2))

    // Invoices in PKR, or in USD at 280 PKR a dollar: one paid, one the wallet can pay, one bigger than the wallet.
    invoices += Invoice(nextId(), sara.id, site.id, "INV-1001", 200.0, 0.0, "paid", day(-12), day(-5))
    invoices += Invoice(nextId(), sara.id, site.id, "INV-1002", 300.0, 300.0, "unpaid", day(-3), day(10), "USD", 280.0)
    invoices += Invoice(nextId(), sara.id, app.id, "INV-1003", 1200.0, 1200.0, "overdue", day(-30), day(-5), "USD", 280.0)
    invoices += Invoice(nextId(), omar.id, brand.id, "INV-1004", 450.0, 450.0, "unpaid", day(-1), day(14))

    // Updates (one with an image) and notifications.
    val mockup = store("updates", "homepage-mockup.png", "image/png", png(0xFF7043))
    updates += Update(nextId(), sara.id, site.id, "Homepage design ready", "The first homepage mockup is ready for review.",
        "We finished the first homepage mockup. Please review it and send us your comments.", day(-1), true, false,
        listOf(UpdateAttachmentItem(nextId(), "image", "homepage-mockup.png", mockup), UpdateAttachmentItem(nextId(), "link", "Design board", "https://example.com/board")))
    updates += Update(nextId(), sara.id, site.id, "Server migration scheduled", "Hosting moves to the new server on Friday.",
        "Your site moves to the new server on Friday night; expect a few minutes of downtime.", day(-3), false, false)
    updates += Update(nextId(), sara.id, site.id, "Discovery phase complete", "Discovery is done.", "Discovery is done and the sitemap is approved.", day(-20), false, true)
    updates += Update(nextId(), omar.id, brand.id, "Kickoff scheduled", "Kickoff meeting on Monday.", "We meet on Monday to start the logo concepts.", day(-1), false, false)
    fun notice(p: Person, type: String, title: String, text: String, ref: Int?, refType: String?, read: Boolean, ago: Long) =
        Notice(nextId(), p.id, type, title, text, ref, refType, read, at(-ago)).also { notices += it }
    notice(sara, "invoice", "New invoice", "Invoice INV-1002 for 300.00 USD was issued.", invoices[1].id, "invoice", false, 3)
    notice(sara, "update", "Project update", "Homepage design ready", updates[0].id, "update", false, 1)
    notice(sara, "payment", "Payment received", "We received your payment for INV-1001.", invoices[0].id, "invoice", true, 10)
    notice(adam, "task", "New task", "Client kickoff notes was assigned to you.", tasks.last().id, "task", false, 2)
    notice(admin, "wallet", "Deposit request", "Sara Malik asked to deposit 250.00.", walletRequests[0].id, "wallet_request", false, 1)

    // Proposals: two can still be answered, one is signed.
    fun proposal(number: String, title: String, status: String, valid: Long, items: List<Pair<String, Double>>) = Proposal(
        nextId(), sara.id, number, title, status, site.name, day(-4), day(valid), "Thank you for considering Lornetra for $title.",
        "Prices exclude third-party licences.", items.map { (name, price) -> ProposalItem(nextId(), name, "$name, delivered and tested.", 1.0, price, price) },
        listOf(ProposalSection(nextId(), "Scope", "Everything listed under the items."), ProposalSection(nextId(), "Timeline", "Four weeks from acceptance.")),
        listOf(ProposalPackage(nextId(), "Standard", items.sumOf { it.second }, "Everything above", "Support by email\nMonthly report", true)),
        discount = 50.0, tax = 25.0, currency = "USD",
    ).also { proposals += it }
    proposal("PR-2001", "Website Maintenance Plan", "sent", 20, listOf("Monthly updates" to 400.0, "Security monitoring" to 200.0))
    proposal("PR-2002", "SEO Package", "sent", 10, listOf("Keyword research" to 300.0, "On-page fixes" to 350.0))
    proposal("PR-2000", "Initial Website Build", "accepted", -30, listOf("Website build" to 2000.0)).apply { signerName = "Sara Malik"; signedAt = at(-40) }

    // Leaves, salary, performance.
    leaves += Leave(nextId(), lina.id, day(5), day(6), "Family event", at(-1))
    leaves += Leave(nextId(), adam.id, day(12), day(14), "Short holiday", at(-2))
    leaves += Leave(nextId(), lina.id, day(-40), day(-39), "Medical appointment", at(-45), "approved", "Get well soon", "no_deduction")
    salaryPlans[adam.id] = SalaryPlanDetail("Manager monthly", "Base salary and allowance", 2500.0, "monthly", null, day(20), day(-10), "wallet")
    salaryPlans[lina.id] = SalaryPlanDetail("Developer monthly", "Base salary", 1800.0, "monthly", null, day(20), day(-10), "bank")
    slips[adam.id] = listOf(SalarySlipItem(nextId(), day(-10), 2500.0, 2500.0, "paid", null, "Manager monthly"),
        SalarySlipItem(nextId(), day(-41), 2500.0, 2500.0, "paid", null, "Manager monthly"))
    slips[lina.id] = listOf(SalarySlipItem(nextId(), day(-10), 1800.0, 1800.0, "paid", null, "Developer monthly"))
    performance[adam.id] = EmployeePerformanceStats(22, 20, 1, 1, 2, 0, 8.1, 162.0, 22, 90.9)
    performance[lina.id] = EmployeePerformanceStats(22, 21, 1, 0, 1, 1, 7.8, 163.8, 22, 95.5)

    // The company's ledger, of several source types, two of them today.
    fun entry(account: String, label: String, direction: String, amount: Double, source: String, ago: Long) = AdminTransactionItem(
        nextId(), account, admin.fullName, if (direction == "in") "income" else "expense", label, direction, amount, source,
        "$label ($source)", "REF-${ledger.size + 100}", day(-ago),
    ).also { ledger += it }
    entry("Lornetra Operations", "Booking App final payment", "in", 1500.0, "project_income", 15)
    entry("Lornetra Operations", "Invoice INV-1001", "in", 200.0, "invoice", 10)
    entry("Lornetra Operations", "Salary Adam Reyes", "out", 2500.0, "salary", 10)
    entry("Lornetra Payments", "Move to payments account", "out", 300.0, "transfer", 6)
    entry("Lornetra Operations", "Server hosting", "out", 120.0, "expense", 0)
    entry("Lornetra Operations", "Website deposit", "in", 400.0, "project_income", 0)

    // Chats: Sara's support conversation, Adam and Lina's team chat, two groups.
    val support = SupportConvo(nextId(), sara.id).also { supportConvos += it }
    fun say(thread: String, who: Person, text: String, ago: Int, read: Boolean) =
        Msg(nextId(), thread, who.id, text, null, minutesAgo(ago), read = read).also { msgs += it }
    say("s${support.id}", sara, "Hello, when will the homepage be ready?", 300, true)
    say("s${support.id}", adam, "Hi Sara, we plan to share it this week.", 280, true)
    say("s${support.id}", adam, "The mockup is in your updates now.", 30, false)
    val team = TeamConvo(nextId(), adam.id, lina.id).also { teamConvos += it }
    say("t${team.id}", lina, "Can you review the CMS setup?", 120, true).reactions["👍"] = linkedSetOf(adam.id)
    say("t${team.id}", adam, "Sure, after lunch.", 110, true)
    say("t${team.id}", lina, "Thanks! I pushed the last changes.", 20, false)
    val icon = store("group_icons", "website-team.png", "image/png", png(0x00897B))
    val websiteTeam = Group(nextId(), "Website Team", "Everything about the website redesign", icon, adam.id, at(-30)).also { groups += it }
    websiteTeam.members[adam.id] = Seat("admin", at(-30)); websiteTeam.members[lina.id] = Seat("member", at(-30))
    val general = Group(nextId(), "General", "Company-wide announcements", null, admin.id, at(-60)).also { groups += it }
    general.members[admin.id] = Seat("admin", at(-60)); general.members[adam.id] = Seat("member", at(-60)); general.members[lina.id] = Seat("member", at(-60))
    msgs += Msg(nextId(), "g${websiteTeam.id}", adam.id, "Adam Reyes created the group", null, minutesAgo(60 * 24 * 30), system = true)
    say("g${websiteTeam.id}", adam, "Kickoff is on Monday at 10.", 200, false)
    say("g${websiteTeam.id}", lina, "I'll prepare the mockups.", 190, false)
    say("g${general.id}", admin, "Welcome to the new workspace!", 600, false)
    websiteTeam.members.getValue(adam.id).lastRead = msgs.last { it.thread == "g${websiteTeam.id}" }.id - 1

    // One active announcement, one old.
    val banner = store("system_updates", "v2-banner.png", "image/png", png(0xF9A825))
    systemUpdates += SysUpdate(nextId(), "Version 1.5", "Bug fixes.", null, at(-90), false)
    systemUpdates += SysUpdate(nextId(), "A new look is here", "The app has a fresh design, faster chats and a wallet overview.", banner, at(-1), true)
}
