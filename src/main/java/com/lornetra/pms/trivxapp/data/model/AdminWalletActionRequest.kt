/*
 * Request body naming a kind, an id and an action, with an optional decision_note.
 */
package com.lornetra.pms.trivxapp.data.model

data class AdminWalletActionRequest(
    val kind: String,
    val id: Int,
    val action: String,
    val decision_note: String = ""
)
