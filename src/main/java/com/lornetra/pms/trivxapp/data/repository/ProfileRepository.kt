/*
 * Sends profile and payment-account requests through the ApiService that RetrofitClient builds.
 * Each call turns its HTTP response into a sealed result type instead of throwing. A call counts
 * as a success only when the HTTP status is successful, the body is non-null and the body's own
 * success flag is true. Otherwise the server's message is used when present, with a fixed fallback
 * text. Every method catches any exception and reports it as a connectivity error.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.ApiMessageResponse
import com.lornetra.pms.trivxapp.data.model.PaymentAccountDeleteRequest
import com.lornetra.pms.trivxapp.data.model.PaymentAccountSaveRequest
import com.lornetra.pms.trivxapp.data.model.ProfileUpdateRequest
import com.lornetra.pms.trivxapp.data.network.ApiService
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

class ProfileRepository(context: Context) {

    /**
     * Only the application context reaches the client, so the repository passes on no
     * shorter-lived context such as an Activity.
     */
    private val api: ApiService = RetrofitClient.create(context.applicationContext)

    /**
     * The three password fields are nullable and forwarded unchanged, so a plain profile edit can
     * pass null for all of them; nothing is validated locally.
     */
    suspend fun updateProfile(
        fullName: String,
        email: String,
        phone: String,
        username: String,
        currentPassword: String?,
        newPassword: String?,
        confirmPassword: String?
    ): ProfileUpdateResult {
        return try {
            val response = api.updateProfile(
                ProfileUpdateRequest(
                    full_name = fullName,
                    email = email,
                    phone = phone,
                    username = username,
                    current_password = currentPassword,
                    new_password = newPassword,
                    confirm_password = confirmPassword
                )
            )
            val body = response.body()
            val user = body?.user
            // Success also needs a non-null user, so an HTTP 200 with success=true but no user
            // still becomes an Error using the body's message or the fallback text.
            if (response.isSuccessful && body != null && body.success && user != null) {
                ProfileUpdateResult.Success(user)
            } else {
                ProfileUpdateResult.Error(body?.message ?: "Could not update profile.")
            }
        } catch (e: Exception) {
            // Any exception lands here, including a response that fails to parse, and is reported
            // with the same connectivity message.
            ProfileUpdateResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun fetchPaymentAccounts(): PaymentAccountsResult {
        return try {
            val response = api.getPaymentAccounts()
            val body = response.body()
            if (response.isSuccessful && body != null && body.success) {
                // A null accounts list becomes an empty list, so Success always carries a list
                // even when the server omits the field.
                PaymentAccountsResult.Success(body.accounts.orEmpty())
            } else {
                PaymentAccountsResult.Error(body?.message ?: "Could not load payment accounts.")
            }
        } catch (e: Exception) {
            PaymentAccountsResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun savePaymentAccount(
        title: String,
        bank: String,
        number: String,
        iban: String,
        isDefault: Boolean
    ): ProfileActionResult {
        return try {
            val response = api.savePaymentAccount(
                PaymentAccountSaveRequest(
                    account_title = title,
                    bank_name = bank,
                    account_number = number,
                    iban = iban,
                    is_default = if (isDefault) "1" else "0"
                )
            )
            handle(response.isSuccessful, response.body())
        } catch (e: Exception) {
            ProfileActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    suspend fun deletePaymentAccount(id: Int): ProfileActionResult {
        return try {
            val response = api.deletePaymentAccount(PaymentAccountDeleteRequest(id))
            handle(response.isSuccessful, response.body())
        } catch (e: Exception) {
            ProfileActionResult.Error("Could not reach the server. Check your internet connection.")
        }
    }

    /**
     * Shared by save and delete. For example, HTTP 500 with a null body gives "Request failed.
     * Please try again.", and a successful body with no message gives "Done."
     */
    private fun handle(isSuccessful: Boolean, body: ApiMessageResponse?): ProfileActionResult {
        return if (isSuccessful && body != null && body.success) {
            ProfileActionResult.Success(body.message ?: "Done.")
        } else {
            ProfileActionResult.Error(body?.message ?: "Request failed. Please try again.")
        }
    }
}
