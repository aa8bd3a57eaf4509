/*
 * Outcome of loading one update's details: its data on success, otherwise an error message.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.UpdateDetailData

sealed class UpdateDetailResult {
    data class Success(val data: UpdateDetailData) : UpdateDetailResult()
    data class Error(val message: String) : UpdateDetailResult()
}
