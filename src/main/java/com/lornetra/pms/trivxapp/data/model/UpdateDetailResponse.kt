/*
 * Pairs a success flag with an optional message and UpdateDetailData, both null by default.
 */
package com.lornetra.pms.trivxapp.data.model

data class UpdateDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val update: UpdateDetailData? = null
)
