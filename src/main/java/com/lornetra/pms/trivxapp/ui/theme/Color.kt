package com.lornetra.pms.trivxapp.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Fixed brand palette (the light look). */
val LornetraOrange = Color(0xFFF57C00)
val LornetraOrangeDark = Color(0xFFD35400)
val LornetraDark = Color(0xFF1F2430)
val LornetraGrayMid = Color(0xFF6B7280)
val LornetraDanger = Color(0xFFD32F2F)
val LornetraSuccess = Color(0xFF2E7D32)
val LornetraSurface = Color(0xFFFFFFFF)
val LornetraBg = Color(0xFFFFF7F0)
val LornetraShape: Shape = RoundedCornerShape(14.dp)

val GlassTextTertiary = LornetraGrayMid
val GlassAccent = LornetraOrange
val GlassDanger = LornetraDanger

/** Text on the brand gradient. */
val TextPrimary = Color.White
