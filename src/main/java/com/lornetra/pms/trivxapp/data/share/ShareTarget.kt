package com.lornetra.pms.trivxapp.data.share

/** One row in the share-target picker. Everything needed to both render the row and fire the send. */
data class ShareTarget(
    val kind: ShareTargetKind,
    val refId: Int,
    val name: String,
    val subtitle: String,
    val avatarUrl: String? = null,
) {
    /** Stable identity of the target, built from its kind and ref id. */
    val key: String get() = "${kind.name}_$refId"

    /** Up-to-two-letter initials for the avatar fallback. */
    val initials: String
        get() = name.trim().split(" ")
            .filter { it.isNotBlank() }
            .take(2)
            .joinToString("") { it.first().uppercase() }
}
