/*
 * Builds the profile tab from ProfileViewModel's state. It shows a header, then the user card,
 * profile form and payment accounts once a user is loaded, and in every case a settings row and a
 * sign-out button. Settings replaces this screen through a local flag rather than through
 * navigation. Every edit is handed to the view model, and the screen re-reads its state. The view
 * model signals that the admin session was restored through didRestoreAdmin, which this screen
 * turns into the onBackToAdmin callback.
 */
package com.lornetra.pms.trivxapp.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.User
import com.lornetra.pms.trivxapp.ui.screens.settings.SettingsScreen
import com.lornetra.pms.trivxapp.ui.screens.wallet.FormField
import com.lornetra.pms.trivxapp.ui.screens.wallet.FormMessages
import com.lornetra.pms.trivxapp.ui.screens.wallet.SubmitButton
import com.lornetra.pms.trivxapp.ui.theme.ActivityRow
import com.lornetra.pms.trivxapp.ui.theme.EmptyStateText
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.GlassCard
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.SectionCard
import com.lornetra.pms.trivxapp.ui.theme.TextPrimary
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraPrimaryGradient
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.util.statusLabel

/**
 * The signed-in user's profile: details and password, payment accounts, the way into settings
 * and sign-out. [onBackToAdmin] runs once an admin who signed in as this user is restored.
 */
@Composable
fun ProfileScreen(
    onLogoutClick: () -> Unit,
    onBack: () -> Unit,
    onBackToAdmin: (() -> Unit)? = null,
    viewModel: ProfileViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Held only in this composable. SettingsScreen's back action clears it, and the flag is lost
    // if the profile screen leaves composition.
    var showSettings by remember { mutableStateOf(false) }
    // Keyed on didRestoreAdmin, so the callback fires when the flag becomes true, not on every
    // recomposition. A null onBackToAdmin makes it do nothing.
    LaunchedEffect(uiState.didRestoreAdmin) { if (uiState.didRestoreAdmin) onBackToAdmin?.invoke() }

    if (showSettings) {
        SettingsScreen(onBack = { showSettings = false }, onSignedOutEverywhere = onLogoutClick)
        // The early return skips the whole profile list while settings is open.
        return
    }
    GlassBackdrop { hazeState ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The view model's clearMessages runs before onBack, so it is called before
                    // the caller navigates away.
                    RoundIconButton(Icons.Filled.ArrowBack, "Back") { viewModel.clearMessages(); onBack() }
                    Text("Profile", color = lornetraDark, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 12.dp))
                }
            }
            val user = uiState.user
            // A loaded user wins over isLoading, so the content stays visible while loading runs
            // with a user already present. With no user and no loading, errorMessage is shown, or
            // an empty text if it is null.
            when {
                user != null -> {
                    item { GlassCard(hazeState) { UserHeader(user) } }
                    // The Back to Admin button appears only while the view model reports a saved
                    // admin snapshot.
                    if (uiState.hasAdminSnapshot) {
                        item { SubmitButton("Back to Admin", true, lornetraOrange, viewModel::backToAdmin) }
                    }
                    item { SectionCard("Edit Profile", hazeState = hazeState) { ProfileForm(user, uiState, viewModel) } }
                    item { SectionCard("Payment Accounts", hazeState = hazeState) { PaymentAccounts(uiState, viewModel) } }
                }
                uiState.isLoading -> item {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = lornetraOrange) }
                }
                else -> item { Text(uiState.errorMessage ?: "", color = lornetraDanger) }
            }
            // Settings and sign-out come after the when in every branch, so they stay reachable
            // even if the profile failed to load.
            item {
                GlassCard(hazeState) {
                    ActivityRow(Icons.Filled.Settings, "Settings", "Appearance, app lock, alerts and storage", onClick = { showSettings = true })
                }
            }
            item { SubmitButton("Sign Out", true, lornetraDanger, onLogoutClick) }
        }
    }
}

@Composable
private fun UserHeader(user: User) {
    // A null or blank full name falls back to the username.
    val name = user.full_name?.takeIf { it.isNotBlank() } ?: user.username
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(56.dp).background(lornetraPrimaryGradient, CircleShape), contentAlignment = Alignment.Center) {
            // Takes the first letter of up to two space-separated words. For example, "ada king
            // lovelace" gives "AK" and "ada" gives "A".
            val initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
            Text(initials, color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.padding(start = 14.dp)) {
            Text(name, color = lornetraDark, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            Text("@${user.username} • ${statusLabel(user.role)}", color = lornetraGrayMid, fontSize = 12.sp)
            Text(user.email, color = lornetraGrayMid, fontSize = 12.sp)
        }
    }
}

