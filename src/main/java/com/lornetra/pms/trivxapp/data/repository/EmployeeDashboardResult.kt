/*
 * Outcome of loading the employee dashboard: the whole EmployeeDashboardResponse on success, or a
 * message to show.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.EmployeeDashboardResponse

sealed class EmployeeDashboardResult {
    data class Success(val data: EmployeeDashboardResponse) : EmployeeDashboardResult()
    data class Error(val message: String) : EmployeeDashboardResult()
}
