/*
 * Wraps the employee wallet API so that each call returns a result object and never throws.
 * Loading the wallet, sending a deposit with an attached receipt file as multipart form data, and
 * sending a withdrawal each catch any exception and turn it into a connectivity error. A response
 * counts as success only when the HTTP call succeeded, a body is present and its success flag is
 * true. Otherwise the server's message is used, or a default message if the server sent none.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.ApiMessageResponse
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

class EmployeeWalletRepository(private val context: Context) {

    /**
     * The API client is built from the application context, not from the context passed in by the
     * caller.
     */
    private val appContext = context.applicationContext
    private val api = RetrofitClient.create(appContext)

    suspend fun fetchWallet(): WalletResult = try {
        val response = api.getEmployeeWallet()
        val body = response.body()
        if (response.isSuccessful && body != null && body.success) {
            WalletResult.Success(body)
        } else {
            WalletResult.Error(body?.message ?: "Could not load wallet.")
        }
    } catch (e: Exception) {
        WalletResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun submitDeposit(
        amount: Double,
        accountId: Int,
        reference: String,
        note: String,
        receiptFile: File,
    ): WalletActionResult = try {
        // The media type comes from the file extension, compared in lowercase, so "scan.PDF" is
        // sent as application/pdf and an unknown extension such as "heic" is sent as image/jpeg.
        val imageBody = receiptFile.asRequestBody(receiptFile.mimeType().toMediaTypeOrNull())
        val receiptPart = MultipartBody.Part.createFormData(
            name = "receipt",
            filename = receiptFile.name,
            body = imageBody,
        )
        // Each text field is sent as its own text/plain part; the amount uses Double.toString, so
        // 50.0 is sent as "50.0".
        val response = api.submitEmployeeDeposit(
            amount = amount.toString().toRequestBodyText(),
            accountId = accountId.toString().toRequestBodyText(),
            reference = reference.toRequestBodyText(),
            note = note.toRequestBodyText(),
            receipt = receiptPart,
        )
        response.toActionResult()
    } catch (e: Exception) {
        WalletActionResult.Error("Could not reach the server. Check your internet connection.")
    }

    suspend fun submitWithdrawal(
        accountId: Int,
        amount: Double,
        note: String,
    ): WalletActionResult = try {
        val response = api.submitEmployeeWithdrawal(
            paymentAccountId = accountId,
            amount = amount,
            note = note,
        )
        response.toActionResult()
    } catch (e: Exception) {
        WalletActionResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Deposit and withdrawal both use this check. A successful reply with no message still shows
     * "Request submitted.", and a failed reply with no body shows the default failure text.
     */
    private fun Response<ApiMessageResponse>.toActionResult(): WalletActionResult {
        val body = body()
        return if (isSuccessful && body != null && body.success) {
            WalletActionResult.Success(body.message ?: "Request submitted.")
        } else {
            WalletActionResult.Error(body?.message ?: "Request failed. Please try again.")
        }
    }

    private fun String.toRequestBodyText(): RequestBody =
        toRequestBody("text/plain".toMediaTypeOrNull())

    private fun File.mimeType(): String =
        when (extension.lowercase()) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "pdf" -> "application/pdf"
            else -> "image/jpeg"
        }
}
