/*
 * Lists the user's purchased products and lets them submit a renewal payment for renewable ones.
 * MyProductsScreen collects the view model's state and passes it, with callbacks that only
 * forward, to MyProductsScreenContent, which draws a pull-to-refresh list: back button, header
 * with counts, optional error banner, then a loading card, an empty card or one card per product.
 * The content owns which order is expanded, and only that card receives the view model's submit
 * error and success text. An expanded card shows RenewProductForm, which keeps its own field
 * state, derives a total and a new expiry date, copies a picked receipt into a File, and sends the
 * order id and form values up to submitRenewal. The small top-level helpers near the end only
 * write to the MutableState holders passed to them, so all form state stays owned by the form's
 * composition.
 */
package com.lornetra.pms.trivxapp.ui.screens.myproducts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.ui.theme.GlassAccent
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassCard
import com.lornetra.pms.trivxapp.ui.theme.GlassCircleButton
import com.lornetra.pms.trivxapp.ui.theme.GlassDanger
import com.lornetra.pms.trivxapp.ui.theme.GlassHeader
import com.lornetra.pms.trivxapp.ui.theme.GlassInlineFeedbackBanner
import com.lornetra.pms.trivxapp.ui.theme.GlassTextTertiary
import com.lornetra.pms.trivxapp.ui.theme.PageHeader
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.LornetraAppTheme
import java.io.File
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.data.model.MyProductItem
import com.lornetra.pms.trivxapp.ui.theme.LornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.LornetraDark
import com.lornetra.pms.trivxapp.ui.theme.LornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.LornetraOrangeDark
import com.lornetra.pms.trivxapp.util.formatCurrency
import com.lornetra.pms.trivxapp.util.formatDate
import dev.chrisbanes.haze.HazeState
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSuccess
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.roundToInt
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.data.repository.copyUriToTempFile

