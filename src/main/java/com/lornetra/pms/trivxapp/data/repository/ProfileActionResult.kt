/*
 * Reports a profile action as success or failure, each carrying only a message string.
 */
package com.lornetra.pms.trivxapp.data.repository

sealed class ProfileActionResult {
    data class Success(val message: String) : ProfileActionResult()
    data class Error(val message: String) : ProfileActionResult()
}
