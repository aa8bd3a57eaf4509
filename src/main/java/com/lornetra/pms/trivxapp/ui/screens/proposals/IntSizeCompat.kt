package com.lornetra.pms.trivxapp.ui.screens.proposals

/**
 * Visible inside this module; instances compare by width and height.
 */
internal data class IntSizeCompat(val width: Int, val height: Int)
