/*
 * Request body for acting on one leave record by id; left out, salary_effect is "no_deduction" and
 * the note is empty.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminLeaveActionRequest(
    val id: Int,
    val action: String,
    val salary_effect: String = "no_deduction",
    val decision_note: String = ""
)
