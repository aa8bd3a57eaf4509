package com.lornetra.pms.trivxapp.ui.screens.proposals

/**
 * File-private, so visible only inside this file; instances compare by width and height.
 */
private data class IntSizeCompat(val width: Int, val height: Int)
