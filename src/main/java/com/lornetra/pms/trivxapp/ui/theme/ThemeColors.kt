/*
 * Holds the palette as getters that return a light or a dark colour depending on darkModeState,
 * which LornetraAppTheme sets. Each getter reads the state on every access, so a composable that
 * reads one during composition subscribes to it and recomposes when the mode flips. A colour
 * copied into a plain variable would keep the old mode.
 */
package com.lornetra.pms.trivxapp.ui.theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/** Written by [LornetraAppTheme]; the lower-case colours below follow it. */
internal val darkModeState = mutableStateOf(false)

/**
 * Reading darkModeState.value here is what records the state read for whichever composition calls
 * a getter.
 */
private fun pick(light: Color, dark: Color) = if (darkModeState.value) dark else light

val lornetraOrange get() = pick(LornetraOrange, Color(0xFFFF9A3C))
val lornetraOrangeDark get() = pick(LornetraOrangeDark, Color(0xFFFFB066))
val lornetraOrangeLight get() = pick(Color(0xFFFFE0C2), Color(0xFF5A3A1E))
val lornetraDark get() = pick(LornetraDark, Color(0xFFF1F1F4))
val lornetraGrayMid get() = pick(LornetraGrayMid, Color(0xFFA3A8B4))
val lornetraDanger get() = pick(LornetraDanger, Color(0xFFFF6B6B))
val lornetraSuccess get() = pick(LornetraSuccess, Color(0xFF66BB6A))
val lornetraSurface get() = pick(LornetraSurface, Color(0xFF22252D))
val lornetraBg get() = pick(LornetraBg, Color(0xFF15171C))
val lornetraCardTint get() = pick(Color(0xFFFFF1E4), Color(0xFF2C2A28))
val lornetraDivider get() = pick(Color(0xFFE6E1DC), Color(0xFF3A3D45))
val lornetraBorder get() = pick(Color(0xFFEDE7E1), Color(0xFF33363E))
/**
 * Unlike the colours, the shape is the same in both modes.
 */
val lornetraShape: Shape = LornetraShape

/** The full-screen backdrop gradient behind the glass cards. */
val lornetraBackdropColors: List<Color>
    get() = if (darkModeState.value) listOf(Color(0xFF15171C), Color(0xFF2A1E14)) else listOf(Color(0xFFFFF7F0), Color(0xFFFFE3C8))

/**
 * Rebuilt on every read from the current orange getters, so the gradient follows the mode too.
 */
val lornetraPrimaryGradient: Brush get() = Brush.linearGradient(listOf(lornetraOrange, lornetraOrangeDark))
