/*
 * Carries a success flag plus an optional message, null when omitted.
 */
package com.lornetra.pms.trivxapp.data.model

data class ApiMessageResponse(
    val success: Boolean,
    val message: String? = null
)
