/*
 * Three-state result of loading one item: still loading, loaded data, or a failure message.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.directory

/**
 * Covariant T lets the Nothing-typed Loading and Failed stand in for any DetailLoad<T>.
 */
internal sealed class DetailLoad<out T> {
    object Loading : DetailLoad<Nothing>()
    data class Loaded<T>(val data: T) : DetailLoad<T>()
    data class Failed(val message: String) : DetailLoad<Nothing>()
}
