/*
 * Reports a wallet fetch as either the parsed wallet detail response or a displayable error
 * message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.WalletDetailResponse

/** Wallet details parsed for UI. */
sealed class WalletResult {
    data class Success(val data: WalletDetailResponse) : WalletResult()
    data class Error(val message: String) : WalletResult()
}
