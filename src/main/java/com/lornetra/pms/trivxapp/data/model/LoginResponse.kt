/*
 * Holds a login result: success flag plus optional message, token, expiry and user, defaulting to
 * null.
 */
package com.lornetra.pms.trivxapp.data.model

data class LoginResponse(
    val success: Boolean,
    val message: String? = null,
    val token: String? = null,
    val expires_at: String? = null,
    val user: User? = null
)
