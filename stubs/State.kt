// Stands in for the app's PHP backend: the in-memory state that its endpoints read and change,
// and the helpers that turn that state into the app's reply models.
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.AdminTransactionItem
import com.lornetra.pms.trivxapp.data.model.ChatMessageItem
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.EmployeePerformanceStats
import com.lornetra.pms.trivxapp.data.model.EmployeeRoleItem
import com.lornetra.pms.trivxapp.data.model.GroupReaction
import com.lornetra.pms.trivxapp.data.model.ProjectFile
import com.lornetra.pms.trivxapp.data.model.ProjectMilestone
import com.lornetra.pms.trivxapp.data.model.ProposalItem
import com.lornetra.pms.trivxapp.data.model.ProposalPackage
import com.lornetra.pms.trivxapp.data.model.ProposalSection
import com.lornetra.pms.trivxapp.data.model.SalaryPlanDetail
import com.lornetra.pms.trivxapp.data.model.SalarySlipItem
import com.lornetra.pms.trivxapp.data.model.UpdateAttachmentItem
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.data.model.WalletSummary
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class Person(
    val id: Int, var username: String, var email: String, var fullName: String, var phone: String?, val role: String,
    var password: String, val createdAt: String, var picture: String? = null, var jobRole: String? = null,
    var supportChat: Boolean = false, var active: Boolean = true, var balance: Double = 0.0,
)
class WalletTxn(val id: Int, val userId: Int, val label: String, val direction: String, val amount: Double, val createdAt: String)
class WalletRequest(
    val id: Int, val userId: Int, val kind: String, val amount: Double, val accountId: Int, val reference: String?,
    val note: String?, val receiptPath: String?, val createdAt: String, var status: String = "pending", var decisionNote: String? = null,
)
class PayAccount(val id: Int, val userId: Int, val title: String, val bank: String, val number: String, val iban: String?, var isDefault: Boolean)
class Project(val id: Int, val clientId: Int, val managerId: Int, val name: String, var status: String, val dueDate: String)
class Milestone(val id: Int, val projectId: Int, val title: String, var status: String, val dueDate: String)
class PFile(val id: Int, val projectId: Int, val filename: String, val fileType: String, val path: String, val createdAt: String)
class Task(
    val id: Int, val projectId: Int, val milestoneId: Int?, val title: String, val details: String, val priority: String,
    var status: String, val dueAt: String?, val createdAt: String, val employeeIds: List<Int>,
)
class Product(val id: Int, val name: String, val type: String, val domain: String?, val setupFee: Double, val billingCycle: String, val cycleMonths: Int, val price: Double)
class Order(
    val id: Int, val clientId: Int, val type: String, val number: String, val title: String, val subtitle: String?,
    var status: String, val amount: Double, val createdAt: String, var startsAt: String? = null, var expiresAt: String? = null,
    val invoiceNumber: String? = null, val product: Product? = null, val receiptPath: String? = null,
)
class Invoice(
    val id: Int, val clientId: Int, val projectId: Int?, val number: String, val amount: Double, var remaining: Double,
    var status: String, val issueDate: String, val dueDate: String, val currency: String = "PKR", val exchangeRate: Double = 1.0,
) {
    /** What is still owed, in PKR at the invoice's rate. */
    val remainingPkr get() = remaining * exchangeRate
}
class InvoicePayment(val id: Int, val invoiceId: Int, val accountId: Int, val reference: String, val proofPath: String?, var status: String = "pending")
class Update(
    val id: Int, val clientId: Int, val projectId: Int?, val title: String, val short: String, val description: String,
    val date: String, val pinned: Boolean, var read: Boolean, val attachments: List<UpdateAttachmentItem> = emptyList(),
)
class Notice(val id: Int, val userId: Int, val type: String, val title: String, val message: String, val refId: Int?, val refType: String?, var read: Boolean, val createdAt: String)
class Proposal(
    val id: Int, val clientId: Int, val number: String, val title: String, var status: String, val projectName: String?,
    val issueDate: String, val validUntil: String, val intro: String, val notes: String, val items: List<ProposalItem>,
    val sections: List<ProposalSection>, val packages: List<ProposalPackage>, val discount: Double, val tax: Double, val currency: String,
    var signerName: String? = null, var signedAt: String? = null, var declineReason: String? = null, var signatureUrl: String? = null,
)
class Leave(
    val id: Int, val employeeId: Int, var start: String, var end: String, var reason: String, val createdAt: String,
    var status: String = "pending", var decisionNote: String? = null, var salaryEffect: String? = null,
)
class Attachment(val type: String?, val filename: String?, val path: String, val size: Int?, val mime: String?, val duration: Double?)
/** A chat message; thread is "s<id>" (support), "t<id>" (team) or "g<id>" (group). */
class Msg(
    val id: Int, val thread: String, val senderId: Int, var text: String?, var att: Attachment?, val sentAt: String,
    val replyTo: Int? = null, val system: Boolean = false, var read: Boolean = false, var deletedForAll: Boolean = false,
) {
    val hiddenFor = HashSet<Int>()
    val reactions = LinkedHashMap<String, LinkedHashSet<Int>>()
}
class SupportConvo(val id: Int, val clientId: Int)
class TeamConvo(val id: Int, val a: Int, val b: Int) { val seenAt = HashMap<Int, String>() }
class Seat(var role: String, val joinedAt: String, var lastRead: Int = 0)
class Group(val id: Int, var name: String, var description: String, val icon: String?, val createdBy: Int, val createdAt: String) {
    val members = LinkedHashMap<Int, Seat>()
}
class SysUpdate(val id: Int, val title: String, val body: String, val imagePath: String?, val publishedAt: String, var active: Boolean) {
    val dismissedBy = HashSet<Int>()
}
class StoredFile(val mime: String, val bytes: ByteArray)

