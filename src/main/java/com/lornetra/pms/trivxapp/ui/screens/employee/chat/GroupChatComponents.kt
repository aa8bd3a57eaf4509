/*
 * Holds the building blocks of the group chat screens: avatars, a loading card, team member rows,
 * the message list, system lines, the reply bar and a single message row. GroupMessageList owns
 * the scroll position, the highlighted message id and the full-screen image state. It hands them
 * to GroupMessageItemContent, which draws each row by index. Each GroupMessageRow sends reactions,
 * replies and deletes up through callbacks, and sends quote taps to the list, which scrolls to the
 * quoted message. Time formatting, the image viewer, the voice player and message text are shared
 * with the one-to-one chat.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.GroupMessageItem
import com.lornetra.pms.trivxapp.data.model.TeamUserItem
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatImageViewer
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatMessageText
import com.lornetra.pms.trivxapp.ui.screens.chat.VoiceMessagePlayer
import com.lornetra.pms.trivxapp.ui.screens.chat.formatMessageTime
import com.lornetra.pms.trivxapp.ui.screens.chat.openLink
import com.lornetra.pms.trivxapp.ui.theme.LornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.launch

/**
 * The emoji offered in a group message's long-press menu, in display order. The chosen one is
 * passed to onReact.
 */
private val GROUP_REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/** A round avatar: the profile picture file when there is one, else the name's initial. */
@Composable
internal fun SmallAvatar(pic: String?, name: String?, size: Dp) = Avatar(name = name, pictureFile = pic, size = size)

/**
 * A progress spinner centred on a full-width surface card, used while the group list loads.
 */
@Composable
internal fun LoadingStateCard() {
    Box(Modifier.fillMaxWidth().background(lornetraSurface, LornetraShape).padding(20.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = lornetraOrange)
    }
}

/** A team member to pick: avatar, name and role; the whole row picks. */
@Composable
internal fun TeamUserItemRow(user: TeamUserItem, enabled: Boolean, onPick: (TeamUserItem) -> Unit) {
    // When enabled is false, the row cannot be tapped but is still drawn the same way.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(lornetraSurface, LornetraShape)
            .clickable(enabled = enabled) { onPick(user) }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null picture falls back to the name's initial through SmallAvatar.
        SmallAvatar(user.profile_picture, user.name, 36.dp)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(user.name ?: "Team Member", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // The role's first letter is upper-cased, so "manager" shows as "Manager". A null role
            // shows as an empty line.
            Text(user.role?.replaceFirstChar { it.uppercase() } ?: "", color = lornetraGrayMid, fontSize = 11.sp)
        }
    }
}

/**
 * A group's thread, oldest first and kept scrolled to the newest. Tapping a quote scrolls to the
 * quoted message and highlights it; tapping an image opens it full screen.
 */
@Composable
fun GroupMessageList(
    messages: List<GroupMessageItem>,
    onReact: (GroupMessageItem, String) -> Unit,
    onReply: (GroupMessageItem) -> Unit,
    onDeleteForMe: (GroupMessageItem) -> Unit,
    onDeleteForEveryone: (GroupMessageItem) -> Unit,
) {
    // The list state is shared by the scroll-to-bottom effect and the quote scroll.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // It holds the id of the message currently highlighted by a quote tap, or null. It is passed
    // down as state, so the scroll code can change it later.
    val highlightedId = remember { mutableStateOf<Int?>(null) }
    val viewerImage = remember { mutableStateOf<Pair<String, String?>?>(null) }
    // This runs again only when the message count changes, jumping without animation to the newest
    // message.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }
    // The dialog takes the full screen width, as in the one-to-one chat.
    viewerImage.value?.let { (url, name) ->
        Dialog(onDismissRequest = { viewerImage.value = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            ChatImageViewer(url = url, name = name, onClose = { viewerImage.value = null })
        }
    }
    // The early return means the row content below is never built for an empty thread.
    if (messages.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No messages yet. Say hello!", color = lornetraGrayMid, fontSize = 13.sp)
        }
        return
    }
    // This is rebuilt on each composition, so its callbacks always see the current messages list.
    val content = GroupMessageItemContent(
        items = messages,
        onQuoteClick = { msg ->
            val targetId = msg.reply_to_message_id
            val index = messages.indexOfFirst { it.id == targetId }
            // A quote whose message is not loaded (or was deleted for me) does nothing.
            if (targetId != null && index >= 0) {
                // The highlight is set before the scroll starts, so the target shows as
                // highlighted as soon as it comes into view.
                highlightedId.value = targetId
                // The index is looked up in the same list the LazyColumn shows, so it is the
                // quoted message's row position.
                scope.launch { scrollToQuotedMessage(listState, index, targetId, highlightedId) }
            }
        },
        onReact = onReact,
        onReply = onReply,
        onDeleteForMe = onDeleteForMe,
        onDeleteForEveryone = onDeleteForEveryone,
        highlightedId = highlightedId,
        viewerImage = viewerImage,
    )
    // The rows are drawn by index through the content object rather than by item.
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The key lambda casts each element to GroupMessageItem and uses its id, so ids must be
        // unique. DefaultContentType gives null for every message, so all rows share one content
        // type.
        items(
            count = messages.size,
            key = ItemKeyLookup({ (it as GroupMessageItem).id }, messages),
            contentType = ItemContentTypeLookup(DefaultContentType, messages),
        ) { index -> with(content) { Content(index) } }
    }
}

