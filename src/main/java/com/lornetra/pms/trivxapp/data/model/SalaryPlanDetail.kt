/*
 * Describes one salary plan; only total_amount is non-null, and the due and processed dates stay
 * as unparsed strings.
 */
package com.lornetra.pms.trivxapp.data.model

data class SalaryPlanDetail(
    val plan_name: String?,
    val plan_description: String?,
    val total_amount: Double,
    val frequency: String?,
    val custom_frequency_days: Int?,
    val next_due_date: String?,
    val last_processed_date: String?,
    val payment_mode: String?
)
