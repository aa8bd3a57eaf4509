/*
 * Renders a chat thread as a lazy column of message bubbles, and holds the helpers that format
 * message times and file sizes. MessageList owns the scroll position and the full-screen image
 * state. Each MessageBubble sends image taps back up through onImageClick, and passes reactions
 * and deletes to the caller's callbacks; it handles copy and share itself. isTeamChat is read once
 * in MessageList and passed down, and it decides both the read rule and which menu actions a
 * bubble offers. formatMessageTime is public and is also used by the group chat screens.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.ChatMessageItem
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import com.lornetra.pms.trivxapp.util.shareAttachmentOut
import com.lornetra.pms.trivxapp.util.shareTextOut
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The emoji offered in a team message's long-press menu, left to right in this order. The chosen
 * string is passed unchanged to onToggleReaction.
 */
private val QUICK_REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/**
 * The thread shared by the support and team chats, oldest first, kept scrolled to the newest.
 * [isTeamChat] turns on what only team chats have: reactions and delete in the message menu, and
 * read marks from [myLastReadId] with the peer's [otherLastSeenAt]; otherwise a message's own
 * is_read gives its read mark.
 */
@Composable
fun MessageList(
    messages: List<ChatMessageItem>,
    myLastReadId: Int = 0,
    otherLastSeenAt: String? = null,
    onToggleReaction: (ChatMessageItem, String) -> Unit = { _, _ -> },
    onDeleteForMe: (ChatMessageItem) -> Unit = {},
    onDeleteForEveryone: (ChatMessageItem) -> Unit = {},
    isTeamChat: Boolean = false,
) {
    // Created here rather than inside the LazyColumn, so the effect below can drive the scroll
    // position.
    val listState = rememberLazyListState()
    // The url and optional filename of the image open full screen, or null when no viewer is
    // shown. It is set from a bubble's image tap and cleared by the dialog.
    var viewerImage by remember { mutableStateOf<Pair<String, String?>?>(null) }
    // Keyed on the count rather than the list, so the effect runs again only when a message is
    // added or removed, not when one changes in place. It jumps to the last message without
    // animating, so the newest one is in view after each arrival.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }
    // usePlatformDefaultWidth = false lets the viewer use the full screen width instead of the
    // platform's narrower dialog width.
    viewerImage?.let { (url, name) ->
        Dialog(onDismissRequest = { viewerImage = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            ChatImageViewer(url = url, name = name, onClose = { viewerImage = null })
        }
    }
    // The early return also guards messages.last() below, which would throw on an empty list.
    if (messages.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No messages yet. Say hello!", color = lornetraGrayMid, fontSize = 13.sp)
        }
        return
    }
    // Only the newest message can carry the "Seen" footer, so it is read once here.
    val last = messages.last()
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keying by id keeps per-bubble state, such as an open menu, with its message when the
        // list shifts. Ids must be unique, since LazyColumn rejects duplicate keys. In a team chat
        // a message counts as read when its id is at most myLastReadId: with 40, ids 38 and 40 are
        // read and 41 is not, and the default 0 marks no positive id read. Other chats use each
        // message's own is_read.
        items(messages, key = { it.id }) { msg ->
            MessageBubble(
                msg = msg,
                isRead = if (isTeamChat) msg.id <= myLastReadId else msg.is_read,
                isTeamChat = isTeamChat,
                onImageClick = { url, name -> viewerImage = url to name },
                onToggleReaction = onToggleReaction,
                onDeleteForMe = onDeleteForMe,
                onDeleteForEveryone = onDeleteForEveryone,
            )
        }
        // The footer shows only in a team chat, when the newest message is mine, its id is at most
        // myLastReadId and a last-seen time is known. For example, a newest id of 41 with
        // myLastReadId 41 shows it, while myLastReadId 40 hides it.
        if (isTeamChat && last.is_mine && last.id <= myLastReadId && otherLastSeenAt != null) {
            // A string key cannot clash with the Int message ids used as keys above.
            item(key = "seen") {
                Text(
                    "Seen ${formatMessageTime(otherLastSeenAt)}",
                    color = lornetraGrayMid,
                    fontSize = 10.sp,
                    modifier = Modifier.fillMaxWidth().padding(end = 4.dp),
                    textAlign = TextAlign.End
                )
            }
        }
    }
}

