/*
 * Holds the immutable screen state: id-and-name pairs for the three pickers, a projects-loading
 * flag, and separate load and submit messages.
 */
package com.lornetra.pms.trivxapp.ui.screens.tasks.assign

data class AssignTaskUiState(
    val isLoadingProjects: Boolean = true,
    val projects: List<Pair<Int, String>> = emptyList(),
    val milestones: List<Pair<Int, String>> = emptyList(),
    val employees: List<Pair<Int, String>> = emptyList(),
    val isSubmitting: Boolean = false,
    val submitSuccess: String? = null,
    val submitError: String? = null,
    val loadError: String? = null,
)
