/*
 * Reports a deposit or withdrawal outcome as a success or error message.
 */
package com.lornetra.pms.trivxapp.data.repository

/** Result for deposit/withdrawal submission. */
sealed class WalletActionResult {
    data class Success(val message: String) : WalletActionResult()
    data class Error(val message: String) : WalletActionResult()
}