class State {
    var base = "http://127.0.0.1:8080/"
    private var seq = 0
    fun nextId() = ++seq

    /** Token to user id; signing out removes it. */
    val sessions = HashMap<String, Int>()
    /** Served files by path under the base URL, e.g. "shared/assets/media/chat/7_a.png". */
    val files = HashMap<String, StoredFile>()
    val people = mutableListOf<Person>()
    val walletTxns = mutableListOf<WalletTxn>()
    val walletRequests = mutableListOf<WalletRequest>()
    val payAccounts = mutableListOf<PayAccount>()
    val companyAccounts = mutableListOf<CompanyAccount>()
    val projects = mutableListOf<Project>()
    val milestones = mutableListOf<Milestone>()
    val projectFiles = mutableListOf<PFile>()
    val tasks = mutableListOf<Task>()
    val orders = mutableListOf<Order>()
    val invoices = mutableListOf<Invoice>()
    val invoicePayments = mutableListOf<InvoicePayment>()
    val updates = mutableListOf<Update>()
    val notices = mutableListOf<Notice>()
    val proposals = mutableListOf<Proposal>()
    val leaves = mutableListOf<Leave>()
    val roles = mutableListOf<EmployeeRoleItem>()
    val salaryPlans = HashMap<Int, SalaryPlanDetail>()
    val slips = HashMap<Int, List<SalarySlipItem>>()
    val performance = HashMap<Int, EmployeePerformanceStats>()
    val ledger = mutableListOf<AdminTransactionItem>()
    val supportConvos = mutableListOf<SupportConvo>()
    val teamConvos = mutableListOf<TeamConvo>()
    val groups = mutableListOf<Group>()
    val msgs = mutableListOf<Msg>()
    val systemUpdates = mutableListOf<SysUpdate>()

    init { seed() }

    fun person(id: Int?): Person = people.firstOrNull { it.id == id } ?: refuse("User not found.")
    fun person(username: String): Person = people.first { it.username == username }
    fun name(id: Int?) = people.firstOrNull { it.id == id }?.fullName
    fun url(path: String) = base + path
    fun projectName(id: Int?) = projects.firstOrNull { it.id == id }?.name

    fun Person.toUser() = User(id, username, email, fullName, phone, role, picture, createdAt)

    /** Withdrawals that are pending or approved are held until paid or rejected. */
    fun wallet(p: Person): WalletSummary {
        val held = walletRequests.filter { it.userId == p.id && it.kind == "withdrawal" && it.status in setOf("pending", "approved") }.sumOf { it.amount }
        val free = p.balance - held
        return WalletSummary(balance = p.balance, escrow = held, withdrawable = free, available = free, spendable = free)
    }

    fun credit(p: Person, amount: Double, label: String, time: String = now()) {
        p.balance += amount
        walletTxns += WalletTxn(nextId(), p.id, label, if (amount >= 0) "in" else "out", kotlin.math.abs(amount), time)
    }

    /** Stores bytes and returns their path under the base URL. */
    fun store(folder: String, name: String, mime: String, bytes: ByteArray): String {
        val path = "shared/assets/media/$folder/${nextId()}_" + name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        files[path] = StoredFile(mime, bytes)
        return path
    }

    fun milestoneOf(m: Milestone): ProjectMilestone {
        val list = tasks.filter { it.milestoneId == m.id }
        val doneCount = list.count { it.status == "completed" }
        val percent = if (list.isEmpty()) (if (m.status == "completed") 100 else 0) else doneCount * 100 / list.size
        return ProjectMilestone(m.id, m.title, m.status, m.dueDate, list.size, doneCount, percent)
    }

