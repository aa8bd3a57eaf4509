package com.lornetra.pms.trivxapp.ui.screens.myproducts

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.MyProductItem
import com.lornetra.pms.trivxapp.data.repository.copyUriToTempFile
import java.io.File

// State readers and writers of the renew-product form.
private var MutableIntState.readMonths: Int
    get() {
        // These accessors write straight to Compose state, so every assignment triggers
        // recomposition of readers.
        return intValue
    }
    set(months) {
        intValue = months
    }

private var MutableState<CompanyAccount>.readSelectedAccount: CompanyAccount
    get() {
        return value
    }
    set(selectedAccount) {
        value = selectedAccount
    }

private var MutableState<Boolean>.readAccountMenuOpen: Boolean
    get() {
        return value
    }
    set(accountMenuOpen) {
        value = accountMenuOpen
    }

private var MutableState<Boolean>.readDurationMenuOpen: Boolean
    get() {
        return value
    }
    set(durationMenuOpen) {
        value = durationMenuOpen
    }

private var MutableState<String>.readReference: String
    get() {
        return value
    }
    set(reference) {
        value = reference
    }

private var MutableState<String>.readNote: String
    get() {
        return value
    }
    set(note) {
        value = note
    }

private var MutableState<File?>.readReceiptFile: File?
    get() {
        return value
    }
    set(receiptFile) {
        value = receiptFile
    }

private var MutableState<String>.readReceiptName: String
    get() {
        return value
    }
    set(receiptName) {
        value = receiptName
    }

private var MutableState<String?>.readLocalError: String?
    get() {
        return value
    }
    set(localError) {
        value = localError
    }

/**
 * Stores the picked receipt as a local copy. When the picker returns null, the previous receipt
 * file and name stay as they were.
 */
private fun Context.pickedReceiptUri(
    product: MyProductItem,
    receiptFile: MutableState<File?>,
    receiptName: MutableState<String>,
    uri: Uri?,
   ) {
    // Accept only non-null picker results returned by Android.
    if (uri != null) {
        // Keep the file type consistent with the MIME type reported by the
        // content resolver, falling back to jpg.
         val cr: ContentResolver = contentResolver
         // A null MIME type matches none of the checks below, so the copied file gets the jpg
         // extension.
         val mime: String = cr.getType(uri) ?: ""
         // The first matching substring wins, so "image/png" gives png and "application/pdf" gives
         // pdf; any type not listed, including other non-image types, is saved as jpg.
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
        // File and name are written together so the displayed name always matches the copied file.
        receiptFile.readReceiptFile = dest
        receiptName.readReceiptName = fname
    }
}

private fun openDurationMenu(durationMenuOpen: MutableState<Boolean>) {
    durationMenuOpen.readDurationMenuOpen = true

}

private fun closeDurationMenu(durationMenuOpen: MutableState<Boolean>) {
    durationMenuOpen.readDurationMenuOpen = false

}

@Composable
private fun ColumnScope.durationMenuItems(
    durations: List<Int>,
    months: MutableIntState,
    durationMenuOpen: MutableState<Boolean>
) {
    // Render one dropdown row for each supported renewal duration.
    for (m in durations) {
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
 * Choosing a duration also closes the menu, so one tap both applies the value and dismisses the
 * dropdown.
 */
private fun selectDuration(m : Int,months: MutableIntState,  durationMenuOpen: MutableState<Boolean> ) {
    months.readMonths = m
    durationMenuOpen.readDurationMenuOpen = false
}

private fun openAccountMenu(accountMenuOpen: MutableState<Boolean>) {
    accountMenuOpen.readAccountMenuOpen = true
}

private fun closeAccountMenu(accountMenuOpen: MutableState<Boolean>) {
    accountMenuOpen.readAccountMenuOpen = false
}

@Composable
private fun ColumnScope.accountMenuItems(bankAccounts: List<CompanyAccount>,
                                         selectedAccount: MutableState<CompanyAccount>,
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
    // Accounts without a name are listed as "Account", so several unnamed accounts look identical
    // in the menu.
    Text(a.account_name ?: "Account")
}

/**
 * Selecting an account replaces the current one and closes the account menu in the same click.
 */
private fun selectAccount(a : CompanyAccount, selectedAccount: MutableState<CompanyAccount>, accountMenuOpen: MutableState<Boolean>) {

    selectedAccount.readSelectedAccount = a
    accountMenuOpen.readAccountMenuOpen = false
}

private fun referenceChanged(reference: MutableState<String>, it: String) {
    reference.readReference = it

}

private fun noteChanged(note: MutableState<String>, note1: String) {
    note.readNote = note1

}

private fun pickFileClicked(pickFile: ManagedActivityResultLauncher<String, Uri?>) {
    // The picker accepts every MIME type, so the extension mapping in pickedReceiptUri is the only
    // place the receipt type is classified.
    pickFile.launch("*/*")
}
