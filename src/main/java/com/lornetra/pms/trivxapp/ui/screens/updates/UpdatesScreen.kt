/*
 * Lists project updates and shows one update's detail, all inside a single screen with no
 * navigation route for the detail. UpdatesScreen binds the view model's state flow to the
 * stateless UpdatesScreenContent, which keeps the chosen update in its own remembered state and
 * picks one of four views: detail, loading spinner, error text or the list. Tapping a row both
 * selects it locally and reports it upward through onOpenUpdate. The detail view fetches its own
 * data from UpdatesRepository by update id, apart from the view model, and renders attachments
 * that either open an in-app image viewer dialog or hand a URI to another app through an
 * ACTION_VIEW intent.
 */
package com.lornetra.pms.trivxapp.ui.screens.updates

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.UpdateAttachmentItem
import com.lornetra.pms.trivxapp.data.model.UpdateListItem
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.data.repository.UpdateDetailResult
import com.lornetra.pms.trivxapp.data.repository.UpdatesRepository
import com.lornetra.pms.trivxapp.ui.screens.chat.ChatImageViewer
import com.lornetra.pms.trivxapp.ui.theme.GlassBackdrop
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.LornetraPullToRefresh
import com.lornetra.pms.trivxapp.ui.theme.ContentText
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.util.formatDate
import com.lornetra.pms.trivxapp.util.htmlToPlainText
import dev.chrisbanes.haze.HazeState

/**
 * Lists project updates with their read state; tapping a row opens the
 * detail view inline and marks the update as read.
 */
@Composable
fun UpdatesScreen(onBack: () -> Unit, viewModel: UpdatesViewModel = viewModel()) {
    // collectAsState recomposes the screen on every new state the view model emits, so the content
    // below always draws the latest list, counts and flags.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition; leaving the screen and coming back runs it again.
    LaunchedEffect(Unit) { viewModel.autoRefresh() }
    // The view model is reached only through these method references, so the content composable
    // can be driven by any fixed UpdatesUiState; the onRefresh and onOpenUpdate defaults do
    // nothing.
    UpdatesScreenContent(
        uiState = uiState,
        onBack = onBack,
        onRefresh = viewModel::refresh,
        onOpenUpdate = viewModel::markAsRead,
    )
}

/**
 * Chooses its view in a fixed order: a selected update wins over everything, then isLoading, then
 * errorMessage, and only then the list, so an open detail stays on screen even if the list state
 * turns to loading or error behind it.
 */
