/*
 * Carries the dates and reason for a new leave request, all required.
 */
package com.lornetra.pms.trivxapp.data.model

    data class LeaveRequestBody(val start_date:String,val end_date:String,val reason:String)
