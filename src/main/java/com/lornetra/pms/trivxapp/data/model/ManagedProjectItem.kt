/*
 * Pairs a project's numeric id with a name that may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ManagedProjectItem(
    val id: Int,
    val name: String?
)
