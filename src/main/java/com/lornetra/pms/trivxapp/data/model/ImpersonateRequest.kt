/*
 * Carries only the target_user_id integer; it has no other fields.
 */
package com.lornetra.pms.trivxapp.data.model

data class ImpersonateRequest(
    val target_user_id: Int
)