/** Details prefilled from [user]; the password fields change the password only when filled in. */
@Composable
private fun ProfileForm(user: User, uiState: ProfileUiState, viewModel: ProfileViewModel) {
    // Every field is remembered with user as the key. A new User object from the view model resets
    // the form to its values and empties the three password fields.
    var fullName by remember(user) { mutableStateOf(user.full_name.orEmpty()) }
    var email by remember(user) { mutableStateOf(user.email) }
    var phone by remember(user) { mutableStateOf(user.phone.orEmpty()) }
    var username by remember(user) { mutableStateOf(user.username) }
    var currentPassword by remember(user) { mutableStateOf("") }
    var newPassword by remember(user) { mutableStateOf("") }
    var confirmPassword by remember(user) { mutableStateOf("") }

    FormField("Full name", fullName) { fullName = it }
    FormField("Email", email) { email = it }
    FormField("Phone", phone) { phone = it }
    FormField("Username", username) { username = it }
    Text("Change password", color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 14.dp))
    PasswordField("Current password", currentPassword) { currentPassword = it }
    PasswordField("New password", newPassword) { newPassword = it }
    PasswordField("Confirm new password", confirmPassword) { confirmPassword = it }
    FormMessages(uiState.saveError, uiState.saveMessage)
    // The button is disabled while isSaving, so a second tap cannot start a parallel save.
    SubmitButton(if (uiState.isSaving) "Saving…" else "Save Changes", !uiState.isSaving, lornetraOrange) {
        // Text fields are trimmed but the passwords are sent as typed. The new password is not
        // compared with its confirmation here.
        viewModel.saveProfile(fullName.trim(), email.trim(), phone.trim(), username.trim(), currentPassword, newPassword, confirmPassword)
    }
}

@Composable
private fun PasswordField(label: String, value: String, onChange: (String) -> Unit) {
    // PasswordVisualTransformation only masks what is drawn; the state still holds the plain text.
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true, shape = lornetraShape,
        visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
    )
}

/** The user's own accounts (where withdrawals go), each with a delete button, and a form to add one. */
@Composable
private fun PaymentAccounts(uiState: ProfileUiState, viewModel: ProfileViewModel) {
    // Remembered without a key, so the add form stays open across recompositions until the effect
    // below closes it.
    var adding by remember { mutableStateOf(false) }
    // A changed list means the last add went through, so the form closes.
    LaunchedEffect(uiState.paymentAccounts) { adding = false }

    if (uiState.paymentAccounts.isEmpty()) EmptyStateText("No payment accounts yet.")
    uiState.paymentAccounts.forEach { account ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // The subtitle joins whichever of bank name and account number are present; with
                // neither it is empty.
                ActivityRow(
                    Icons.Filled.AccountBalance,
                    account.account_title ?: "Account",
                    listOfNotNull(account.bank_name, account.account_number).joinToString(" • "),
                    trailing = if (account.is_default) "Default" else null,
                )
            }
            // Every delete button is disabled while any account call is busy, so deletes and saves
            // cannot overlap.
            IconButton(onClick = { viewModel.deletePaymentAccount(account.id) }, enabled = !uiState.isAccountBusy) {
                Icon(Icons.Filled.Delete, "Delete ${account.account_title ?: "account"}", tint = lornetraDanger)
            }
        }
    }
    if (adding) {
        // These fields are remembered inside the if, so closing the form drops them and reopening
        // it starts blank.
        var title by remember { mutableStateOf("") }
        var bank by remember { mutableStateOf("") }
        var number by remember { mutableStateOf("") }
        var iban by remember { mutableStateOf("") }
        // Starts ticked only when the user has no accounts yet, so the first account becomes the
        // default unless it is unticked.
        var isDefault by remember { mutableStateOf(uiState.paymentAccounts.isEmpty()) }
        FormField("Account title", title) { title = it }
        FormField("Bank name", bank) { bank = it }
        FormField("Account number", number) { number = it }
        FormField("IBAN", iban) { iban = it }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(isDefault, { isDefault = it })
            Text("Use as default", color = lornetraDark, fontSize = 13.sp)
        }
        // Account errors show in both branches, so a failed call is visible whether the form is
        // open or closed.
        FormMessages(uiState.accountError, null)
        SubmitButton(if (uiState.isAccountBusy) "Saving…" else "Save Account", !uiState.isAccountBusy) {
            viewModel.addPaymentAccount(title.trim(), bank.trim(), number.trim(), iban.trim(), isDefault)
        }
    } else {
        FormMessages(uiState.accountError, null)
        // clearMessages runs before the form opens.
        SubmitButton("Add Payment Account", true, lornetraOrange) { viewModel.clearMessages(); adding = true }
    }
}
