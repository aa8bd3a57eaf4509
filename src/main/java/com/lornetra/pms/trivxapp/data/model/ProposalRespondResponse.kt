/*
 * Reply carrying a success flag; message and status default to null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalRespondResponse(
    val success: Boolean,
    val message: String? = null,
    val status: String? = null
)
