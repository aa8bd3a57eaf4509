package com.lornetra.pms.trivxapp.util

import androidx.compose.ui.graphics.Color
import androidx.core.text.HtmlCompat
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** "PKR 1,234.00"; a null currency code means PKR. No sign: callers add their own. */
fun formatCurrency(amount: Number, currencyCode: String? = null): String =
    String.format(Locale.US, "%s %,.2f", currencyCode?.takeIf { it.isNotBlank() } ?: "PKR", amount.toDouble())

private val displayDate = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)

/** "yyyy-MM-dd…" (a date, or a timestamp) as "Mar 5, 2024"; blank gives "", unreadable stays as is. */
fun formatDate(raw: String?): String {
    if (raw.isNullOrBlank()) return ""
    return runCatching { LocalDate.parse(raw.take(10)).format(displayDate) }.getOrDefault(raw)
}

/** snake_case status, priority or type as Title Case: "project_income" gives "Project Income". */
fun statusLabel(status: String?): String =
    if (status.isNullOrBlank()) "—"
    else status.split('_', ' ').filter { it.isNotBlank() }.joinToString(" ") { it.lowercase().replaceFirstChar(Char::titlecase) }

fun invoiceStatusColor(status: String?): Color = when (status?.lowercase()) {
    "paid", "active", "completed", "approved" -> lornetraSuccess
    "overdue", "unpaid", "cancelled", "expired", "rejected" -> lornetraDanger
    "pending", "sent", "partial", "partially_paid", "processing" -> lornetraOrange
    else -> lornetraGrayMid
}

fun orderStatusColor(status: String?): Color = invoiceStatusColor(status)

/** "+" for money coming in, "-" going out; the tint of [walletDirectionColor] agrees. */
fun walletAmountPrefix(direction: String?): String = when (direction) {
    "in" -> "+"
    "out" -> "-"
    else -> ""
}

fun walletDirectionColor(direction: String?): Color = when (direction) {
    "in" -> lornetraSuccess
    "out" -> lornetraDanger
    else -> lornetraGrayMid
}

/** "≈ PKR …" for an amount in another currency; null when it is already PKR. */
fun pkrEquivalentText(amount: Double, currencyCode: String?, exchangeRate: Double): String? =
    if (currencyCode.isNullOrBlank() || currencyCode.equals("PKR", ignoreCase = true)) null
    else "≈ ${formatCurrency(amount * exchangeRate, "PKR")}"

fun String.htmlToPlainText(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
