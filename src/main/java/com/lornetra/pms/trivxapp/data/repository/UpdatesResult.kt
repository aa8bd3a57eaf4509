/*
 * Outcome of fetchUpdates: the whole list response on success, or an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.UpdatesListResponse

sealed class UpdatesResult {
    data class Success(val data: UpdatesListResponse) : UpdatesResult()
    data class Error(val message: String) : UpdatesResult()
}
