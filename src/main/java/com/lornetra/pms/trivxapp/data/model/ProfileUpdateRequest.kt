/*
 * Holds profile fields for an update; the three password fields default to null when omitted.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProfileUpdateRequest(
    val full_name: String,
    val email: String,
    val phone: String,
    val username: String,
    val current_password: String? = null,
    val new_password: String? = null,
    val confirm_password: String? = null
)
