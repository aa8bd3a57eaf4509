package com.lornetra.pms.trivxapp.ui.screens.projects

import com.lornetra.pms.trivxapp.data.model.ProjectListItem
import com.lornetra.pms.trivxapp.data.model.ProjectsStats

/**
 * The full screen state in one immutable object. Loading flags:
 *
 *  - [isLoading]   : a fetch with the fullscreen spinner is in progress.
 *  - [isRefreshing]: a pull-to-refresh is in progress (pull indicator shown).
 *                    Kept separate from isLoading so the fullscreen spinner
 *                    does not show over content already on screen.
 */
data class ProjectsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val stats: ProjectsStats = ProjectsStats(),
    val projects: List<ProjectListItem> = emptyList(),
    val errorMessage: String? = null,
)