@Composable
fun MyProductsScreen(
    onNavigateToCatalog: () -> Unit = {},
    onNavigateBack: () -> Unit = {},
    viewModel: MyProductsViewModel = viewModel()
) {
    // The by-delegate reads the StateFlow's current value on every recomposition, so each new
    // uiState emitted by the view model redraws the whole content with the latest products, flags
    // and messages.
    val uiState by viewModel.uiState.collectAsState()

    // The event callbacks only forward to the view model, so the content composable stays usable
    // without it.
    MyProductsScreenContent(
        uiState = uiState,
        onBack = onNavigateBack,
        onSubmitRenewal = { orderId, months, reference, note, file ->
            viewModel.submitRenewal(orderId, months, reference, note, file)
        },
        onClearMessages = { viewModel.clearMessages() },
        onRefresh = { viewModel.refresh() }
    )
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun MyProductsScreenContent(
    uiState: MyProductsUiState,
    onBack: () -> Unit,
    onSubmitRenewal: (Int, Int, String, String, File) -> Unit = { _, _, _, _, _ -> },
    onClearMessages: () -> Unit = {},
    onRefresh: () -> Unit = {}
) {
    // Holds an order_id, so only one card is open at a time and null means
    // none is open. Plain remember drops this on configuration change, so the open card collapses
    // after rotation.
    var expandedOrderId by remember { mutableStateOf<Int?>(null) }

    // The match is exact and case-sensitive, so only a status string of exactly "active" counts.
    // For 5 products with 3 active and 1 due soon, the header reads "5 products · 3 active · 1
    // need renewal".
    val activeCount = uiState.products.count { it.status == "active" }
    // Products whose renewal is coming up or already overdue
    val dueSoonCount = uiState.products.count { it.renewal_urgency == "due_soon" || it.renewal_urgency == "expired" }

    // GlassBackdrop supplies the HazeState that the header and each product card take, so they
    // blur the same backdrop.
    GlassBackdrop { hazeState ->
        LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = onRefresh) {
            // The items below are emitted in a fixed order: back button, header, optional error
            // banner, then exactly one of the loading card, the empty card or the product list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The back button is an ordinary list item, so it scrolls away with the content
                // instead of staying pinned.
                item {
                    GlassCircleButton(
                        icon = Icons.Default.ArrowBack,
                        contentDescription = "Back",
                        onClick = onBack,
                        modifier = Modifier
                            .semantics { role = Role.Button }
                            .padding(bottom = 4.dp)
                    )
                }

                item {
                    GlassHeader(hazeState = hazeState) {
                        Column(modifier = Modifier.padding(20.dp)) {
                            PageHeader(
                                title = "My Products",
                                subtitle = "Track subscriptions, expiry, and renewal needs."
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            // The three counts are computed above on every recomposition from the
                            // full product list, so they change as soon as a refresh replaces
                            // uiState.products.
                            Text(
                                text = "${uiState.products.size} products · $activeCount active · $dueSoonCount need renewal",
                                style = MaterialTheme.typography.bodySmall,
                                color = GlassTextTertiary
                            )
                        }
                    }
                }

                // The banner is added alongside whatever comes next, so an error can appear above
                // the loading card, the empty card or a populated list.
                if (uiState.errorMessage != null) {
                    item {
                        GlassInlineFeedbackBanner(
                            message = uiState.errorMessage,
                            containerColor = GlassDanger,
                            modifier = Modifier.padding(20.dp)
                        )
                    }
                }

                // The full-card spinner shows only when nothing is loaded yet. During a refresh
                // with products already listed, the list stays and LornetraPullToRefresh shows
                // progress from isRefreshing instead.
                if (uiState.isLoading && uiState.products.isEmpty()) {
                    item {
                        GlassCard {
                            LoadingIndicator(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(32.dp)
                                    .wrapContentSize(Alignment.Center),
                                color = GlassAccent
                            )
                        }
                    }
                } else if (uiState.products.isEmpty()) {
                    // This empty card also shows when loading has finished with an error and no
                    // products, just below the error banner.
                    item {
                        GlassCard {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(32.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Icon(
                                    Icons.Default.Inventory2,
                                    contentDescription = null,
                                    modifier = Modifier.size(48.dp),
                                    tint = GlassTextTertiary
                                )
                                Spacer(modifier = Modifier.height(16.dp))
                                Text(
                                    text = "You don't have any purchased orders yet.",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = GlassTextTertiary
                                )
                            }
                        }
                    }
                } else {
                    // Keys must be unique across the list, because LazyColumn throws on duplicate
                    // keys. Keying by order_id also keeps the expanded card matched to its
                    // item when the list reorders or refreshes.
                    items(uiState.products, key = { it.order_id }) { item ->
                        MyProductCard(
                            item = item,
                            hazeState = hazeState,
                            bankAccounts = uiState.bankAccounts,
                            isSubmitting = uiState.isSubmitting,
                            isExpanded = expandedOrderId == item.order_id,
                            onToggleExpand = {
                                expandedOrderId = if (expandedOrderId == item.order_id) null else item.order_id
                                onClearMessages()
                            },
                            onSubmitRenewal = { months, reference, note, receipt ->
                                onSubmitRenewal(item.order_id, months, reference, note, receipt)
                            },
                            submitError = if (expandedOrderId == item.order_id) uiState.submitError else null,
                            submitSuccess = if (expandedOrderId == item.order_id) uiState.submitSuccess else null
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the content with the state class's default values and the no-op defaults for the
 * optional callbacks, so no view model is created.
 */
@Preview
@Composable
private fun MyProductsScreenPreview() {
    LornetraAppTheme {
        MyProductsScreenContent(
            uiState = MyProductsUiState(),
            onBack = {}
        )
    }
}

// A single product row: type icon, name, status, renewal date, amount and the renew toggle.
@Composable
private fun ProductRow(
    product: MyProductItem,
    isExpanded: Boolean,
    onToggle: () -> Unit
) {
    // ProductRow only reports taps through onToggle; which card is open is decided by
    // MyProductsScreenContent.
    Column(
        modifier  = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp)
    ) {
        // Header row
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The icon sits on a square tinted with its type colour at 12% alpha. Both colour and
            // icon come from productTypeColor and productTypeIcon for product_type.
            Box(
                modifier = Modifier.background(productTypeColor(product.product_type).copy(0.12f), RoundedCornerShape(10.dp)).padding(10.dp)
            ) { Icon(productTypeIcon(product.product_type), null, tint = productTypeColor(product.product_type), modifier = Modifier.padding(0.dp)) }
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    buildString {
                        // A null product_name adds nothing, so a product with only a domain shows
                        // a title that begins with " · ".
                        append(product.product_name ?: "")
                        if (product.domain_name != null) append(" · ${product.domain_name}")
                    },
                    color = LornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                Row(modifier = Modifier.padding(top = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only the first character is uppercased, so "active" shows as "Active" and
                    // "due_soon" as "Due_soon". The colour comes from statusColor for the raw
                    // status string.
                    Text(product.status.replaceFirstChar { it.uppercase() }, color = statusColor(product.status), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    // Without an expires_at the renewal date is left out entirely, and the urgency
                    // colour applies only to this text.
                    if (product.expires_at != null) {
                        Text(
                            "· Renews ${formatDate(product.expires_at)}",
                            color = when (product.renewal_urgency) {
                                "expired"  -> LornetraDanger
                                "due_soon" -> LornetraOrangeDark
                                else       -> LornetraGrayMid
                            },
                            fontSize = 11.sp
                        )
                    }
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // The amount shown is the sum of the recurring amount and the setup fee. For
                // example, an amount of 500 and a setup fee of 100 are formatted as 600.
                Text(formatCurrency(product.amount + product.setup_fee), color = LornetraDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // Non-renewable products get no toggle, so their card can never expand and never
                // shows the renew form.
                if (product.is_renewable) {
                    // The label mirrors the card's expanded flag, so the same tap target opens the
                    // form as "Renew" and closes it as "Cancel".
                    Text(
                        text     = if (isExpanded) "Cancel" else "Renew",
                        color    = LornetraOrange,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(top = 4.dp).clickable(onClick = onToggle)
                    )
                }
            }
        }
    }
}

/** One product: its row, and the renew form under it while it is expanded. */
@Composable
private fun MyProductCard(
    item: MyProductItem,
    hazeState: HazeState,
    bankAccounts: List<CompanyAccount>,
    isSubmitting: Boolean,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onSubmitRenewal: (months: Int, reference: String, note: String, receipt: File) -> Unit,
    submitError: String?,
    submitSuccess: String?,
) {
    // The form sits under the row inside the same GlassCard, so the card grows in place when it
    // expands.
    GlassCard(hazeState) {
        ProductRow(item, isExpanded, onToggleExpand)
        if (isExpanded) {
            // The form leaves composition when the card collapses, so all of its remembered fields
            // (duration, account, reference, note, receipt) start fresh the next time this card
            // opens.
            RenewProductForm(item, bankAccounts, isSubmitting, submitError, submitSuccess) { months, reference, note, receipt ->
                // The form's validation hands on only a picked receipt.
                if (receipt != null) onSubmitRenewal(months, reference, note, receipt)
            }
        }
    }
}

@Composable
private fun RenewProductForm(
    product: MyProductItem,
    bankAccounts: List<CompanyAccount>,
    isSubmitting: Boolean,
    submitError: String?,
    submitSuccess: String?,
    onSubmit: (months: Int, reference: String, note: String, receipt: File?) -> Unit
) {
    // The context is captured by the launcher callback below and used as the receiver for
    // savePickedReceipt.
    val context = LocalContext.current
    // Keyed on the billing cycle, so the allowed durations are recomputed only when the product's
    // cycle changes.
    val options = remember(product.current_billing_cycle_months) {
        allowedDurations(product.current_billing_cycle_months)
    }
    val months = remember {
        // The first allowed duration at least as long as the current cycle is chosen. For example,
        // if options were 1, 3, 6 and 12 with a 3-month cycle, the form would start on 3.
        val initial = options.first { it >= product.current_billing_cycle_months }
            .takeIf { it in options } ?: options.first()
        mutableIntStateOf(initial)
    }
    // No account is preselected, so the field shows its placeholder until the user picks one.
    val selectedAccount = remember { mutableStateOf<CompanyAccount?>(null) }
    val accountMenuOpen = remember { mutableStateOf(false) }
    val durationMenuOpen = remember { mutableStateOf(false) }
    val reference = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // Holds the copied receipt file, and receiptName holds the generated file name shown on the
    // attach button. Both are set only by savePickedReceipt.
    val receiptFile = remember { mutableStateOf<File?>(null) }
    val receiptName = remember { mutableStateOf<String?>(null) }
    val localError = remember { mutableStateOf<String?>(null) }

    // Copy the picked file into the cache dir so it can be handed on as a File.
    val pickFile = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> context.savePickedReceipt(product, receiptFile, receiptName, uri) }

    // The monthly price comes from the current price and the cycle length, with 12 months used
    // when the cycle is zero or negative. For example, a price of 1000.0 over a 3-month cycle
    // gives about 333.33 a month.
    val perMonth = product.current_price /
        (if (product.current_billing_cycle_months > 0) product.current_billing_cycle_months else 12)
    // The monthly price is multiplied by the chosen months and rounded to the nearest whole
    // number. For example, 333.33 a month for 6 months gives 2000.
    val total = (perMonth * months.intValue).roundToInt()
    // This value is recomputed only when the expiry string or the chosen months change, so "now"
    // is read at that moment and not on every recomposition.
    val newExpiry = remember(product.expires_at, months.intValue) {
        val cal = Calendar.getInstance()
        val base = product.expires_at?.let {
            // A missing expiry or one that does not parse as yyyy-MM-dd gives null, and the new
            // expiry is then counted from the current time.
            runCatching { SimpleDateFormat("yyyy-MM-dd").parse(it)?.time }.getOrNull()
        }
        // Anchor off the current expiry if it's still in the future so
        // renewing early doesn't "lose" days already paid for.
        if (base != null && base > System.currentTimeMillis()) cal.timeInMillis = base
        // Calendar adds whole months and clamps the day. For example, an expiry on day 31 plus one
        // month lands on the last day of a shorter month.
        cal.add(Calendar.MONTH, months.intValue)
        // The result is formatted in the device's default locale and time zone, so month names
        // follow the device language.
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
            // This Box gives the duration DropdownMenu its anchor, so the menu opens at the picker
            // row.
            Box(modifier = Modifier.weight(1f)) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(lornetraCardTint, lornetraShape)
                        .clickable { openDurationMenu(durationMenuOpen) }
                        .padding(horizontal = 12.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The picker shows the label for the current months value, which
                    // selectDuration changes from the menu. That change also recomputes the total
                    // and newExpiry.
                    Text(durationLabel(months.intValue), fontSize = 13.sp, fontWeight = FontWeight.Medium, color = lornetraDark)
                    Icon(Icons.Filled.ArrowDropDown, null, tint = lornetraGrayMid)
                }
                DropdownMenu(expanded = durationMenuOpen.value, onDismissRequest = { closeDurationMenu(durationMenuOpen) }) {
                    durationMenuItems(options, months, durationMenuOpen)
                }
            }
            // The total shares the row equally with the duration picker through the two weight(1f)
            // modifiers.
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
            // As with the duration picker, this Box anchors the account DropdownMenu at the field.
            Box(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(lornetraCardTint, lornetraShape)
                        .clickable { openAccountMenu(accountMenuOpen) }
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An account that was picked but has a null account_name still shows the
                    // placeholder here, while its menu row shows "Account".
                    Text(selectedAccount.value?.account_name ?: "Select a bank account",
                        fontSize = 13.sp, fontWeight = FontWeight.Medium, color = lornetraDark,
                        modifier = Modifier.weight(1f),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Icon(Icons.Filled.ArrowDropDown, null, tint = lornetraGrayMid)
                }
                DropdownMenu(expanded = accountMenuOpen.value, onDismissRequest = { closeAccountMenu(accountMenuOpen) }) {
                    // With an empty bankAccounts list the menu still opens, but it has no rows, so
                    // no account can be chosen.
                    accountMenuItems(bankAccounts, selectedAccount, accountMenuOpen)
                }
            }
        }

        Column(modifier = Modifier.padding(top = 10.dp)) {
            // Each keystroke goes through referenceChanged into the remembered state, which then
            // feeds the field's value on the next recomposition.
            OutlinedTextField(
                value = reference.value, onValueChange = { referenceChanged(reference, it) }, label = { Text("Reference number (UTR/Txn ID)") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true, shape = lornetraShape,
            )
        }

        Column(modifier = Modifier.padding(top = 10.dp)) {
            // Unlike the reference field, this one is multi-line, so the note can wrap onto
            // several lines.
            OutlinedTextField(
                value = note.value,
                onValueChange = { noteChanged(note, it) },
                label = { Text("Add / update your payment method") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = false, shape = lornetraShape,
            )
        }

        Column(modifier = Modifier.padding(top = 10.dp)) {
            OutlinedButton(
                onClick = { pickFileClicked(pickFile) },
                modifier = Modifier.fillMaxWidth(),
                shape = lornetraShape
            ) {
                // The label receives the generated receipt file name, or null before any file has
                // been picked.
                RenewProductFormAttachLabel(receiptName.value)
            }
        }

        // A local validation message takes precedence over the caller's submitError until a valid
        // submit clears it.
        val error = localError.value ?: submitError
        // A non-null error is shown above the submit button in the danger colour.
        if (error != null) {
            Text(error, color = lornetraDanger, fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp))
        }
        // The success text comes only from the caller and can appear together with an error line.
        if (submitSuccess != null) {
            Text(submitSuccess, color = lornetraSuccess, fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp))
        }

        Column(modifier = Modifier.padding(top = 12.dp)) {
            // The button is disabled while the view model reports isSubmitting, which stops repeat
            // submissions during a request. The submit helper gets the state holders themselves,
            // so it reads their values at click time.
            Button(
                onClick = { renewProductFormSubmit(onSubmit, localError, receiptFile, selectedAccount, reference, months, note) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSubmitting,
                colors = ButtonDefaults.buttonColors(containerColor = lornetraSuccess, contentColor = Color.White),
                shape = lornetraShape,
            ) {
                // The label is chosen from isSubmitting by RenewProductFormSubmitLabel.
                RenewProductFormSubmitLabel(isSubmitting)
            }
        }
    }
}

/**
 * The picked receipt is stored as a File under a generated name, and both form holders are updated
 * together.
 */
private fun Context.savePickedReceipt(
    product: MyProductItem,
    receiptFile: MutableState<File?>,
    receiptName: MutableState<String?>,
    uri: Uri?,
   ) {
    // Accept only non-null picker results returned by Android.
    if (uri != null) {
        // Keep the file type consistent with the MIME type reported by the
        // content resolver, falling back to jpg.
         val cr: ContentResolver = contentResolver
         // A null MIME type becomes an empty string, which matches no branch below and so maps to
         // jpg.
         val mime: String = cr.getType(uri) ?: ""
         // The branches are checked in order by substring. For example, "image/png" gives png,
         // "application/pdf" gives pdf, and "image/jpeg" or "image/heic" fall through to jpg.
         val mimeExt: String = when {
             mime.contains("png")  -> "png"
             mime.contains("pdf")  -> "pdf"
             mime.contains("gif")  -> "gif"
             mime.contains("webp") -> "webp"
             else                  -> "jpg"
        }

        // Include the order id and timestamp so each renewal receipt has a
        // unique filename.
         val fname = "renew_${product.order_id}_${System.currentTimeMillis()}.$mimeExt"

        // Copy the picked URI into a temporary file.
         val dest = copyUriToTempFile(this, uri, fname)
        // The new file replaces any earlier pick, while a cancelled picker (null uri) leaves the
        // previous receipt in place.
        receiptFile.value = dest
        // The button shows this generated name, such as "renew_42_<millis>.png" for order 42, and
        // not the picked file's own name.
        receiptName.value = fname
    }
}

/**
 * Opening the menu only flips the flag that the DropdownMenu reads for its expanded state.
 */
private fun openDurationMenu(durationMenuOpen: MutableState<Boolean>) {
    durationMenuOpen.value = true

}

/**
 * This runs when the menu is dismissed by tapping outside or pressing back, and it leaves the
 * selected duration unchanged.
 */
private fun closeDurationMenu(durationMenuOpen: MutableState<Boolean>) {
    durationMenuOpen.value = false

}

/**
 * This is a ColumnScope extension because DropdownMenu lays out its content in a ColumnScope.
 */
@Composable
private fun ColumnScope.durationMenuItems(
    durations: List<Int>,
    months: MutableIntState,
    durationMenuOpen: MutableState<Boolean>
) {
    // Render one dropdown row for each supported renewal duration.
    for (m in durations) {
         // Each row's label comes from durationLabel, the same function the picker uses for its
         // closed state, so the two always match.
         DropdownMenuItem(
             text = { durationItemText(m) },
             onClick = { selectDuration(m, months, durationMenuOpen) }
        )
    }
}

@Composable
private fun durationItemText(m : Int) {
    Text(text = durationLabel(m))
}

/**
 * Setting months and closing the menu happen together, so one tap both chooses the duration and
 * dismisses the list.
 */
private fun selectDuration(m : Int,months: MutableIntState,  durationMenuOpen: MutableState<Boolean> ) {
    months.intValue = m
    durationMenuOpen.value = false
}

/**
 * Opening the menu only flips the flag that the account DropdownMenu reads.
 */
private fun openAccountMenu(accountMenuOpen: MutableState<Boolean>) {
    accountMenuOpen.value = true
}

/**
 * A dismiss closes the menu and leaves any earlier account choice in place.
 */
private fun closeAccountMenu(accountMenuOpen: MutableState<Boolean>) {
    accountMenuOpen.value = false
}

/**
 * Like durationMenuItems, this is a ColumnScope extension so it can be called inside
 * DropdownMenu's content.
 */
@Composable
private fun ColumnScope.accountMenuItems(bankAccounts: List<CompanyAccount>,
                                         selectedAccount: MutableState<CompanyAccount?>,
                                          accountMenuOpen: MutableState<Boolean>
) {
    // Render one dropdown row for each company bank account.
    for (a in bankAccounts) {
         DropdownMenuItem(
             text = { accountItemText(a) },
             onClick = { selectAccount(a, selectedAccount, accountMenuOpen) }
        )
    }
}

@Composable
private fun accountItemText(a : CompanyAccount) {
    // A null account_name falls back to "Account" in the menu row.
    Text(a.account_name ?: "Account")
}

/**
 * The whole CompanyAccount is stored, so the submit helper gets the full selected account object.
 */
private fun selectAccount(a : CompanyAccount, selectedAccount: MutableState<CompanyAccount?>, accountMenuOpen: MutableState<Boolean>) {

    selectedAccount.value = a
    accountMenuOpen.value = false
}

/**
 * The text is stored exactly as typed, with no trimming or filtering here.
 */
private fun referenceChanged(reference: MutableState<String>, text: String) {
    reference.value = text

}

/**
 * Like referenceChanged, this stores the raw text unchanged.
 */
private fun noteChanged(note: MutableState<String>, text: String) {
    note.value = text

}

private fun pickFileClicked(pickFile: ManagedActivityResultLauncher<String, Uri?>) {
    // The picker accepts every MIME type, so the extension mapping in savePickedReceipt is the only
    // place the receipt type is classified.
    pickFile.launch("*/*")
}
