/*
 * Kinds of share destination; ShareSender picks a repository per kind.
 */
package com.lornetra.pms.trivxapp.data.share

enum class ShareTargetKind {
    CLIENT_SUPPORT,

    TEAM_CONVERSATION,

    TEAM_USER,

    GROUP,

    SUPPORT_CONVERSATION,
}
