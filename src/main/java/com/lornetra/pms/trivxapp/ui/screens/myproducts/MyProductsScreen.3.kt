package com.lornetra.pms.trivxapp.ui.screens.myproducts

import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.MyProductItem
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import com.lornetra.pms.trivxapp.util.formatCurrency
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.roundToInt

@Composable
private fun RenewProductForm(
    product: MyProductItem,
    bankAccounts: List<CompanyAccount>,
    isSubmitting: Boolean,
    submitError: String?,
    submitSuccess: String?,
    onSubmit: (months: Int, bankName: String?, bankRefNo: String?, receipt: File?) -> Unit
) {
    val context = LocalContext.current
    // The options are rebuilt only when the product's billing cycle changes.
    val options = remember(product.current_billing_cycle_months) {
        allowedDurations(product.current_billing_cycle_months)
    }
    // The state is not keyed, so the user's choice survives recomposition. It starts at the
    // smallest option not shorter than the current billing cycle.
    var months by remember {
        val initial = options.first { it >= product.current_billing_cycle_months }
            .takeIf { it in options } ?: options.first()
        mutableIntStateOf(initial)
    }
    // No account is preselected, even when bankAccounts holds a single entry.
    var selectedAccount by remember { mutableStateOf<CompanyAccount?>(null) }
    var accountMenuOpen by remember { mutableStateOf(false) }
    var durationMenuOpen by remember { mutableStateOf(false) }
    var bankRefNo by remember { mutableStateOf("") }
    var updatePaymentMethod by remember { mutableStateOf("") }
    var receiptFile by remember { mutableStateOf<File?>(null) }
    var receiptName by remember { mutableStateOf<String?>(null) }
    var localError by remember { mutableStateOf<String?>(null) }

    // Copy the picked file into the cache dir so it can be handed on as a File.
    val pickFile = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        try {
            // Falls back from DISPLAY_NAME to the URI's last path segment, then to "receipt", when
            // the query returns no cursor, the column is missing or the cursor is empty.
            val name = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst() && idx >= 0) cursor.getString(idx) else null
            } ?: uri.lastPathSegment ?: "receipt"
            // Keep only plain characters so the copy stays inside the cache dir.
            val safeName = "renew_${product.product_name}_$name".replace(Regex("[^A-Za-z0-9._-]"), "_")
            // A null stream returns without touching state, so an earlier successful pick stays
            // selected.
            val input = context.contentResolver.openInputStream(uri) ?: return@rememberLauncherForActivityResult
            // Picking a file with the same product and display name again overwrites the earlier
            // copy, since the stream truncates the existing file.
            val file = File(context.cacheDir, safeName).apply {
                outputStream().use { out -> input.use { it.copyTo(out) } }
            }
            receiptFile = file
            receiptName = name
        } catch (_: Exception) {
            receiptFile = null
            receiptName = null
        }
    }

    // This is a per-month rate from the current cycle, with 12 months assumed when the cycle is
    // zero or negative. For example, a price of 1000 over 12 months is about 83.33 a month, and 6
    // months gives a total of 500.
    val perMonth = product.current_price /
        (if (product.current_billing_cycle_months > 0) product.current_billing_cycle_months else 12)
    // The total is for display only. onSubmit receives the month count, not this amount.
    val total = (perMonth * months).roundToInt()
    val newExpiry = remember(product.expires_at, months) {
        val cal = Calendar.getInstance()
        val base = product.expires_at?.let {
            // An unparseable or missing expiry gives a null base, so the new expiry counts from
            // today.
            runCatching { SimpleDateFormat("yyyy-MM-dd").parse(it)?.time }.getOrNull()
        }
        // Anchor off the current expiry if it's still in the future so
        // renewing early doesn't "lose" days already paid for.
        if (base != null && base > System.currentTimeMillis()) cal.timeInMillis = base
        // Calendar clamps the day to the target month's length. Day 31 plus one month lands on the
        // last day of a shorter month.
        cal.add(Calendar.MONTH, months)
        // The date is formatted in the device's default locale and time zone.
        SimpleDateFormat("MMM d, yyyy").format(cal.time)
    }

    Column(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 8.dp, bottom = 4.dp)
        .background(lornetraSurface, lornetraShape)
        .padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Sync, contentDescription = null, tint = lornetraOrange,
                modifier = Modifier.padding(end = 6.dp))
            Text("Renew — ${product.product_name}",
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = lornetraDark)
        }

        // Duration picker + running total, side by side
        Row(
            modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(modifier = Modifier.weight(1f)) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(lornetraCardTint, lornetraShape)
                        .clickable { durationMenuOpen = true }
                        .padding(horizontal = 12.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(durationLabel(months), fontSize = 13.sp, fontWeight = FontWeight.Medium, color = lornetraDark)
                    Icon(Icons.Filled.ArrowDropDown, null, tint = lornetraGrayMid)
                }
                DropdownMenu(expanded = durationMenuOpen, onDismissRequest = { durationMenuOpen = false }) {
                    options.forEach { opt ->
                        DropdownMenuItem(
                            text = { Text(durationLabel(opt)) },
                            onClick = { months = opt; durationMenuOpen = false },
                        )
                    }
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("Total", fontSize = 10.sp, color = lornetraGrayMid)
                Text(formatCurrency(total), fontSize = 15.sp, fontWeight = FontWeight.Bold, color = lornetraDark)
            }
        }
        Text("New expiry: $newExpiry", fontSize = 11.sp, color = lornetraGrayMid,
            modifier = Modifier.padding(top = 6.dp))

        // Company bank account to pay into
        Column(modifier = Modifier.padding(top = 12.dp)) {
            Text("Pay into", fontSize = 12.sp, color = lornetraGrayMid,
                modifier = Modifier.padding(bottom = 6.dp))
            Box(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(lornetraCardTint, lornetraShape)
                        .clickable { accountMenuOpen = true }
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(selectedAccount?.account_name ?: "Select a bank account",
                        fontSize = 13.sp, fontWeight = FontWeight.Medium, color = lornetraDark,
                        modifier = Modifier.weight(1f),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Icon(Icons.Filled.ArrowDropDown, null, tint = lornetraGrayMid)
                }
                DropdownMenu(expanded = accountMenuOpen, onDismissRequest = { accountMenuOpen = false }) {
                    bankAccounts.forEach { acct ->
                        DropdownMenuItem(
                            text = { Text(acct.account_name ?: "—") },
                            onClick = { selectedAccount = acct; accountMenuOpen = false },
                        )
                    }
                }
            }
        }

        Column(modifier = Modifier.padding(top = 10.dp)) {
            OutlinedTextField(
                value = bankRefNo, onValueChange = { bankRefNo = it }, label = { Text("Reference number (UTR/Txn ID)") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true, shape = lornetraShape,
            )
        }

        Column(modifier = Modifier.padding(top = 10.dp)) {
            OutlinedTextField(
                value = updatePaymentMethod,
                onValueChange = { updatePaymentMethod = it },
                label = { Text("Add / update your payment method") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = false, shape = lornetraShape,
            )
        }

        Column(modifier = Modifier.padding(top = 10.dp)) {
            OutlinedButton(
                onClick = { pickFile.launch("*/*") },
                modifier = Modifier.fillMaxWidth(),
                shape = lornetraShape
            ) {
                // This shows the display name from the picker, not the sanitized cache file name.
                Text(receiptName ?: "Upload Payment Receipt / Proof")
            }
        }

        // A local validation message takes precedence over the caller's submitError until a submit
        // with a receipt clears it.
        val error = localError ?: submitError
        if (error != null) {
            Text(error, color = lornetraDanger, fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp))
        }
        if (submitSuccess != null) {
            Text(submitSuccess, color = lornetraSuccess, fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp))
        }

        Column(modifier = Modifier.padding(top = 12.dp)) {
            Button(
                onClick = {
                    if (receiptFile == null) {
                        localError = "Upload a payment receipt to continue."
                    } else {
                        localError = null
                        onSubmit(
                            months,
                            selectedAccount?.account_name,
                            bankRefNo.ifBlank { null },
                            receiptFile
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSubmitting,
                colors = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White),
                shape = lornetraShape,
            ) {
                // The label and the disabled state both follow isSubmitting, so a second tap
                // cannot fire while a request is in flight.
                Text(if (isSubmitting) "Submitting…" else "Submit Renewal Request")
            }
        }
    }
}
