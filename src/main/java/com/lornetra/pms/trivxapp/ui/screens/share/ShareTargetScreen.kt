/*
 * Renders a full-screen picker for sending a shared payload to one chat target, driven entirely by
 * the state a ShareTargetViewModel exposes. The main composable collects that state, forwards
 * search edits, row taps and the send tap back to the view model, and closes itself once the state
 * reports a finished send. SharePreview summarises the payload's attachments and text, and
 * TargetRow draws one target with an avatar fallback chain and a selection mark. The row highlight
 * and the button label both come from the one selected value in the state, matched to rows by
 * target key.
 */
package com.lornetra.pms.trivxapp.ui.screens.share

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.share.SharePayload
import com.lornetra.pms.trivxapp.data.share.ShareTarget
import com.lornetra.pms.trivxapp.data.share.ShareTargetKind
import com.lornetra.pms.trivxapp.ui.theme.RoundIconButton
import com.lornetra.pms.trivxapp.ui.theme.lornetraBg
import com.lornetra.pms.trivxapp.ui.theme.lornetraCardTint
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface

/**
 * System-share target picker: a full-screen overlay with a top bar, payload preview, search box,
 * sectioned target list, and a single bottom send button.
 */
@Composable
fun ShareTargetScreen(
    payload: SharePayload,
    onClose: () -> Unit,
    viewModel: ShareTargetViewModel = viewModel()
) {
    // Every branch below reads from this one state snapshot, so the list, the error text and the
    // button stay consistent within a single recomposition.
    val uiState by viewModel.uiState.collectAsState()

    // One-shot signal -> feedback toast -> close.
    val context = LocalContext.current
    // Keyed on sentTo, so the effect restarts only when that value changes, and a null value
    // returns at once. onSentHandled is called before the toast and close so the view model can
    // clear the signal, keeping it one-shot.
    LaunchedEffect(uiState.sentTo) {
        val target = uiState.sentTo ?: return@LaunchedEffect
        viewModel.onSentHandled()
        Toast.makeText(context, "Sent to $target", Toast.LENGTH_SHORT).show()
        onClose()
    }

    // Back acts as Cancel.
    BackHandler(onBack = onClose)

    // A clickable with no indication and an empty handler makes the whole overlay consume taps
    // without a ripple, so touches on blank areas do not reach whatever is drawn beneath it.
    val muted = remember { MutableInteractionSource() }
    Column(
        Modifier
            .fillMaxSize()
            .background(lornetraBg)
            .clickable(indication = null, interactionSource = muted) { },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top bar: the close button calls the same onClose as system back.
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RoundIconButton(
                icon = Icons.Filled.Close,
                contentDescription = "Cancel",
                onClick = onClose
            )
            Text(
                "Share to",
                color = lornetraDark,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 14.dp)
            )
        }

        SharePreview(
            payload = payload,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp)
        )

        // The field shows uiState.query, so each keystroke must round-trip through onQueryChange
        // and back into the state before the text visibly changes.
        OutlinedTextField(
            value = uiState.query,
            onValueChange = viewModel::onQueryChange,
            label = { Text("Search") },
            singleLine = true,
            shape = lornetraShape,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
        )

        // weight(1f) gives this box all the height left after the fixed parts above and below,
        // which keeps the send button pinned at the bottom while the list scrolls.
        Box(Modifier.weight(1f)) {
            // Branch order matters: loading wins even when there are no sections yet, and only
            // after loading does an empty list show the error text, or "No matches." when there is
            // no error.
            when {
                uiState.isLoading -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(color = lornetraOrange) }

                uiState.visibleSections.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        uiState.errorMessage ?: "No matches.",
                        color = lornetraGrayMid,
                        fontSize = 13.sp
                    )
                }

                else -> LazyColumn(
                    contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Each section emits a header item keyed by its title, followed by its targets
                    // keyed by target key. LazyColumn needs keys unique across the whole list, so
                    // section titles and target keys must not repeat between sections.
                    uiState.visibleSections.forEach { section ->
                        item(key = "section_${section.title}") {
                            Text(
                                section.title,
                                color = lornetraGrayMid,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(top = 8.dp, bottom = 2.dp)
                            )
                        }
                        // Selection is matched by key rather than by object equality, so a row
                        // stays highlighted even if the view model rebuilds the target objects.
                        items(section.targets, key = { it.key }) { target ->
                            TargetRow(
                                target = target,
                                selected = uiState.selected?.key == target.key,
                                onClick = { viewModel.onSelect(target) }
                            )
                        }
                    }
                }
            }
        }

        // Non-blocking error (distinct from the full-empty case above); partial results still render.
        if (uiState.errorMessage != null && !uiState.isLoading && uiState.visibleSections.isNotEmpty()) {
            // This inline error appears only when some sections are visible. With none visible,
            // the same message is shown in the centred box instead, so it never appears twice. The
            // !! is backed by the null check in the condition.
            Text(
                uiState.errorMessage!!,
                color = lornetraDanger,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
            )
        }

        Column(Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
            // Enabled only with a selection and no send in flight, so repeated taps cannot start a
            // second send. The view model receives the whole payload and supplies the target from
            // its own state.
            Button(
                onClick = { viewModel.send(payload) },
                modifier = Modifier.fillMaxWidth(),
                enabled = uiState.selected != null && !uiState.isSending,
                colors = ButtonDefaults.buttonColors(
                    containerColor = lornetraOrange,
                    contentColor = Color.White
                ),
                shape = lornetraShape
            ) {
                // While sending, a small spinner replaces both the icon and the label, so the
                // button keeps its size and no longer shows the target name.
                if (uiState.isSending) {
                    CircularProgressIndicator(
                        color = Color.White,
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(18.dp)
                    )
                } else {
                    Icon(Icons.Filled.Send, contentDescription = null, modifier = Modifier.size(16.dp))
                    // The else case cannot occur while the button is enabled, because enabled
                    // requires a selection. It serves as the prompt shown on the disabled button.
                    Text(
                        if (uiState.selected != null) "Send to ${uiState.selected!!.name}" else "Select a chat",
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }
        }
    }
}

