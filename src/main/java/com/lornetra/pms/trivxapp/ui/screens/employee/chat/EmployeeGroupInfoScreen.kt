/*
 * Shows a group's details, its member list and an add-member picker, all driven by one
 * `EmployeeGroupInfoViewModel`. The screen reads a single `uiState` snapshot, with flags for
 * loading, manage rights, picker, busy and error, and sends every change back as a view-model
 * call. Only three things are held locally: the edit drafts, the edit toggle and the member whose
 * profile is open. Picking a member replaces the whole screen with `TeamUserProfileScreen` until
 * its back action clears that member. The picker is drawn over the list inside the same `Box`
 * whenever the view model marks it open.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornetra.pms.trivxapp.data.model.GroupMemberItem
import com.lornetra.pms.trivxapp.data.model.TeamUserItem
import com.lornetra.pms.trivxapp.ui.theme.*

@Composable
fun EmployeeGroupInfoScreen(
    groupId: Int,
    fallbackName: String,
    onBack: () -> Unit,
    onLeft: () -> Unit,
    viewModel: EmployeeGroupInfoViewModel = viewModel(),
) {
    // Each branch below reads this one snapshot, so a new state from the view model recomposes the
    // whole screen.
    val uiState by viewModel.uiState.collectAsState()
    // The edit drafts stay local and reach the view model only on Save, so edits that are never
    // saved leave the shown group untouched.
    var isEditing by remember { mutableStateOf(false) }
    var editName by remember { mutableStateOf("") }
    var editDescription by remember { mutableStateOf("") }
    // Member whose profile is shown in place of the group info.
    var profileTarget by remember { mutableStateOf<GroupMemberItem?>(null) }

    // Keyed on `groupId`, so this runs on first show and when the id changes, not on
    // recomposition. It comes before the profile early return, so it stays in composition and
    // coming back from a profile does not reload.
    LaunchedEffect(groupId) { viewModel.load(groupId) }

    // The early return swaps the whole screen out, and the list and picker leave composition. The
    // list's scroll position therefore starts over when `onBack` clears the target.
    profileTarget?.let { member ->
        TeamUserProfileScreen(
            userId = member.user_id,
            fullName = member.name,
            profilePicture = member.profile_picture,
            role = member.user_role,
            onBack = { profileTarget = null },
        )
        return
    }

    // The picker is a later child filling the same space, so it is drawn on top of the list.
    Box(modifier = Modifier.fillMaxSize()) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Header
        item {
            Row(
                modifier = Modifier.padding(bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RoundIconButton(Icons.Filled.ArrowBack, "Back", onBack)
                Text(
                    "Group Info",
                    color = LornetraDark,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 12.dp),
                )
            }
        }

        if (uiState.isLoading) {
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = LornetraOrange) }
            }
            // This ends the list builder, so while loading only the header and the spinner are
            // emitted.
            return@LazyColumn
        }

        val group = uiState.group
        // `fallbackName` is shown until a group is present, or whenever `group` stays null.
        val groupName = group?.name ?: fallbackName
        val groupDescription = group?.description

        // Group card (+ edit, admin only)
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(LornetraSurface, LornetraShape)
                    .padding(16.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SmallAvatar(null, groupName, 48.dp)
                    Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                        Text(
                            groupName,
                            color = LornetraDark,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // A null, empty or whitespace-only description produces no line at all.
                        if (!groupDescription.isNullOrBlank()) {
                            Text(groupDescription, color = LornetraGrayMid, fontSize = 12.sp)
                        }
                    }
                }
                // Editing is offered only when the view model reports `canManage`.
                if (uiState.canManage) {
                    Column(modifier = Modifier.padding(top = 10.dp)) {
                        if (!isEditing) {
                            // Opening the editor copies the current name and description into the
                            // drafts each time. This is why Cancel needs no reset and stale drafts
                            // never reappear.
                            OutlinedButton(
                                onClick = {
                                    editName = groupName
                                    editDescription = groupDescription.orEmpty()
                                    isEditing = true
                                },
                                shape = LornetraShape,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Filled.Edit, contentDescription = null, modifier = Modifier.padding(end = 6.dp).height(16.dp))
                                    Text("Edit Group Details")
                                }
                            }
                        } else {
                            OutlinedTextField(
                                value = editName,
                                onValueChange = { editName = it },
                                label = { Text("Group Name") },
                                shape = LornetraShape,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            OutlinedTextField(
                                value = editDescription,
                                onValueChange = { editDescription = it },
                                label = { Text("Description (optional)") },
                                shape = LornetraShape,
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            )
                            Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // A blank name makes Save do nothing and keeps the form open.
                                // Otherwise both values are trimmed, an empty description is sent
                                // as "" rather than null, and the form closes at once. Any failure
                                // shows up later through `actionError`.
                                Button(
                                    onClick = {
                                        if (editName.isNotBlank()) {
                                            viewModel.updateGroup(editName.trim(), editDescription.trim())
                                            isEditing = false
                                        }
                                    },
                                    shape = LornetraShape,
                                    colors = ButtonDefaults.buttonColors(containerColor = LornetraOrange, contentColor = Color.White),
                                ) { Text("Save") }
                                // Cancel only hides the form; the next open overwrites the drafts.
                                OutlinedButton(onClick = { isEditing = false }, shape = LornetraShape) { Text("Cancel") }
                            }
                        }
                    }
                }
            }
        }

        // Members header + add button (admin only)
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count is the size of the loaded list, so it reads "Members (0)" until
                // members arrive.
                Text(
                    "Members (${uiState.members.size})",
                    color = LornetraDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                )
                if (uiState.canManage) {
                    RoundIconButton(Icons.Filled.PersonAdd, "Add member") { viewModel.openPicker() }
                }
            }
        }

        // `user_id` is the lazy-list key, so it must be unique within `members`, because Compose
        // rejects duplicate keys.
        items(uiState.members, key = { it.user_id }) { member ->
            Box(modifier = Modifier.clickable { profileTarget = member }) {
                // The whole row opens the profile on tap. The options button inside `MemberRow`
                // handles its own clicks.
                MemberRow(
                    member = member,
                    canManage = uiState.canManage,
                    onMakeAdmin = { viewModel.makeAdmin(member.user_id) },
                    onRemove = { viewModel.removeMember(member.user_id) },
                )
            }
        }

        // Leave group (hidden for the group creator)
        val me = uiState.members.find { it.is_me }
        // The creator check needs both the group and the current user's entry. If either is
        // missing, `isCreator` is false and Leave is shown. For example, with the group loaded,
        // `created_by` 7 and no member marked `is_me`, the button still appears.
        val isCreator = group != null && me != null && group.created_by == me.user_id
        if (!isCreator) {
            item {
                // `onLeft` is handed to the view model, which decides when to call it.
                Button(
                    onClick = { viewModel.leaveGroup(onLeft) },
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    shape = LornetraShape,
                    colors = ButtonDefaults.buttonColors(containerColor = LornetraDanger, contentColor = Color.White),
                ) { Text("Leave Group") }
            }
        }

        // The same `actionError` also fills the picker's error state, so one failure can show in
        // both places.
        if (uiState.actionError != null) {
            item { Text(uiState.actionError ?: "", color = LornetraDanger, fontSize = 12.sp) }
        }
    }

    // `isPickerOpen`, `isPickerLoading` and `pickerUsers` all come from the view model. Closing
    // and adding both go back through it.
    if (uiState.isPickerOpen) {
        AddMemberPicker(
            isLoading = uiState.isPickerLoading,
            users = uiState.pickerUsers,
            isBusy = uiState.isBusy,
            errorMessage = uiState.actionError,
            onClose = { viewModel.closePicker() },
            onPick = { viewModel.addMember(it.id) },
        )
    }
    } // end Box
}

/**
 * Draws one member with avatar, name, a "(You)" tag and a role line. For managers it adds an
 * options menu on other members that forwards Make Admin and Remove to the caller's callbacks.
 */