@Composable
fun UpdatesScreenContent(
    uiState: UpdatesUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit = {},
    onOpenUpdate: (UpdateListItem) -> Unit = {},
) {
    // Held with remember rather than rememberSaveable, so the selection is lost when the
    // composition is recreated, for example on activity recreation, and the list is shown again.
    var selectedUpdate by remember { mutableStateOf<UpdateListItem?>(null) }

    GlassBackdrop { hazeState ->
        val selected = selectedUpdate
        // Copying the delegated property into a local val lets the null check smart-cast it to a
        // non-null UpdateListItem.
        if (selected != null) {
            UpdateDetailContent(
                update = selected,
                onBack = { selectedUpdate = null },
                hazeState = hazeState,
            )
        } else if (uiState.isLoading) {
            // The full-screen spinner is for isLoading only; a refresh with rows already loaded is
            // shown by the pull-to-refresh indicator instead.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
        } else if (uiState.errorMessage != null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(uiState.errorMessage, color = lornetraDanger)
            }
        } else {
            // isRefreshing is separate from isLoading, so the existing rows stay visible and
            // scrollable while a pull refresh is running.
            LornetraPullToRefresh(isRefreshing = uiState.isRefreshing, onRefresh = onRefresh) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The header and the unread count are lazy items rather than fixed views, so
                    // they scroll away together with the rows.
                    item {
                        Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)
                            Text(
                                text = "Project Updates",
                                color = lornetraDark,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(start = 12.dp),
                            )
                        }
                    }
                    item {
                        // The count comes from uiState.unreadCount and is not derived from the
                        // updates list here; with nothing unread it reads "0 new".
                        Text(
                            text = "${uiState.unreadCount} new",
                            color = lornetraDark,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
                        )
                    }
                    // An empty list still shows the header and count, with this placeholder below
                    // them instead of rows.
                    if (uiState.updates.isEmpty()) {
                        item {
                            Text(
                                text = "No updates yet",
                                color = lornetraGrayMid,
                                fontSize = 14.sp,
                            )
                        }
                    } else {
                        // Keying by id keeps each row's identity across refreshes and reorders;
                        // LazyColumn rejects duplicate keys, so ids must be unique within the
                        // list. On click the local selection is set before onOpenUpdate is called.
                        items(uiState.updates, key = { it.id }) { update ->
                            UpdateRow(
                                update = update,
                                onClick = {
                                    selectedUpdate = update
                                    onOpenUpdate(update)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun UpdateRow(update: UpdateListItem, onClick: () -> Unit) {
    // The row has three parts side by side: an icon in a circle, a weighted text column that takes
    // the remaining width, and a read-state badge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .size(38.dp)
                .background(lornetraCardTint, CircleShape),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Pinned updates get a push-pin icon and all others a campaign icon; the icon is
            // decorative, so it has no content description.
            Icon(
                if (update.is_pinned) Icons.Filled.PushPin else Icons.Filled.Campaign,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = lornetraOrangeDark,
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null title falls back to "Update" so the row never renders empty.
            ContentText(
                text = update.title ?: "Update",
                color = lornetraDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            // The short description is shown only when it is not blank, turned from HTML into
            // plain text and cut to two lines with an ellipsis.
            if (!update.short_description.isNullOrBlank()) {
                ContentText(
                    text = update.short_description.htmlToPlainText(),
                    color = lornetraGrayMid,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            // With project_name "Alpha" this reads "Alpha • " followed by the formatted date; with
            // a null project name only the date is shown.
            Text(
                text = "${update.project_name?.let { "$it • " } ?: ""}${formatDate(update.update_date)}",
                color = lornetraGrayMid,
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // Unread updates get an orange badge with white text and read ones a tinted badge with
        // gray text, both taken from the row's is_read flag.
        Box(
            modifier = Modifier
                .background(
                    if (update.is_read) lornetraCardTint else lornetraOrange,
                    RoundedCornerShape(50),
                )
                .padding(horizontal = 8.dp, vertical = 3.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = if (update.is_read) "Read" else "Unread",
                color = if (update.is_read) lornetraGrayMid else Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun UpdateDetailContent(
    update: UpdateListItem,
    onBack: () -> Unit,
    hazeState: HazeState? = null,
) {
    val context = LocalContext.current
    // Each time an update is opened this composable re-enters composition, because going back
    // removes it, so every opening starts at Loading.
    var state by remember { mutableStateOf<UpdateDetailState>(UpdateDetailState.Loading) }
    // Holds the image URL and display name; any non-null value opens the viewer dialog below, and
    // null closes it.
    var viewerImage by remember { mutableStateOf<Pair<String, String>?>(null) }

    // Keyed on the id, so a change of id cancels the running fetch and starts a new one; a
    // repository is built inside the effect on each run.
    LaunchedEffect(update.id) {
        val repository = UpdatesRepository(context)
        // The when covers both result types, mapping Success to Loaded with its data and Error to
        // Failed with its message.
        state = when (val result = repository.fetchDetail(update.id)) {
            is UpdateDetailResult.Success -> UpdateDetailState.Loaded(result.data)
            is UpdateDetailResult.Error -> UpdateDetailState.Failed(result.message)
        }
    }

    // The dialog sits outside the when below, so it can overlay any state; turning off
    // usePlatformDefaultWidth lets the viewer span the full screen width.
    viewerImage?.let { (url, name) ->
        Dialog(onDismissRequest = { viewerImage = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            ChatImageViewer(url = url, name = name, onClose = { viewerImage = null })
        }
    }

    // Binding state to a local val lets each branch smart-cast it to read message or data.
    when (val current = state) {
        is UpdateDetailState.Loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = lornetraOrange)
            }
        }
        is UpdateDetailState.Failed -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(current.message, color = lornetraDanger)
            }
        }
        is UpdateDetailState.Loaded -> {
            val data = current.data
            // A null attachment list is treated as empty, which hides the whole attachments
            // section.
            val attachments = data.attachments.orEmpty()
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    Row(modifier = Modifier.padding(bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        RoundIconButton(icon = Icons.Filled.ArrowBack, contentDescription = "Back", onClick = onBack)
                        Text(
                            text = "Update",
                            color = lornetraDark,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(start = 12.dp),
                        )
                    }
                }
                item {
                    ContentText(
                        text = data.title ?: "Update",
                        color = lornetraDark,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = "${data.project_name?.let { "$it • " } ?: ""}${formatDate(data.update_date)}",
                        color = lornetraGrayMid,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                item {
                    // The full description is used when it is not blank, otherwise the short
                    // description; a description of "  " therefore falls back to
                    // short_description. If the plain-text result is blank, the item draws
                    // nothing.
                    val descriptionText = data.description?.takeIf { it.isNotBlank() } ?: data.short_description
                    val html = descriptionText?.htmlToPlainText()
                    if (!html.isNullOrBlank()) {
                        ContentText(
                            text = html,
                            color = lornetraDark,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(top = 12.dp),
                        )
                    }
                }
                // The header's count is the size of the same list the rows come from, so
                // "Attachments (3)" is followed by exactly three rows.
                if (attachments.isNotEmpty()) {
                    item {
                        Text(
                            text = "Attachments (${attachments.size})",
                            color = lornetraDark,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(top = 16.dp, bottom = 2.dp),
                        )
                    }
                    items(attachments, key = { it.id }) { attachment ->
                        AttachmentRow(
                            attachment = attachment,
                            onOpenImage = { url, name -> viewerImage = url to (name ?: "") },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AttachmentRow(attachment: UpdateAttachmentItem, onOpenImage: (String, String?) -> Unit) {
    val context = LocalContext.current
    // Only the type "image" is drawn inline; every other type, known or not, falls into the row
    // branch below.
    when (attachment.type) {
        "image" -> {
            // A null url yields no image at all, leaving only the name line; otherwise the path
            // goes through RetrofitClient.mediaUrl.
            val imageUrl = attachment.url?.let { RetrofitClient.mediaUrl(it) }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                if (imageUrl != null) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = attachment.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(160.dp)
                            .background(lornetraCardTint, lornetraShape)
                            .clickable { onOpenImage(imageUrl, attachment.name) },
                    )
                }
                if (!attachment.name.isNullOrBlank()) {
                    ContentText(
                        text = attachment.name,
                        color = lornetraGrayMid,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
        else -> {
            // Only "link" counts as a link; any other non-image type is treated as a file with a
            // document icon.
            val isLink = attachment.type == "link"
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp)
                    .clickable(enabled = attachment.url != null) {
                        // Link URLs are opened exactly as given, while file URLs are first passed
                        // through mediaUrl, as image URLs are.
                        val resolved = if (isLink) attachment.url else attachment.url?.let { RetrofitClient.mediaUrl(it) }
                        if (resolved != null) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(resolved)).apply {
                                // The context from LocalContext may not be an activity, and
                                // starting an activity from a non-activity context needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // runCatching catches failures such as ActivityNotFoundException when
                            // no app handles the URI, so such a tap just does nothing.
                            runCatching { context.startActivity(intent) }
                        }
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    if (isLink) Icons.Filled.Link else Icons.Filled.Description,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = lornetraOrangeDark,
                )
                ContentText(
                    text = attachment.name ?: if (isLink) "Link" else "File",
                    color = lornetraDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .weight(1f),
                )
            }
        }
    }
}
