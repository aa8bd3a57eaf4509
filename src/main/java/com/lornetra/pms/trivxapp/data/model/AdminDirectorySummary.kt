/*
 * Directory counts for the dashboard; each one defaults to 0 when absent.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminDirectorySummary(
    val client_count: Int = 0,
    val employee_count: Int = 0,
    val active_project_count: Int = 0
)