@Composable
private fun MemberRow(
    member: GroupMemberItem,
    canManage: Boolean,
    onMakeAdmin: () -> Unit,
    onRemove: () -> Unit,
) {
    // The open flag is per row and lives with the item, whose key is `user_id`.
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SmallAvatar(member.profile_picture, member.name, 38.dp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(member.name ?: "Unknown", color = LornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                if (member.is_me) Text(" (You)", color = LornetraGrayMid, fontSize = 12.sp)
            }
            // The group role "admin" takes priority. Otherwise the app-wide `user_role` is shown
            // with its first letter capitalised, so "manager" becomes "Manager" and null becomes
            // an empty line.
            val roleLabel = when (member.group_role) {
                "admin" -> "Group admin"
                else -> member.user_role?.replaceFirstChar { it.uppercase() } ?: ""
            }
            Text(roleLabel, color = if (member.group_role == "admin") LornetraOrange else LornetraGrayMid, fontSize = 11.sp)
        }
        // No menu is built for the current user, so a manager cannot remove themselves or act on
        // their own entry here.
        if (canManage && !member.is_me) {
            Box {
                IconButton(onClick = { menuOpen = true }) {
                    Icon(Icons.Filled.MoreHoriz, contentDescription = "Options", tint = LornetraGrayMid, modifier = Modifier.height(20.dp))
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Make Admin is hidden for existing admins, and the menu has no demote entry.
                    if (member.group_role != "admin") {
                        DropdownMenuItem(
                            text = { Text("Make Group Admin") },
                            onClick = { onMakeAdmin(); menuOpen = false },
                        )
                    }
                    // Each item runs its callback and then closes the menu; neither waits for the
                    // result.
                    DropdownMenuItem(
                        text = { Text("Remove from Group", color = LornetraDanger) },
                        onClick = { onRemove(); menuOpen = false },
                    )
                }
            }
        }
    }
}

