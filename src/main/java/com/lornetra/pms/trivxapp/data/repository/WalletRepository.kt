/*
 * Turns the wallet endpoints of the API service into WalletResult or WalletActionResult values, so
 * every public call catches any exception and returns a fixed connectivity message instead.
 * Otherwise a call succeeds only with a 2xx status, a non-null body and its success flag set.
 * Deposits go out as text parts plus a receipt file part, while withdrawals pass their three
 * values straight to the API service.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.ApiMessageResponse
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Wallet API: wallet details, deposits, and withdrawals.
 */
class WalletRepository(private val context: Context) {

    private val appContext = context.applicationContext
    private val api: ApiService = RetrofitClient.create(appContext)

    suspend fun fetchWallet(): WalletResult {
        return try {
            val response = api.getWallet()
            val body = response.body()
            // A 2xx reply with success false, or a body that parsed to null, is still treated as
            // an error.
            if (response.isSuccessful && body != null && body.success) {
                WalletResult.Success(body)
            } else {
                // The server's message is used when present; a null body or message falls back to
                // the generic text.
                WalletResult.Error(body?.message ?: "Could not load wallet.")
            }
        } catch (e: Exception) {
            WalletResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    /**
     * Submit wallet deposit as multipart form data with the receipt file attached.
     */
    suspend fun submitDeposit(
        amount: Double,
        accountId: Int,
        reference: String,
        note: String,
        receiptFile: File
    ): WalletActionResult {
        return try {
            val ext = receiptFile.extension.lowercase()
            // The extension is lowercased so "scan.PDF" maps to application/pdf; any other
            // extension, including jpg or none, is sent as image/jpeg.
            val mimeType = when (ext) {
                "png" -> "image/png"
                "webp" -> "image/webp"
                "gif" -> "image/gif"
                "pdf" -> "application/pdf"
                else -> "image/jpeg"
            }
            val requestFile = receiptFile.asRequestBody(mimeType.toMediaTypeOrNull())
            val receiptPart = MultipartBody.Part.createFormData("receipt", receiptFile.name, requestFile)

            // Numbers become text, so an amount of 1500.0 is sent as "1500.0", not "1500".
            val amountBody = amount.toString().toRequestBodyText()
            val accountIdBody = accountId.toString().toRequestBodyText()
            val refBody = reference.toRequestBodyText()
            val noteBody = note.toRequestBodyText()

            // A missing or unreadable receipt file fails only while the request is written, and is
            // reported with the connectivity message.
            val response = api.submitDeposit(
                amount = amountBody,
                accountId = accountIdBody,
                reference = refBody,
                note = noteBody,
                receipt = receiptPart
            )
            handleActionResponse(response.isSuccessful, response.body())
        } catch (e: Exception) {
            WalletActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun submitWithdrawal(
        accountId: Int,
        amount: Double,
        note: String,
    ): WalletActionResult {
        return try {
            val response = api.submitWithdrawal(accountId, amount, note)
            handleActionResponse(response.isSuccessful, response.body())
        } catch (e: Exception) {
            WalletActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    /**
     * Shared by deposits and withdrawals, it uses the same three-part success test as fetchWallet,
     * with a default message on each branch when the server sends none.
     */
    private fun handleActionResponse(
        isSuccessful: Boolean,
        body: ApiMessageResponse?,
    ): WalletActionResult {
        return if (isSuccessful && body != null && body.success) {
            WalletActionResult.Success(body.message ?: "Request submitted.")
        } else {
            WalletActionResult.Error(body?.message ?: "Request failed. Please try again.")
        }
    }

    /**
     * Marks each form field as text/plain so it arrives as a plain text value.
     */
    private fun String.toRequestBodyText(): RequestBody =
        toRequestBody("text/plain".toMediaTypeOrNull())
}
