/*
 * Wraps a single update id as the request's only field.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdateMarkReadRequest(
    val update_id: Int
)