    /** Milestones done, milestones in all, percent done. */
    fun progress(p: Project): Triple<Int, Int, Int> {
        val list = milestones.filter { it.projectId == p.id }
        val doneCount = list.count { it.status == "completed" }
        return Triple(doneCount, list.size, if (list.isEmpty()) 0 else doneCount * 100 / list.size)
    }

    fun filesOf(p: Project) = projectFiles.filter { it.projectId == p.id }.map {
        ProjectFile(it.id, it.filename, it.fileType, files[it.path]?.bytes?.size ?: 0, it.path, it.createdAt)
    }

    fun reactions(m: Msg, me: Person) = m.reactions.filter { it.value.isNotEmpty() }.map { (emoji, ids) -> GroupReaction(emoji, ids.size, ids.toList(), me.id in ids) }

    fun chatItem(m: Msg, me: Person) = ChatMessageItem(
        m.id, m.senderId == me.id, m.text, m.att?.type, m.att?.filename, m.att?.path?.let(::url), m.att?.size,
        m.att?.mime, m.att?.duration, m.read, m.sentAt, m.deletedForAll, reactions(m, me),
    )

    fun preview(m: Msg) = when {
        m.deletedForAll -> "This message was deleted"
        !m.text.isNullOrBlank() -> m.text
        else -> m.att?.let { "[${it.type ?: "file"}] ${it.filename.orEmpty()}".trim() }
    }

    fun thread(id: String, me: Person) = msgs.filter { it.thread == id && me.id !in it.hiddenFor }

    /** Stores a message from the chat_send form fields; text may be empty when an attachment comes with it. */
    fun post(c: Call, thread: String): Msg {
        val path = c.str("attachment_path")?.takeIf { it.isNotBlank() }
        need(path == null || path in files, "Attachment not found; upload it first.")
        need(c.text("message").isNotEmpty() || path != null, "Message is empty.")
        val att = path?.let {
            Attachment(c.str("attachment_type"), c.str("attachment_filename"), it, c.int("attachment_size"), c.str("attachment_mime_type"), c.dbl("attachment_duration"))
        }
        return Msg(nextId(), thread, c.user.id, c.text("message"), att, now(), c.int("reply_to_message_id")).also { msgs += it }
    }

    /** Stores the "attachment" or "voice" part of an upload and describes it for the send call. */
    fun upload(c: Call, voice: Boolean): Map<String, Any?> {
        val part = c.files[if (voice) "voice" else "attachment"] ?: refuse("No file was uploaded.")
        need(part.bytes.isNotEmpty(), "The file is empty.")
        val path = store("chat", part.filename, part.mime, part.bytes)
        val category = if (voice) "voice" else if (part.mime.startsWith("image/")) "image" else "file"
        return ok("data" to com.lornetra.pms.trivxapp.data.model.ChatUploadData(
            path.substringAfterLast('/'), part.filename, path, part.bytes.size, part.mime, category, if (voice) c.dbl("duration") else null,
        ))
    }

    /** Toggles one user's emoji on a message. */
    fun toggle(m: Msg, c: Call): Map<String, Any?> {
        val emoji = c.text("emoji").ifEmpty { refuse("Missing emoji.") }
        val ids = m.reactions.getOrPut(emoji) { LinkedHashSet() }
        val added = if (c.user.id in ids) !ids.remove(c.user.id) else ids.add(c.user.id)
        return ok("action" to if (added) "added" else "removed", "message_id" to m.id, "reactions" to reactions(m, c.user))
    }

    fun delete(m: Msg, c: Call): Map<String, Any?> = when (c.str("delete_type")) {
        "for_me" -> { m.hiddenFor += c.user.id; done("Message deleted.") }
        "for_everyone" -> {
            need(m.senderId == c.user.id, "Only the sender can delete this for everyone.")
            m.deletedForAll = true; m.text = null; m.att = null
            done("Message deleted for everyone.")
        }
        else -> refuse("Unknown delete type.")
    }
}

private val DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun now(): String = LocalDateTime.now().format(DATETIME)
fun today(): String = LocalDate.now().toString()
/** A date relative to today, e.g. day(-3) is three days ago. */
fun day(offset: Long): String = LocalDate.now().plusDays(offset).toString()
fun at(offsetDays: Long, hour: Int = 10): String = LocalDate.now().plusDays(offsetDays).atTime(hour, 0).format(DATETIME)
fun minutesAgo(minutes: Int): String = LocalDateTime.now().minusMinutes(minutes.toLong()).format(DATETIME)
fun date(text: String?): LocalDate? = runCatching { LocalDate.parse(text.orEmpty().take(10)) }.getOrNull()
