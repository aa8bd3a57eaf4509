/*
 * Wraps the group list in a data class compared by value.
 */
package com.lornetra.pms.trivxapp.ui.screens.employee.chat

import com.lornetra.pms.trivxapp.data.model.GroupListItem

internal data class GroupsSnapshot(val groups: List<GroupListItem>)
