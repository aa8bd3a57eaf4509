/*
 * One section of text, addressed by id; both title and body may be null.
 */
package com.lornetra.pms.trivxapp.data.model

data class ProposalSection(
    val id: Int,
    val title: String?,
    val body_text: String?
)
