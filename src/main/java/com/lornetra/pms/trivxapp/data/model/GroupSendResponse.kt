/*
 * Success flag plus message and message_data, both null when omitted.
 */
package com.lornetra.pms.trivxapp.data.model

data class GroupSendResponse(
    val success: Boolean,
    val message: String? = null,
    val message_data: GroupMessageItem? = null
)
