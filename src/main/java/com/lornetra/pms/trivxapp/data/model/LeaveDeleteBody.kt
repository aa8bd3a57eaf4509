/*
 * Carries only the id of the leave entry to delete.
 */
package com.lornetra.pms.trivxapp.data.model

    data class LeaveDeleteBody(val id:Int)
