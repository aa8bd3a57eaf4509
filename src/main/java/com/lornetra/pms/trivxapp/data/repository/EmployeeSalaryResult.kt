/*
 * Holds the outcome of a salary fetch: either the parsed response or a message to display.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.EmployeeSalaryResponse

sealed class EmployeeSalaryResult {
    data class Success(val data: EmployeeSalaryResponse) : EmployeeSalaryResult()
    data class Error(val message: String) : EmployeeSalaryResult()
}
