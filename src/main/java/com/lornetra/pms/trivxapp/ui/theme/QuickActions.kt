/*
 * Shows a role's dashboard shortcuts as a grid of square tiles and offers an in-place editor to
 * choose and reorder them. QuickActionsSection reads the saved id list for the role from
 * UiPreferenceManager, maps it onto the supplied actions, and then either draws the tiles or
 * passes the current ids to QuickActionsEditor. The editor keeps its own working list of ids and
 * changes it on add, remove, drag and reset. It passes each new list up through callbacks that
 * launch preference writes in the section's coroutine scope. The saved flow is not fed back into
 * an open editor; its working list is seeded once each time edit mode is entered.
 */
package com.lornetra.pms.trivxapp.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.lornetra.pms.trivxapp.data.local.UiPreferenceManager
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** One dashboard shortcut; [id] is what the saved order stores. */
data class QuickAction(val id: String, val label: String, val icon: ImageVector, val onClick: () -> Unit)

/** Quick actions render in rows of up to 5 squares. */
private const val ACTIONS_PER_ROW = 5

/**
 * This is both the height of each editor row and the distance a drag must cover to swap rows, so
 * the reorder threshold matches the rows on screen.
 */
private val EDITOR_ROW_HEIGHT = 52.dp

/**
 * The Quick Actions section.
 *
 * In display mode it draws the persisted selection (or [defaultIds] the
 * first time, when nothing has been saved) as square tiles,
 * up to [ACTIONS_PER_ROW] per row. Tapping a tile runs the action's
 * `onClick`.
 *
 * The "Edit"/"Done" toggle swaps in [QuickActionsEditor], which lets the user
 * add/remove actions and reorder them by drag; every change is persisted
 * immediately through [UiPreferenceManager].
 */
