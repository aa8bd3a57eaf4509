package com.lornetra.pms.trivxapp.data.share

/** A titled group of [ShareTarget]s. */
data class ShareTargetSection(
    val title: String,
    val targets: List<ShareTarget>,
)
