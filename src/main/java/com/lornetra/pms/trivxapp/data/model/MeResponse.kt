/*
 * Carries a success flag with an optional message and optional User.
 */
package com.lornetra.pms.trivxapp.data.model

data class MeResponse(
    val success: Boolean,
    val message: String? = null,
    val user: User? = null
)
