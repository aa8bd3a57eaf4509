/*
 * Outcome of loading the dashboard: either the parsed DashboardResponse or a message to show.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.DashboardResponse

sealed class DashboardResult {
    data class Success(val data: DashboardResponse) : DashboardResult()
    data class Error(val message: String) : DashboardResult()
}
