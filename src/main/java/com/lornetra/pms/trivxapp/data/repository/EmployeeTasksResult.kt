/*
 * Outcome of loading an employee's tasks: either the parsed response or an error message to show.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.EmployeeTasksResponse

sealed class EmployeeTasksResult {
    data class Success(val data: EmployeeTasksResponse) : EmployeeTasksResult()
    data class Error(val message: String) : EmployeeTasksResult()
}
