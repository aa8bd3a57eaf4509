/*
 * Wraps the invoice calls of the network API and turns each response into a sealed result, so
 * callers get neither exceptions nor raw responses. Each method counts a call as successful only
 * when the HTTP status is successful and the body's success flag is true. Otherwise it uses the
 * server's message or a fixed fallback, and any thrown exception becomes a connectivity message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.InvoicePayWalletRequest
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class InvoicesRepository(context: Context) {
    /**
     * Built from the application context, so the repository keeps no reference to a shorter-lived
     * context such as an Activity.
     */
    private val api = RetrofitClient.create(context.applicationContext)

    suspend fun fetchInvoices(): InvoicesResult {
        return try {
            val response = api.getInvoices()
            val body = response.body()
            // A null body fails this comparison just as success false does, so both go to Error
            // with the server message or the fallback.
            if (response.isSuccessful && body?.success == true) {
                InvoicesResult.Success(body)
            } else {
                InvoicesResult.Error(body?.message ?: "Could not load invoices.")
            }
        } catch (_: Exception) {
            InvoicesResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun payInvoice(
        invoiceId: Int,
        accountId: Int,
        reference: String,
        receiptFile: File?,
    ): InvoicePayResult {
        return try {
            // With no receipt the part stays null and the request goes out without a proof file.
            // The media type comes from the lowercased extension, so Receipt.PNG is sent as
            // image/png, while an unknown or missing extension falls back to image/jpeg.
            val proofPart = receiptFile?.let { file ->
                val mediaType = when (file.extension.lowercase()) {
                    "png"  -> "image/png"
                    "pdf"  -> "application/pdf"
                    "gif"  -> "image/gif"
                    "webp" -> "image/webp"
                    else   -> "image/jpeg"
                }
                MultipartBody.Part.createFormData(
                    "proof_file",
                    file.name,
                    file.asRequestBody(mediaType.toMediaTypeOrNull()),
                )
            }
            // Ids are sent as text/plain form parts, so invoice 42 goes out as the string 42.
            val invoiceIdPart   = invoiceId.toString().toRequestBodyText()
            val accountIdPart   = accountId.toString().toRequestBodyText()
            val referencePart   = reference.toRequestBodyText()
            val response = api.payInvoice(invoiceIdPart, accountIdPart, referencePart, proofPart)
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                // The body is non-null here because success was checked as true; a missing message
                // gets default text.
                InvoicePayResult.Success(body.message ?: "Payment request submitted.")
            } else {
                InvoicePayResult.Error(body?.message ?: "Failed to submit payment. Please try again.")
            }
        } catch (_: Exception) {
            InvoicePayResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun payInvoiceFromWallet(invoiceId: Int): InvoicePayResult {
        return try {
            val response = api.payInvoiceFromWallet(InvoicePayWalletRequest(invoiceId))
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                InvoicePayResult.Success(body.message ?: "Invoice paid from wallet.")
            } else {
                InvoicePayResult.Error(body?.message ?: "Failed to pay from wallet. Please try again.")
            }
        } catch (_: Exception) {
            InvoicePayResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    private fun String.toRequestBodyText(): RequestBody =
        toRequestBody("text/plain".toMediaTypeOrNull())
}
