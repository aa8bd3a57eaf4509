/*
 * Carries the fields needed to create a client; phone defaults to an empty string.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminClientCreateRequest(
    val username: String,
    val email: String,
    val full_name: String,
    val phone: String = "",
    val password: String
)
