package com.lornetra.pms.trivxapp.data.repository

/** Result of trying to open an impersonation session. */
sealed class ImpersonateResult {
    /**
     * On success, holds the role of the opened session.
     */
    data class Success(val role: String) : ImpersonateResult()

    data class Error(val message: String) : ImpersonateResult()
}
