/*
 * Wraps a client list reply, and message and clients default to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminClientsResponse(
    val success: Boolean,
    val message: String? = null,
    val clients: List<AdminClientItem>? = null
)
