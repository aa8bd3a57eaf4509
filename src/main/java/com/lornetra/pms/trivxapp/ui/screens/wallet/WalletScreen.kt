package com.lornetra.pms.trivxapp.ui.screens.wallet

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.repository.copyUriToTempFile
import com.lornetra.pms.trivxapp.ui.screens.lock.rememberSensitiveActionConfirmer
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.BalanceHeroCard
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassInlineFeedbackBanner
import com.lornetra.pms.trivxapp.ui.theme.InfoBanner
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.StatTile
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.statusLabel
import com.lornetra.pms.trivxapp.util.walletAmountPrefix
import com.lornetra.pms.trivxapp.util.walletDirectionColor
import java.io.File

/**
 * The client's wallet. [openFormKey] ("deposit" or "withdraw") opens that form, as the home
 * tab's shortcuts ask.
 */
@Composable
fun WalletScreen(openFormKey: String? = null, viewModel: WalletViewModel = viewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    LaunchedEffect(Unit) { viewModel.autoRefresh() }
    WalletScreenContent(
        uiState = uiState,
        onSubmitDeposit = viewModel::submitDeposit,
        onSubmitWithdrawal = viewModel::submitWithdrawal,
        onClearResult = viewModel::clearSubmitMessages,
        onRefresh = viewModel::refresh,
        openFormKey = openFormKey,
    )
}

