/*
 * Holds at most one system update, null by default, beside the success flag.
 */
package com.lornetra.pms.trivxapp.data.model

data class SystemUpdateResponse(
    val success: Boolean,
    val message: String? = null,
    val update: SystemUpdateItem? = null
)
