/*
 * Outcome of loading leaves: the list response on success, or an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.LeavesListResponse

sealed class LeavesResult {
    data class Success(val data: LeavesListResponse) : LeavesResult()
    data class Error(val message: String) : LeavesResult()
}
