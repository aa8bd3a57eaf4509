/*
 * Request body carrying just the id of the system update to dismiss.
 */
package com.lornetra.pms.trivxapp.data.model

data class SystemUpdateDismissRequest(
    val update_id: Int
)
