package com.lornetra.pms.trivxapp.ui.screens.myproducts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import java.io.File

@Composable
fun RowScope.RenewProductFormAttachLabel(receiptName: String?) {
               Icon(Icons.Filled.AttachFile, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
               // With no receipt chosen, the asterisk marks the field as required.
               Text(receiptName ?: "Attach Payment Receipt *")
}
// Validates the renewal form; submits it or shows the first missing field as an error.
fun renewProductFormSubmit(
    onSubmit: (Int, String, String, File?) -> Unit,
    localError: MutableState<String?>,
    receiptFile: MutableState<File?>,
    selectedAccount: MutableState<CompanyAccount?>,
    reference: MutableState<String>,
    months: MutableIntState,
    note: MutableState<String>
) {
               // Clears any earlier message first, so a valid submit leaves no stale error.
               localError.value = null
               // Read once into a local so the null check and the value passed to onSubmit are the
               // same file, and the compiler can treat it as non-null there.
               val file = receiptFile.value 
               // Checks run in this order, and only the first failure is shown. Months and note
               // are never checked, so an empty note is passed as-is.
               if (selectedAccount.value == null) {
                   localError.value = "Select the bank account you paid into."
               } else if (reference.value.isBlank()) {
                   localError.value = "Enter the transaction/reference ID."
               } else if (file == null) {
                   localError.value = "Please attach your payment screenshot / receipt."
               } else {
                   onSubmit(months.value, reference.value, note.value, file)
               }
}
@Composable
fun RowScope.RenewProductFormSubmitLabel(isSubmitting: Boolean) {
               if (isSubmitting) {
                   // The spinner takes the label's place while a submit is in progress.
                   CircularProgressIndicator(modifier = Modifier.padding(2.dp), color = Color.White, strokeWidth = 2.dp)
               } else Text("Submit Renewal")
}