/** Balance, the two request forms, requests and transactions; shared by the client and employee wallets. */
@Composable
fun WalletScreenContent(
    uiState: WalletUiState,
    onSubmitDeposit: (Double, Int, String, String, File) -> Unit,
    onSubmitWithdrawal: (Int, Double, String) -> Unit,
    onClearResult: () -> Unit,
    onRefresh: () -> Unit,
    openFormKey: String? = null,
) {
    // "deposit", "withdraw" or null; a new key from the caller opens its form.
    var form by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(openFormKey) { if (openFormKey == "deposit" || openFormKey == "withdraw") form = openFormKey }
    val listState = rememberLazyListState()
    // A recorded request closes its form and brings its message, under the balance, into view.
    LaunchedEffect(uiState.submitSuccess) {
        if (uiState.submitSuccess != null) {
            form = null
            listState.scrollToItem(0)
        }
    }
    val confirmer = rememberSensitiveActionConfirmer("Confirm it's you to withdraw")
    val openForm = { key: String? -> onClearResult(); form = if (form == key) null else key }

    GlassBackdrop { hazeState ->
        if (uiState.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = lornetraOrange) }
            return@GlassBackdrop
        }
        LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = onRefresh) {
            LazyColumn(Modifier.fillMaxSize(), listState, contentPadding = PaddingValues(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item {
                    BalanceHeroCard(
                        title = "Wallet Balance",
                        amount = formatCurrency(uiState.wallet.balance),
                        subtitle = "Available ${formatCurrency(uiState.wallet.available)}",
                        action1 = Icons.Filled.ArrowUpward to "Add Funds",
                        onAction1 = { openForm("deposit") },
                        action2 = Icons.Filled.ArrowDownward to "Withdraw",
                        onAction2 = { openForm("withdraw") },
                        hazeState = hazeState,
                    )
                }
                uiState.errorMessage?.let { item { Text(it, color = lornetraDanger, fontSize = 13.sp) } }
                uiState.submitSuccess?.let { item { GlassInlineFeedbackBanner(it, lornetraSuccess) } }
                when (form) {
                    "deposit" -> item {
                        SectionCard("Add Funds", hazeState = hazeState) {
                            DepositForm(uiState, onSubmitDeposit)
                        }
                    }
                    "withdraw" -> item {
                        SectionCard("Withdraw", hazeState = hazeState) {
                            WithdrawForm(uiState) { accountId, amount, note ->
                                confirmer.require { onSubmitWithdrawal(accountId, amount, note) }
                            }
                        }
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        StatTile(formatCurrency(uiState.wallet.withdrawable), "Withdrawable", Modifier.weight(1f), hazeState)
                        StatTile(formatCurrency(uiState.wallet.escrow), "In escrow", Modifier.weight(1f), hazeState)
                    }
                }
                item { StatTile(formatCurrency(uiState.wallet.spendable), "Spendable", Modifier.fillMaxWidth(), hazeState) }
                if (uiState.outstandingInvoices.count > 0) {
                    item {
                        InfoBanner(
                            Icons.Filled.ReceiptLong,
                            "-${formatCurrency(uiState.outstandingInvoices.amount)}",
                            "${uiState.outstandingInvoices.count} outstanding invoice${if (uiState.outstandingInvoices.count == 1) "" else "s"}",
                            lornetraDanger,
                            hazeState,
                        )
                    }
                }
                item {
                    SectionCard("Requests", hazeState = hazeState) {
                        if (uiState.requests.isEmpty()) EmptyStateText("No deposit or withdrawal requests yet.")
                        uiState.requests.forEach { request ->
                            ActivityRow(
                                icon = if (request.kind == "withdrawal") Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward,
                                title = statusLabel(request.kind),
                                subtitle = formatDate(request.created_at),
                                trailing = formatCurrency(request.amount),
                                trailingSub = statusLabel(request.status),
                            )
                        }
                    }
                }
                item {
                    SectionCard("Transactions", hazeState = hazeState) {
                        if (uiState.transactions.isEmpty()) EmptyStateText("No transactions yet.")
                        uiState.transactions.forEach { tx ->
                            ActivityRow(
                                icon = if (tx.direction == "in") Icons.Filled.ArrowUpward else Icons.Filled.ArrowDownward,
                                title = tx.label ?: "Transaction",
                                subtitle = formatDate(tx.created_at),
                                iconTint = walletDirectionColor(tx.direction),
                                trailing = "${walletAmountPrefix(tx.direction)}${formatCurrency(tx.amount)}",
                                trailingColor = walletDirectionColor(tx.direction),
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun DepositForm(uiState: WalletUiState, onSubmit: (Double, Int, String, String, File) -> Unit) {
    var accountId by remember { mutableStateOf<Int?>(null) }
    var amount by remember { mutableStateOf("") }
    var reference by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var receipt by remember { mutableStateOf<File?>(null) }
    var localError by remember { mutableStateOf<String?>(null) }

    CompanyAccountPicker(uiState.companyAccounts, accountId) { accountId = it }
    FormField("Amount", amount, KeyboardType.Decimal) { amount = it }
    FormField("Reference number (UTR/Txn ID)", reference) { reference = it }
    FormField("Note", note) { note = it }
    ReceiptPickerButton("deposit", receipt) { receipt = it }
    FormMessages(localError ?: uiState.submitError, null)
    SubmitButton(if (uiState.isSubmitting) "Submitting…" else "Submit Deposit Request", !uiState.isSubmitting) {
        val value = amount.toDoubleOrNull()
        val id = accountId
        val file = receipt
        localError = when {
            value == null -> "Enter the amount."
            id == null -> "Choose the account you paid into."
            file == null -> "Upload a payment receipt to continue."
            else -> null.also { onSubmit(value, id, reference.trim(), note.trim(), file) }
        }
    }
}

@Composable
private fun WithdrawForm(uiState: WalletUiState, onSubmit: (Int, Double, String) -> Unit) {
    // The default payment account is preselected.
    var accountId by remember { mutableStateOf(uiState.myAccounts.firstOrNull { it.is_default }?.id) }
    var amount by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var localError by remember { mutableStateOf<String?>(null) }

    Text("Withdrawable ${formatCurrency(uiState.wallet.withdrawable)}", color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(bottom = 6.dp))
    if (uiState.myAccounts.isEmpty()) {
        Text("Add a payment account in your profile to withdraw.", color = lornetraGrayMid, fontSize = 12.sp)
    }
    AccountPicker("Send to", uiState.myAccounts.map { it.id to "${it.account_title ?: "Account"} • ${it.account_number.orEmpty()}" }, accountId) { accountId = it }
    FormField("Amount", amount, KeyboardType.Decimal) { amount = it }
    FormField("Note", note) { note = it }
    FormMessages(localError ?: uiState.submitError, null)
    SubmitButton(if (uiState.isSubmitting) "Submitting…" else "Request Withdrawal", !uiState.isSubmitting) {
        val value = amount.toDoubleOrNull()
        val id = accountId
        localError = when {
            value == null -> "Enter the amount."
            id == null -> "Choose one of your payment accounts."
            else -> null.also { onSubmit(id, value, note.trim()) }
        }
    }
}

/** A dropdown of (id, label) accounts; shows "Select an account" until one is chosen. */
@Composable
fun AccountPicker(label: String, options: List<Pair<Int, String>>, selectedId: Int?, onSelect: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Text(label, fontSize = 12.sp, color = lornetraGrayMid, modifier = Modifier.padding(top = 8.dp, bottom = 6.dp))
    Box(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().background(lornetraCardTint, lornetraShape).clickable { open = true }.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                options.firstOrNull { it.first == selectedId }?.second ?: "Select an account",
                fontSize = 13.sp, fontWeight = FontWeight.Medium, color = lornetraDark,
                modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Icon(Icons.Filled.ArrowDropDown, null, tint = lornetraGrayMid)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { (id, text) ->
                DropdownMenuItem(text = { Text(text) }, onClick = { onSelect(id); open = false })
            }
        }
    }
}

/** The company account a payment went into, with its bank details once chosen. */
@Composable
fun CompanyAccountPicker(accounts: List<CompanyAccount>, selectedId: Int?, onSelect: (Int) -> Unit) {
    AccountPicker("Pay into", accounts.map { it.id to "${it.account_name ?: "Account"} • ${it.bank_name.orEmpty()}" }, selectedId, onSelect)
    accounts.firstOrNull { it.id == selectedId }?.let { acct ->
        Text(
            listOfNotNull(acct.account_holder_name, acct.account_number, acct.iban).joinToString("\n"),
            color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp),
        )
    }
}

@Composable
fun FormField(label: String, value: String, keyboardType: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp), singleLine = true, shape = lornetraShape,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

/**
 * Picks a receipt with the system picker and copies it into the cache dir (named after [prefix]),
 * handing the copy to [onPicked]; shows the picked file's name once there is one.
 */
@Composable
fun ReceiptPickerButton(prefix: String, file: File?, onPicked: (File) -> Unit) {
    val context = LocalContext.current
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        val mime = context.contentResolver.getType(uri).orEmpty()
        val ext = listOf("png", "pdf", "gif", "webp").firstOrNull { mime.contains(it) } ?: "jpg"
        copyUriToTempFile(context, uri, "${prefix}_${System.currentTimeMillis()}.$ext")?.let(onPicked)
    }
    OutlinedButton(onClick = { pick.launch("*/*") }, modifier = Modifier.fillMaxWidth().padding(top = 10.dp), shape = lornetraShape) {
        Text(file?.name ?: "Upload Payment Receipt / Proof")
    }
}

@Composable
fun FormMessages(error: String?, success: String?) {
    if (error != null) Text(error, color = lornetraDanger, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
    if (success != null) Text(success, color = lornetraSuccess, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
}

@Composable
fun SubmitButton(label: String, enabled: Boolean, color: Color = lornetraSuccess, onClick: () -> Unit) {
    Button(
        onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth().padding(top = 12.dp), shape = lornetraShape,
        colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White),
    ) { Text(label) }
}
