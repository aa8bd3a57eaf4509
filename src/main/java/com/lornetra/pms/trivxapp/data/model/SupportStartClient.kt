/*
 * Client details returned with a started conversation; only the id is non-null.
 */
package com.lornetra.pms.trivxapp.data.model

data class SupportStartClient(
    val id: Int,
    val name: String?,
    val profile_picture: String?
)