// ── Add member picker ────────────────────────────────────────────────
@Composable
private fun AddMemberPicker(
    isLoading: Boolean,
    users: List<TeamUserItem>,
    isBusy: Boolean,
    errorMessage: String?,
    onClose: () -> Unit,
    onPick: (TeamUserItem) -> Unit,
) {
    // An opaque full-size background keeps the member list underneath from showing through.
    Column(modifier = Modifier.fillMaxSize().background(LornetraBg)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Add Member", color = LornetraDark, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            RoundIconButton(Icons.Filled.Close, "Close", onClose)
        }
        when {
            // The checks run in order: loading first, then error, then empty. A non-null
            // `errorMessage` replaces the user list even when users are present.
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = LornetraOrange) }
            errorMessage != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(errorMessage, color = LornetraDanger) }
            // Any empty `users` list shows this message, whatever the reason it is empty.
            users.isEmpty() -> EmptyStateText("Everyone is already in this group.")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are keyed by `id`, so ids must be unique in `users`.
                items(users, key = { it.id }) { user ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(LornetraSurface, LornetraShape)
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        SmallAvatar(user.profile_picture, user.name, 36.dp)
                        Text(
                            user.name ?: "Unknown",
                            color = LornetraDark,
                            fontSize = 14.sp,
                            modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                        )
                        // While `isBusy`, every Add button is disabled together, which blocks a
                        // second add during a pending request. Whether the picker closes
                        // afterwards is up to the view model.
                        OutlinedButton(
                            onClick = { onPick(user) },
                            enabled = !isBusy,
                            shape = LornetraShape,
                        ) { Text("Add") }
                    }
                }
            }
        }
    }
}