/** One message: its attachment and text, the time and read mark, reactions, and a long-press menu. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MessageBubble(
    msg: ChatMessageItem,
    isRead: Boolean,
    isTeamChat: Boolean,
    onImageClick: (String, String?) -> Unit,
    onToggleReaction: (ChatMessageItem, String) -> Unit,
    onDeleteForMe: (ChatMessageItem) -> Unit,
    onDeleteForEveryone: (ChatMessageItem) -> Unit,
) {
    // Needed for opening a file link, copying to the clipboard and sharing.
    val context = LocalContext.current
    // Sharing suspends, so it runs here. The scope is tied to this bubble, and a share still in
    // progress is cancelled when the bubble leaves composition.
    val scope = rememberCoroutineScope()
    // Each bubble has its own menu state. Because items are keyed by id, the state stays with this
    // message when the list shifts.
    var menuOpen by remember { mutableStateOf(false) }
    // Own messages sit on the orange bubble, so their text is white. Others sit on the surface
    // colour and use the dark text colour.
    val textColor = if (msg.is_mine) Color.White else lornetraDark
    val mutedColor = if (msg.is_mine) Color.White.copy(alpha = 0.8f) else lornetraGrayMid
    // A blank message counts as no text, so an attachment-only message draws no empty text line
    // and offers no Copy item.
    val text = msg.message?.takeIf { it.isNotBlank() }
    val url = msg.attachment_url

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (msg.is_mine) Alignment.End else Alignment.Start
    ) {
        // The Box is the anchor the DropdownMenu below opens against, so the menu appears at the
        // bubble.
        Box {
            // The bubble is at most 280dp wide. The empty onClick means a tap does nothing and
            // only a long press opens the menu. The image and file row inside have their own click
            // handlers.
            Column(
                modifier = Modifier
                    .widthIn(max = 280.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (msg.is_mine) lornetraOrange else lornetraSurface)
                    .combinedClickable(onClick = {}, onLongClick = { menuOpen = true })
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // A message deleted for everyone shows only this placeholder, hiding any
                // attachment and text. The time row and read mark below still show.
                if (msg.deleted_for_all) {
                    Text("This message was deleted", color = mutedColor, fontSize = 13.sp, fontStyle = FontStyle.Italic)
                } else {
                    // With no url there is no attachment block. "image" shows a cropped 200dp
                    // thumbnail that opens the viewer, and "voice" shows the player. Any other
                    // type, including null, falls to the generic file row, which opens the url.
                    if (url != null) when (msg.attachment_type) {
                        "image" -> AsyncImage(
                            model = url,
                            contentDescription = msg.attachment_filename ?: "Image",
                            modifier = Modifier
                                .size(200.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .clickable { onImageClick(url, msg.attachment_filename) },
                            contentScale = ContentScale.Crop
                        )
                        "voice" -> VoiceMessagePlayer(
                            messageId = msg.id,
                            audioUrl = url,
                            durationSeconds = msg.attachment_duration,
                            isMine = msg.is_mine,
                            accentColor = lornetraOrange,
                            mutedColor = lornetraGrayMid
                        )
                        else -> Row(
                            modifier = Modifier.clickable { context.openLink(url) },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Filled.Description, contentDescription = null, tint = textColor, modifier = Modifier.size(22.dp))
                            Column(Modifier.padding(start = 8.dp)) {
                                Text(
                                    msg.attachment_filename ?: "File",
                                    color = textColor,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Medium,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // With a null size the row shows only the filename.
                                msg.attachment_size?.let { Text(formatFileSize(it), color = mutedColor, fontSize = 10.sp) }
                            }
                        }
                    }
                    // When there is both an attachment and text, the text is drawn below the
                    // attachment.
                    if (text != null) {
                        ChatMessageText(text = text, textColor = textColor, linkColor = if (msg.is_mine) Color.White else lornetraOrangeDark)
                    }
                }
                // Only own messages get a tick. DoneAll means isRead was true and Done means it
                // was not. Its content description changes with it, so screen readers hear "Read"
                // or "Sent".
                Row(
                    modifier = Modifier.align(Alignment.End).padding(top = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(formatMessageTime(msg.sent_at), color = mutedColor, fontSize = 10.sp)
                    if (msg.is_mine) {
                        Icon(
                            if (isRead) Icons.Filled.DoneAll else Icons.Filled.Done,
                            contentDescription = if (isRead) "Read" else "Sent",
                            tint = mutedColor,
                            modifier = Modifier.padding(start = 4.dp).size(14.dp)
                        )
                    }
                }
            }

            // The items depend on the chat kind and the message's state. A deleted message in a
            // support chat can end up with no items, or only Copy.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Reactions are offered only in team chats, and never on a message deleted for
                // everyone.
                if (isTeamChat && !msg.deleted_for_all) {
                    Row(Modifier.padding(horizontal = 8.dp)) {
                        QUICK_REACTIONS.forEach { emoji ->
                            Text(
                                emoji,
                                fontSize = 20.sp,
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .clickable {
                                        // The menu closes before the callback, so it does not stay
                                        // open while the caller updates the message.
                                        menuOpen = false
                                        onToggleReaction(msg, emoji)
                                    }
                                    .padding(6.dp)
                            )
                        }
                    }
                }
                // Copy uses the trimmed-for-blank text from above, so its presence follows the
                // same rule as the text line in the bubble.
                if (text != null) {
                    DropdownMenuItem(text = ChatLabelsAndIcons.copyLabel, onClick = {
                        menuOpen = false
                        context.copyToClipboard(text)
                    })
                }
                // Share is offered for any message not deleted for everyone, with or without an
                // attachment.
                if (!msg.deleted_for_all) {
                    DropdownMenuItem(text = ChatLabelsAndIcons.shareLabel, onClick = {
                        menuOpen = false
                        scope.launch {
                            // A failed download of the attachment leaves nothing to share.
                            runCatching {
                                // With an attachment, the url, filename, MIME type and message
                                // text all go to shareAttachmentOut. Without one, only the text is
                                // shared, and a null message becomes an empty string.
                                if (url != null) {
                                    shareAttachmentOut(context, url, msg.attachment_filename, msg.attachment_mime_type, msg.message)
                                } else {
                                    shareTextOut(context, msg.message.orEmpty())
                                }
                            }
                        }
                    })
                }
                // Both delete actions exist only in team chats. "Delete for me" is offered on
                // every message, including ones already deleted for everyone.
                if (isTeamChat) {
                    // Only the sender may delete a message for everyone.
                    if (msg.is_mine && !msg.deleted_for_all) {
                        DropdownMenuItem(text = ChatLabelsAndIcons.deleteForEveryoneLabel, onClick = {
                            menuOpen = false
                            onDeleteForEveryone(msg)
                        })
                    }
                    DropdownMenuItem(text = ChatLabelsAndIcons.deleteForMeLabel, onClick = {
                        menuOpen = false
                        onDeleteForMe(msg)
                    })
                }
            }
        }

        // A null reaction list is treated as empty, so no chip row is drawn.
        val reactions = msg.reactions.orEmpty()
        if (reactions.isNotEmpty()) {
            Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each chip shows the emoji and its count, for example "👍 3". It is highlighted
                // when reacted_by_me is true. Tapping it toggles that emoji only in team chats;
                // elsewhere the chips are shown but disabled.
                reactions.forEach { reaction ->
                    Text(
                        "${reaction.emoji} ${reaction.count}",
                        color = lornetraDark,
                        fontSize = 12.sp,
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(if (reaction.reacted_by_me) lornetraOrangeLight else lornetraCardTint)
                            .clickable(enabled = isTeamChat) { onToggleReaction(msg, reaction.emoji) }
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    )
                }
            }
        }
    }
}

/**
 * The formatters are built once and shared. Locale.US keeps month names in English whatever the
 * device language.
 */
