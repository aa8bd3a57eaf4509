package com.lornetra.pms.trivxapp.data.model

// ---------------------------
// Generic Responses
// ---------------------------
data class GroupSimpleResponse(
    val success: Boolean,
    val message: String? = null
)
