/*
 * Counts leave entries as pending, approved or rejected, each zero by default.
 */
package com.lornetra.pms.trivxapp.data.model

    data class LeavesStats(val pending:Int=0,val approved:Int=0,val rejected:Int=0)