/** "Adam added Lina" and the like, centred in a small pill. */
@Composable
internal fun SystemMessageRow(text: String) {
    // It fills the row width so the pill sits centred between both sides of the thread.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(
            text,
            color = lornetraGrayMid,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.clip(CircleShape).background(lornetraCardTint).padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

/** The message being replied to, above the input bar, with a button to cancel the reply. */
@Composable
internal fun ReplyPreviewBar(msg: GroupMessageItem, onCancel: () -> Unit) {
    // It sits above the input bar and spans the full width.
    Row(
        modifier = Modifier.fillMaxWidth().background(lornetraCardTint).padding(start = 20.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A thin orange bar marks the quoted block.
        Box(Modifier.size(width = 3.dp, height = 32.dp).background(lornetraOrange))
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text("Replying to ${msg.sender_name ?: "Team Member"}", color = lornetraOrangeDark, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            // The preview falls back from the text to the attachment's filename, then to
            // "Attachment".
            Text(msg.message?.takeIf { it.isNotBlank() } ?: msg.attachment_filename ?: "Attachment", color = lornetraGrayMid, fontSize = 12.sp, maxLines = 1)
        }
        IconButton(onClick = onCancel) {
            Icon(Icons.Filled.Close, contentDescription = "Cancel reply", tint = lornetraGrayMid, modifier = Modifier.size(18.dp))
        }
    }
}

/**
 * One group message: the sender (others' only), the quote it replies to, its attachment and text,
 * the time, its reactions, and a long-press menu to react, reply, share or delete it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GroupMessageRow(
    msg: GroupMessageItem,
    isHighlighted: Boolean,
    onQuoteClick: (GroupMessageItem) -> Unit,
    onImageClick: (String, String?) -> Unit,
    onReact: (GroupMessageItem, String) -> Unit,
    onReply: (GroupMessageItem) -> Unit,
    onDeleteForMe: (GroupMessageItem) -> Unit,
    onDeleteForEveryone: (GroupMessageItem) -> Unit,
) {
    // Needed for opening a file link and for sharing.
    val context = LocalContext.current
    // Sharing suspends and runs here. Its coroutine is cancelled when the row leaves composition.
    val scope = rememberCoroutineScope()
    // Each row keeps its own menu state.
    var menuOpen by remember { mutableStateOf(false) }
    val textColor = if (msg.is_mine) Color.White else lornetraDark
    val mutedColor = if (msg.is_mine) Color.White.copy(alpha = 0.8f) else lornetraGrayMid
    // A blank message counts as no text.
    val text = msg.message?.takeIf { it.isNotBlank() }
    val url = msg.attachment_url

    // A quote-tap highlight tints the whole row, not just the bubble.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isHighlighted) lornetraOrangeLight else Color.Transparent, LornetraShape),
        horizontalArrangement = if (msg.is_mine) Arrangement.End else Arrangement.Start,
    ) {
        // Only other people's messages show an avatar and a sender name.
        if (!msg.is_mine) SmallAvatar(msg.sender_profile_picture, msg.sender_name, 30.dp)
        Column(
            modifier = Modifier.padding(start = 8.dp),
            horizontalAlignment = if (msg.is_mine) Alignment.End else Alignment.Start,
        ) {
            Box {
                // Bubbles here are capped at 260dp, narrower than the 280dp in MessageList, to
                // leave room for the avatar. Only a long press opens the menu.
                Column(
                    modifier = Modifier
                        .widthIn(max = 260.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(if (msg.is_mine) lornetraOrange else lornetraSurface)
                        .combinedClickable(onClick = {}, onLongClick = { menuOpen = true })
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    if (!msg.is_mine) {
                        Text(msg.sender_name ?: "Team Member", color = lornetraOrangeDark, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                    }
                    // Tapping the quote passes the replying message, not the quote. The list then
                    // finds the target by reply_to_message_id. A quote without text shows
                    // "Attachment".
                    msg.reply_to?.let { quote ->
                        Column(
                            Modifier
                                .padding(vertical = 4.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (msg.is_mine) Color.White.copy(alpha = 0.2f) else lornetraCardTint)
                                .clickable { onQuoteClick(msg) }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Text(quote.sender_name ?: "Team Member", color = textColor, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                            Text(quote.message?.takeIf { it.isNotBlank() } ?: "Attachment", color = mutedColor, fontSize = 11.sp, maxLines = 2)
                        }
                    }
                    if (msg.deleted_for_all) {
                        // Unlike the one-to-one bubble, a message deleted for everyone still shows
                        // its own text when it has any. The placeholder is used only when the text
                        // is blank.
                        Text(text ?: "This message was deleted", color = mutedColor, fontSize = 13.sp, fontStyle = FontStyle.Italic)
                    } else {
                        // "image" and "voice" get a thumbnail or a player. Any other type,
                        // including null, gets a file row that opens the url, with no size line.
                        if (url != null) when (msg.attachment_type) {
                            "image" -> AsyncImage(
                                model = url,
                                contentDescription = msg.attachment_filename ?: "Image",
                                modifier = Modifier.size(200.dp).clip(RoundedCornerShape(10.dp)).clickable { onImageClick(url, msg.attachment_filename) },
                                contentScale = ContentScale.Crop,
                            )
                            "voice" -> VoiceMessagePlayer(msg.id, url, msg.attachment_duration, msg.is_mine, lornetraOrange, lornetraGrayMid)
                            else -> Row(Modifier.clickable { context.openLink(url) }, verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.Description, contentDescription = null, tint = textColor, modifier = Modifier.size(22.dp))
                                Text(msg.attachment_filename ?: "File", color = textColor, fontSize = 13.sp, maxLines = 1, modifier = Modifier.padding(start = 8.dp))
                            }
                        }
                        if (text != null) {
                            ChatMessageText(text = text, textColor = textColor, linkColor = if (msg.is_mine) Color.White else lornetraOrangeDark)
                        }
                    }
                    // Group rows show only the time, with no read mark.
                    Text(formatMessageTime(msg.sent_at), color = mutedColor, fontSize = 10.sp, modifier = Modifier.align(Alignment.End))
                }

                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Reacting, replying and sharing are hidden once a message is deleted for
                    // everyone.
                    if (!msg.deleted_for_all) {
                        Row(Modifier.padding(horizontal = 8.dp)) {
                            GROUP_REACTIONS.forEach { emoji ->
                                Text(
                                    emoji,
                                    fontSize = 20.sp,
                                    modifier = Modifier.clip(CircleShape).clickable { menuOpen = false; onReact(msg, emoji) }.padding(6.dp),
                                )
                            }
                        }
                        DropdownMenuItem(text = { Text("Reply") }, onClick = { menuOpen = false; onReply(msg) })
                        DropdownMenuItem(text = { Text("Share") }, onClick = {
                            menuOpen = false
                            // A failed download of the attachment leaves nothing to share.
                            scope.launch { runCatching { shareGroupMessage(msg, context) } }
                        })
                    }
                    // Only the sender may delete a message for everyone.
                    if (msg.is_mine && !msg.deleted_for_all) {
                        DropdownMenuItem(text = { Text("Delete for everyone") }, onClick = { menuOpen = false; onDeleteForEveryone(msg) })
                    }
                    // "Delete for me" is offered on every message, deleted or not, and from any
                    // sender.
                    DropdownMenuItem(text = { Text("Delete for me") }, onClick = { menuOpen = false; onDeleteForMe(msg) })
                }
            }
            // A null reaction list draws no chip row. Unlike the one-to-one chat, every chip here
            // toggles its emoji on tap, and a reacted_by_me chip is highlighted.
            val reactions = msg.reactions.orEmpty()
            if (reactions.isNotEmpty()) {
                Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    reactions.forEach { reaction ->
                        Text(
                            "${reaction.emoji} ${reaction.count}",
                            color = lornetraDark,
                            fontSize = 12.sp,
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(if (reaction.reacted_by_me) lornetraOrangeLight else lornetraCardTint)
                                .clickable { onReact(msg, reaction.emoji) }
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                        )
                    }
                }
            }
        }
    }
}
