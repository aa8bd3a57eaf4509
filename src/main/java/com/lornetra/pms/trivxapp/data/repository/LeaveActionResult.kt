/*
 * Success or failure outcome of a leave action, each with a message.
 */
package com.lornetra.pms.trivxapp.data.repository

sealed class LeaveActionResult {
    data class Success(val message: String) : LeaveActionResult()
    data class Error(val message: String) : LeaveActionResult()
}
