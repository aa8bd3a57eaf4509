/*
 * Holds the same fields as LeaveRequestBody, plus the id of the entry to change.
 */
package com.lornetra.pms.trivxapp.data.model

    data class LeaveUpdateBody(val id:Int,val start_date:String,val end_date:String,val reason:String)
