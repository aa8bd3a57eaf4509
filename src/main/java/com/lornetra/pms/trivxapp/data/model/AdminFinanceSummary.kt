/*
 * Carries the net balance and the daily income and expense totals, each defaulting to zero.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminFinanceSummary(
    val net_balance: Double = 0.0,
    val daily_income: Double = 0.0,
    val daily_expense: Double = 0.0
)
