/*
 * Immutable state for a group info screen: the group detail and its members, a canManage flag,
 * load and action errors, the add-member picker's open, loading and user-list fields, a busy flag
 * and a didLeave flag, starting in the loading state.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.GroupDetail
import com.lornetra.pms.trivxapp.data.model.GroupMemberItem
import com.lornetra.pms.trivxapp.data.model.TeamUserItem

data class EmployeeGroupInfoUiState(
    val isLoading: Boolean = true,
    val group: GroupDetail? = null,
    val members: List<GroupMemberItem> = emptyList(),
    val canManage: Boolean = false,
    val errorMessage: String? = null,
    val actionError: String? = null,

    /** Add-member picker. */
    val isPickerOpen: Boolean = false,
    val isPickerLoading: Boolean = false,
    val pickerUsers: List<TeamUserItem> = emptyList(),

    val isBusy: Boolean = false,
    val didLeave: Boolean = false
)
