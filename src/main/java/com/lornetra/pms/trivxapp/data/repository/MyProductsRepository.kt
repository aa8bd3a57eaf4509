/*
 * Wraps the product API calls and reports each outcome as a sealed result instead of throwing.
 * fetchProducts returns the products together with the bank accounts, and renew posts a multipart
 * form with a receipt file. Any exception in either method becomes an Error with a fixed
 * connectivity message.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Products of this customer with their bank accounts, and product renewals. */
class MyProductsRepository(context: Context) {

    /**
     * Built from the application context, so the repository keeps no reference to an Activity.
     */
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    suspend fun fetchProducts(): MyProductsResult {
        return try {
            val response = api.getMyProducts()
            val body = response.body()
            // Success needs both an HTTP 2xx and success == true in the body. A 2xx with a false
            // flag still gives an Error carrying the server's message.
            if (response.isSuccessful && body?.success == true) {
                MyProductsResult.Success(MyProductsData(body.products, body.bank_accounts))
            } else {
                MyProductsResult.Error(body?.message ?: "Could not load your products.")
            }
        } catch (e: Exception) {
            MyProductsResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun renew(orderId: Int, months: Int, reference: String, note: String, receiptFile: File): MyProductsActionResult {
        return try {
            val ext = receiptFile.extension.lowercase()
            // The MIME type comes from the lower-cased file extension, and any other extension, or
            // none, falls back to image/jpeg. For example, receipt.HEIC is sent as image/jpeg.
            val mimeType = when (ext) {
                "png" -> "image/png"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                "pdf" -> "application/pdf"
                else -> "image/jpeg"
            }
            val receiptPart = MultipartBody.Part.createFormData(
                "receipt", receiptFile.name,
                receiptFile.asRequestBody(mimeType.toMediaTypeOrNull())
            )
            // Each plain field goes as a text/plain part, with orderId and months sent as decimal
            // strings.
            val response = api.renewMyProduct(
                orderId.toString().toRequestBodyText(),
                months.toString().toRequestBodyText(),
                reference.toRequestBodyText(),
                note.toRequestBodyText(),
                receiptPart
            )
            val body = response.body()
            if (response.isSuccessful && body?.success == true) {
                MyProductsActionResult.Success(body.message ?: "Renewal submitted.")
            } else {
                MyProductsActionResult.Error(body?.message ?: "Failed to submit renewal.")
            }
        } catch (e: Exception) {
            MyProductsActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    private fun String.toRequestBodyText(): RequestBody =
        toRequestBody("text/plain".toMediaTypeOrNull())
}
