/*
 * Holds four invoice counts, each zero when not given.
 */
package com.lornetra.pms.trivxapp.data.model

    data class InvoicesStats(val total:Int=0,val paid:Int=0,val outstanding:Int=0,val overdue:Int=0)