private val TIME_TODAY = DateTimeFormatter.ofPattern("HH:mm", Locale.US)
private val TIME_EARLIER = DateTimeFormatter.ofPattern("MMM d", Locale.US)

/**
 * A message time "yyyy-MM-dd HH:mm:ss" as "14:05" when it is today, else as "Mar 5"; blank gives
 * "", and an unreadable value is shown as it is.
 */
fun formatMessageTime(raw: String?): String {
    // Null and blank both give an empty string, so callers can pass a missing time directly.
    if (raw.isNullOrBlank()) return ""
    // take(19) keeps only the "yyyy-MM-dd HH:mm:ss" part, dropping any fractional seconds or zone
    // suffix after it. Replacing the space with 'T' gives the ISO form LocalDateTime.parse
    // accepts. If parsing fails, the raw string is returned.
    val time = runCatching { LocalDateTime.parse(raw.take(19).replace(' ', 'T')) }.getOrNull() ?: return raw
    // "Today" is the device's current date in its default zone. The parsed time carries no zone,
    // so it is compared as it stands.
    return time.format(if (time.toLocalDate() == LocalDate.now()) TIME_TODAY else TIME_EARLIER)
}

/** For example 532 gives "532 B", 2048 gives "2.0 KB" and 3145728 gives "3.0 MB". */
private fun formatFileSize(bytes: Int): String = when {
    // 1023 gives "1023 B" and 1024 gives "1.0 KB". Locale.US keeps a dot as the decimal separator.
    bytes < 1024 -> "$bytes B"
    // Sizes are in binary units, so 1536 gives "1.5 KB".
    bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
    else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
}
