/*
 * Result of a profile update: either the updated User or a message to display.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.User

sealed class ProfileUpdateResult {
    data class Success(val user: User) : ProfileUpdateResult()
    data class Error(val message: String) : ProfileUpdateResult()
}
