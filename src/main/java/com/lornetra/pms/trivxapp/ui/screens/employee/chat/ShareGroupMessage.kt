package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import android.content.Context

import com.lornetra.pms.trivxapp.data.model.GroupMessageItem
import com.lornetra.pms.trivxapp.util.shareAttachmentOut
import com.lornetra.pms.trivxapp.util.shareTextOut

/**
 * "Share to another app": shares the message's attachment (with its filename, MIME type and
 * text) when it has one, otherwise just the message text.
 */
internal suspend fun shareGroupMessage(msg: GroupMessageItem, context: Context) {
    // A local copy lets the null check smart-cast to a non-null URL.
    val attUrl = msg.attachment_url
    // An attachment takes precedence, and the text goes with it; filename and MIME type may be
    // null.
    if (attUrl != null) {
        shareAttachmentOut(
            context = context,
            url = attUrl,
            filename = msg.attachment_filename,
            mimeType = msg.attachment_mime_type,
            text = msg.message,
        )
    } else {
        // A null message is shared as empty text.
        shareTextOut(context, msg.message ?: "")
    }
}