@Composable
fun QuickActionsSection(
    role: String,
    allActions: List<QuickAction>,
    defaultIds: List<String>,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once per context and given the application context rather than the current one.
    val uiPreferences = remember(context) { UiPreferenceManager(context.applicationContext) }
    // Starts as null until the flow first emits, so the first frames fall back to defaultIds; a
    // null emitted later falls back the same way.
    val savedIds by uiPreferences.quickActionsFlow(role)
        .collectAsState(initial = null)

    // Plain remember, so edit mode is lost when the section leaves composition or on a
    // configuration change.
    var isEditing by remember { mutableStateOf(false) }

    // Resolve ids back to actions, preserving the user's chosen order and
    // silently dropping ids that no longer match anything.
    val actionsById = remember(allActions) { allActions.associateBy { it.id } }
    // Example: saved ids ["a", "x", "b"], where no action has id "x", display as the actions for a
    // then b.
    val displayActions = (savedIds ?: defaultIds).mapNotNull { actionsById[it] }

    Column(modifier = Modifier.fillMaxWidth()) {
        // Header row: title + Edit/Done toggle.
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "Quick Actions", color = lornetraDark, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(
                text = if (isEditing) "Done" else "Edit",
                color = lornetraOrangeDark,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.clickable { isEditing = !isEditing },
            )
        }

        // Leaving edit mode removes the editor from composition, so its working list is discarded
        // and rebuilt from the latest ids the next time.
        if (isEditing) {
            // Seeded from displayActions, so ids that match no action are already gone, and the
            // editor's first write drops them from storage too.
            QuickActionsEditor(
                allActions = allActions,
                initialSelectedIds = displayActions.map { it.id },
                defaultIds = defaultIds,
                onChange = { ids -> scope.launch { uiPreferences.setQuickActions(role, ids) } },
                onReset = { scope.launch { uiPreferences.resetQuickActions(role) } },
            )
        } else {
            // Empty when the saved list is empty or none of its ids match; a saved empty list is
            // not null, so the defaults do not come back until a reset.
            if (displayActions.isEmpty()) {
                EmptyStateText("No shortcuts yet. Tap Edit to add some.")
            } else {
                // Example: seven actions split into rows of five and two, and the second row gets
                // three spacers.
                displayActions.chunked(ACTIONS_PER_ROW).forEach { rowActions ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each tile takes weight 1 of the row's five slots, and aspectRatio(1f)
                        // derives its height from that width.
                        rowActions.forEach { action ->
                            // Square tile: fills an equal share of the row.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .background(lornetraCardTint, lornetraShape)
                                    .clickable(onClick = action.onClick),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    imageVector = action.icon,
                                    contentDescription = action.label,
                                    tint = lornetraOrangeDark,
                                    modifier = Modifier.size(24.dp),
                                )
                            }
                        }
                        // Pad a partial last row so its tiles keep the same
                        // width as full rows (no accidental stretching).
                        repeat(ACTIONS_PER_ROW - rowActions.size) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Edit mode for [QuickActionsSection]: a "On your dashboard" list (reorderable
 * via drag handles, removable via the X) on top, and an "Available" list to
 * add from below. Works off a local working copy of the selection and reports
 * every change back through [onChange]; [onReset] restores [defaultIds].
 */
@Composable
private fun QuickActionsEditor(
    allActions: List<QuickAction>,
    initialSelectedIds: List<String>,
    defaultIds: List<String>,
    onChange: (List<String>) -> Unit,
    onReset: () -> Unit,
) {
    // Working selection (in display order) while the editor is open.
    var selectedIds by remember { mutableStateOf(initialSelectedIds) }
    // Same lookup as in the section, rebuilt only when allActions changes.
    val actionsById = remember(allActions) { allActions.associateBy { it.id } }
    // Ids with no matching action are skipped here but stay in selectedIds.
    val selected = selectedIds.mapNotNull { actionsById[it] }
    // Keeps the order of allActions, not the order in which items were removed.
    val available = allActions.filter { it.id !in selectedIds }

    // Drag state: which row is being dragged and how far it has moved.
    var draggingIndex by remember { mutableStateOf<Int?>(null) }
    // Pixels the grabbed row is shifted from its current slot; after each swap it is rebased to
    // the new slot, so it stays within about half a row of zero.
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    // Converted with the current density so the swap threshold is in the same pixel units as the
    // pointer deltas.
    val rowHeightPx = with(density) { EDITOR_ROW_HEIGHT.toPx() }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(lornetraSurface, lornetraShape)
            .padding(14.dp),
    ) {
        // ── SELECTED ("On your dashboard"): drag to reorder, X to remove ──
        Text(
            text = "On your dashboard",
            color = lornetraDark,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = "Drag the handle to reorder. Tap ✕ to remove.",
            color = lornetraGrayMid,
            fontSize = 11.sp,
            modifier = Modifier.padding(top = 2.dp, bottom = 8.dp),
        )

        if (selected.isEmpty()) {
            Text(
                text = "Nothing chosen yet — add shortcuts from below.",
                color = lornetraGrayMid,
                fontSize = 12.sp,
                modifier = Modifier.padding(vertical = 10.dp),
            )
        }

        selected.forEachIndexed { index, action ->
            // Keyed on the action, so a swap moves its row, drag detector included, and the
            // gesture goes on.
            key(action.id) {
            // Only the row at draggingIndex is lifted: drawn above its neighbours, shifted by
            // dragOffsetY, shadowed and tinted.
            val isDragging = draggingIndex == index
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(EDITOR_ROW_HEIGHT)
                    .zIndex(if (isDragging) 1f else 0f)
                    // Track only the grabbed row so the finger "carries" it.
                    .offset { IntOffset(0, if (isDragging) dragOffsetY.roundToInt() else 0) }
                    .shadow(if (isDragging) 6.dp else 0.dp, lornetraShape)
                    .background(if (isDragging) lornetraCardTint else lornetraSurface, lornetraShape)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // No content description, since the label Text beside it already names the action.
                Icon(action.icon, contentDescription = null, tint = lornetraOrangeDark, modifier = Modifier.size(20.dp))
                Text(
                    text = action.label,
                    color = lornetraDark,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f).padding(start = 10.dp),
                )
                // Remove
                IconButton(
                    onClick = {
                        val updated = selectedIds - action.id
                        selectedIds = updated
                        onChange(updated)
                    },
                    modifier = Modifier.size(30.dp),
                ) {
                    // The button around this icon removes the first matching id from the working
                    // list and persists the result; the action then reappears under Available on
                    // recomposition.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Remove ${action.label}",
                        tint = lornetraDanger,
                        modifier = Modifier.size(16.dp),
                    )
                }
                // Drag handle
                Icon(
                    imageVector = Icons.Filled.DragHandle,
                    contentDescription = "Reorder ${action.label}",
                    tint = lornetraGrayMid,
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(24.dp)
                        .pointerInput(action.id) {
                            // Only the handle detects drags, so touching the label or the remove
                            // button never starts a reorder. The callbacks read selectedIds and
                            // draggingIndex when each event arrives. onDragStart looks the row up
                            // by id because this detector is keyed on the id and survives swaps,
                            // so the index from forEachIndexed could be stale. End and cancel zero
                            // the offset, so the row settles into whatever slot it reached.
                            detectDragGestures(
                                onDragStart = { draggingIndex = selectedIds.indexOf(action.id); dragOffsetY = 0f },
                                onDragEnd = { draggingIndex = null; dragOffsetY = 0f },
                                onDragCancel = { draggingIndex = null; dragOffsetY = 0f },
                                onDrag = { change, drag ->
                                    change.consume()
                                    dragOffsetY += drag.y
                                    val current = draggingIndex ?: return@detectDragGestures
                                    var from = current
                                    // Swap with neighbours once the drag passes half a row.
                                    while (dragOffsetY > rowHeightPx / 2f && from < selectedIds.lastIndex) {
                                        // Example at density 2: a row is 104 px, so once the
                                        // finger is 60 px down the item moves one slot down and
                                        // dragOffsetY becomes 60 - 104 = -44, keeping the row
                                        // drawn 60 px below where it started. A fast move can pass
                                        // several rows and swap several times in one event.
                                        val reordered = selectedIds.toMutableList().apply {
                                            add(from + 1, removeAt(from))
                                        }
                                        selectedIds = reordered
                                        // Each single step is persisted, so one long drag launches
                                        // one preference write per swap.
                                        onChange(reordered)
                                        from += 1
                                        dragOffsetY -= rowHeightPx
                                    }
                                    while (dragOffsetY < -rowHeightPx / 2f && from > 0) {
                                        val reordered = selectedIds.toMutableList().apply {
                                            add(from - 1, removeAt(from))
                                        }
                                        selectedIds = reordered
                                        onChange(reordered)
                                        from -= 1
                                        dragOffsetY += rowHeightPx
                                    }
                                    draggingIndex = from
                                },
                            )
                        },
                )
            }
            }
        }

        // ── AVAILABLE: tap to add to the dashboard ────────────────────────
        if (available.isNotEmpty()) {
            // The whole Available block is hidden once every action is chosen.
            Text(
                text = "Available",
                color = lornetraDark,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(top = 14.dp, bottom = 6.dp),
            )
            available.forEach { action ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(EDITOR_ROW_HEIGHT)
                        .clickable {
                            // Appends to the end of the selection; the row then leaves Available
                            // because that list filters on selectedIds.
                            selectedIds = selectedIds + action.id
                            // selectedIds already reads the value just assigned, so the appended
                            // list is what gets saved.
                            onChange(selectedIds)
                        }
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(action.icon, contentDescription = null, tint = lornetraGrayMid, modifier = Modifier.size(20.dp))
                    Text(
                        text = action.label,
                        color = lornetraGrayMid,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f).padding(start = 10.dp),
                    )
                    // The bordered plus is only a visual cue; the whole row is the click target.
                    Box(
                        modifier = Modifier
                            .size(26.dp)
                            .border(1.dp, lornetraOrangeDark, lornetraShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.Add,
                            contentDescription = "Add ${action.label}",
                            tint = lornetraOrangeDark,
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
        }

        Text(
            text = "Reset to default",
            color = lornetraOrangeDark,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .padding(top = 12.dp)
                .clickable {
                    // Shows defaultIds at once instead of waiting for the flow; onReset asks the
                    // preference manager to reset the role, and onChange is not called here.
                    selectedIds = defaultIds
                    onReset()
                },
        )
    }
}