/**
 * Preview card for the payload: an attachment count row and up to three lines of text, each shown
 * only if present. A payload with neither still draws the padded, tinted card, empty.
 */
@Composable
private fun SharePreview(payload: SharePayload, modifier: Modifier = Modifier) {
    // For example, 0 URIs give null and no row, 1 gives "1 file attached", and 3 give "3 files
    // attached".
    val attachmentLabel = when (payload.uris.size) {
        0 -> null
        1 -> "1 file attached"
        else -> "${payload.uris.size} files attached"
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(lornetraCardTint, lornetraShape)
            .padding(14.dp)
    ) {
        if (attachmentLabel != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Filled.Description,
                    contentDescription = null,
                    tint = lornetraOrangeDark,
                    modifier = Modifier.size(16.dp)
                )
                Text(
                    attachmentLabel,
                    color = lornetraDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
        }
        // isNullOrBlank skips null, empty and whitespace-only text, which is what makes the !!
        // below hold. The top gap is added only when the attachment row sits above the text.
        if (!payload.text.isNullOrBlank()) {
            Text(
                payload.text!!,
                color = lornetraDark,
                fontSize = 13.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = if (attachmentLabel != null) 8.dp else 0.dp)
            )
        }
    }
}

/**
 * One selectable target row with an avatar, the name and subtitle, and a send icon when selected.
 */
@Composable
private fun TargetRow(target: ShareTarget, selected: Boolean, onClick: () -> Unit) {
    // The background comes before clickable and padding, so the highlight fills the whole rounded
    // row and the tap area includes the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) lornetraOrangeLight else lornetraSurface, lornetraShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(lornetraCardTint),
            contentAlignment = Alignment.Center
        ) {
            // Avatar fallback chain: the image URL if it is non-null, else the initials if they
            // are not blank, else a group or person icon chosen by the target's kind.
            if (target.avatarUrl != null) {
                AsyncImage(
                    model = target.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.size(42.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else if (target.initials.isNotBlank()) {
                Text(target.initials, color = lornetraOrangeDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            } else {
                Icon(
                    if (target.kind == ShareTargetKind.GROUP) Icons.Filled.Group else Icons.Filled.Person,
                    contentDescription = null,
                    tint = lornetraOrangeDark,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
        // weight(1f) lets the text column take the width left over, so a long name is ellipsised
        // instead of pushing the selection icon out of the row.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(
                target.name,
                color = lornetraDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Unlike the name, the subtitle has no maxLines, so long text wraps and makes the row
            // taller.
            Text(target.subtitle, color = lornetraGrayMid, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
        }
        // Only the selected row shows this icon, and its "Selected" description tells
        // accessibility services which row is chosen.
        if (selected) {
            Icon(Icons.Filled.Send, contentDescription = "Selected", tint = lornetraOrange, modifier = Modifier.size(18.dp))
        }
    }
}
