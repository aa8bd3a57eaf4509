/*
 * Carries an update's success flag plus an optional message and User.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProfileUpdateResponse(
    val success: Boolean,
    val message: String? = null,
    val user: User? = null
)
