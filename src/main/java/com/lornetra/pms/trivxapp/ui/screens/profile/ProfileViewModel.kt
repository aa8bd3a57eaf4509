/*
 * Holds the profile screen's state in one StateFlow of ProfileUiState and changes it only by
 * writing copies of the current value. Construction triggers load, which fetches the current user
 * and then, only if that succeeds, the payment accounts. saveProfile, addPaymentAccount and
 * deletePaymentAccount each set a busy flag, call ProfileRepository, and write back either a
 * result or an error message. A successful add or delete re-fetches the account list through
 * refreshAccounts. backToAdmin ends impersonation and raises didRestoreAdmin; all work runs in
 * viewModelScope coroutines.
 */
package com.lornetra.pms.trivxapp.ui.screens.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lornetra.pms.trivxapp.data.repository.AuthRepository
import com.lornetra.pms.trivxapp.data.repository.AuthResult
import com.lornetra.pms.trivxapp.data.repository.PaymentAccountsResult
import com.lornetra.pms.trivxapp.data.repository.ProfileActionResult
import com.lornetra.pms.trivxapp.data.repository.ProfileRepository
import com.lornetra.pms.trivxapp.data.repository.ProfileUpdateResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories are built directly from the application, so this ViewModel owns its own
     * instances.
     */
    private val authRepository = AuthRepository(application)
    private val profileRepository = ProfileRepository(application)

    /**
     * Every update copies the current value, so fields not named in a copy keep their earlier
     * values across actions.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState

    /**
     * Loading starts as soon as the ViewModel is created, with no call needed from the screen.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // hasAdminSnapshot is read again on every load, and the earlier load error is cleared
            // before the new attempt.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null,
                hasAdminSnapshot = authRepository.hasAdminSnapshot()
            )

            when (val result = authRepository.fetchCurrentUser()) {
                is AuthResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        user = result.user
                    )
                }
                is AuthResult.Error -> {
                    // The user field is not cleared here, so a user from an earlier successful
                    // load stays visible next to the error.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message
                    )
                    // Returning skips the payment account fetch, so accounts are requested only
                    // after the user is known.
                    return@launch
                }
            }

            when (val accountsResult = profileRepository.fetchPaymentAccounts()) {
                is PaymentAccountsResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        paymentAccounts = accountsResult.accounts
                    )
                }
                is PaymentAccountsResult.Error -> {
                    // A failed payment account fetch leaves the loaded profile unchanged.
                }
            }
        }
    }

    fun backToAdmin() {
        viewModelScope.launch {
            // The flag is set only after endImpersonation returns. Nothing here resets
            // didRestoreAdmin to false.
            authRepository.endImpersonation()
            _uiState.value = _uiState.value.copy(
                didRestoreAdmin = true
            )
        }
    }

    /**
     * errorMessage from load is not cleared here; only the save and account messages are.
     */
    fun clearMessages() {
        _uiState.value = _uiState.value.copy(
            saveMessage = null,
            saveError = null,
            accountError = null
        )
    }

    fun saveProfile(
        fullName: String,
        email: String,
        phone: String,
        username: String,
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ) {
        viewModelScope.launch {
            // Earlier save results are cleared first, so a stale success or error is not shown
            // during the new attempt.
            _uiState.value = _uiState.value.copy(isSaving = true, saveMessage = null, saveError = null)

            // Blank or whitespace-only input, for example "   ", becomes null; non-blank values
            // pass through untrimmed.
            val current = currentPassword.ifBlank { null }
            val new = newPassword.ifBlank { null }
            val confirm = confirmPassword.ifBlank { null }

            when (
                val result = profileRepository.updateProfile(
                    fullName = fullName,
                    email = email,
                    phone = phone,
                    username = username,
                    currentPassword = current,
                    newPassword = new,
                    confirmPassword = confirm
                )
            ) {
                is ProfileUpdateResult.Success -> {
                    // The user returned by the repository replaces the loaded one, so the screen
                    // shows the saved values.
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        user = result.user,
                        saveMessage = "Profile updated successfully."
                    )
                }
                is ProfileUpdateResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        saveError = result.message
                    )
                }
            }
        }
    }

    fun addPaymentAccount(
        title: String,
        bank: String,
        number: String,
        iban: String,
        isDefault: Boolean
    ) {
        viewModelScope.launch {
            // isAccountBusy and accountError are shared by add and delete, so either action resets
            // the other's error.
            _uiState.value = _uiState.value.copy(isAccountBusy = true, accountError = null)
            when (
                val result = profileRepository.savePaymentAccount(
                    title = title,
                    bank = bank,
                    number = number,
                    iban = iban,
                    isDefault = isDefault
                )
            ) {
                is ProfileActionResult.Success -> {
                    // The busy flag drops before the list refresh, so the screen can show stale
                    // accounts briefly without a busy indicator.
                    _uiState.value = _uiState.value.copy(isAccountBusy = false)
                    refreshAccounts()
                }
                is ProfileActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isAccountBusy = false,
                        accountError = result.message
                    )
                }
            }
        }
    }

    /**
     * The id is passed as given; a failed delete surfaces only through accountError.
     */
    fun deletePaymentAccount(id: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isAccountBusy = true, accountError = null)
            when (val result = profileRepository.deletePaymentAccount(id)) {
                is ProfileActionResult.Success -> {
                    _uiState.value = _uiState.value.copy(isAccountBusy = false)
                    refreshAccounts()
                }
                is ProfileActionResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isAccountBusy = false,
                        accountError = result.message
                    )
                }
            }
        }
    }

    /**
     * A failed refresh keeps the current list; unlike add and delete, it reports no error.
     */
    private suspend fun refreshAccounts() {
        when (val result = profileRepository.fetchPaymentAccounts()) {
            is PaymentAccountsResult.Success -> {
                _uiState.value = _uiState.value.copy(paymentAccounts = result.accounts)
            }
            is PaymentAccountsResult.Error -> Unit
        }
    }
}
