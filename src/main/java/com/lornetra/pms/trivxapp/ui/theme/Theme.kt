/*
 * Builds the app's Material colour scheme from the lower-case palette getters, and sets mostly
 * Arabic-script paragraphs in Nastaliq, right to left. LornetraAppTheme writes darkModeState
 * before it reads any palette colour, so the getters return the variants for the requested mode.
 * ContentText calls isUrduParagraph once per string, and that one answer chooses the font, the
 * alignment and the text direction together.
 */
package com.lornetra.pms.trivxapp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.lornetra.pms.trivxapp.R

/** Material theme with Lornetra's palette; also switches the lower-case colours to [darkTheme]. */
@Composable
fun LornetraAppTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // This must run before the colour getters below are read, because each of them checks
    // darkModeState. The inequality check skips the write when the value is already current.
    if (darkModeState.value != darkTheme) darkModeState.value = darkTheme
    // Both schemes pass the same lower-case getters and differ only in onPrimary. Every other
    // light or dark difference comes from pick() reading the state set just above.
    val colors = if (darkTheme) {
        darkColorScheme(
            primary = lornetraOrange, onPrimary = Color.Black, secondary = lornetraOrangeDark,
            background = lornetraBg, onBackground = lornetraDark, surface = lornetraSurface,
            onSurface = lornetraDark, onSurfaceVariant = lornetraGrayMid, error = lornetraDanger,
        )
    } else {
        lightColorScheme(
            primary = lornetraOrange, onPrimary = Color.White, secondary = lornetraOrangeDark,
            background = lornetraBg, onBackground = lornetraDark, surface = lornetraSurface,
            onSurface = lornetraDark, onSurfaceVariant = lornetraGrayMid, error = lornetraDanger,
        )
    }
    MaterialTheme(colorScheme = colors, content = content)
}

/**
 * Loaded from the app's font resources; ContentText uses it only when isUrduParagraph returns
 * true.
 */
val MehrNastaliqFontFamily = FontFamily(Font(R.font.mehr_nastaliq))

/** True when most letters of [text] are Arabic-script (Urdu). */
fun isUrduParagraph(text: String): Boolean {
    // Digits, spaces and punctuation are dropped first, so they neither count for nor against the
    // script ratio.
    val letters = text.filter { it.isLetter() }
    // Text with no letters, such as "123 !", counts as not Urdu and stays left to right.
    if (letters.isEmpty()) return false
    val arabic = letters.count { it in '\u0600'..'\u06FF' || it in '\u0750'..'\u077F' || it in '\uFB50'..'\uFDFF' || it in '\uFE70'..'\uFEFF' }
    // A strict majority, worked in integers: 3 letters in the ranges out of 5 gives 6 > 5, so
    // true. 2 out of 4 gives 4 > 4, so false, and an even split stays left to right.
    return arabic * 2 > letters.length
}

/** A Text that sets Urdu paragraphs in Nastaliq, right to left. */
@Composable
fun ContentText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    // One answer drives three settings. Otherwise the default font, Start alignment and
    // TextDirection.Content let the text find its own direction.
    val rtl = isUrduParagraph(text)
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = if (rtl) MehrNastaliqFontFamily else null,
        textAlign = if (rtl) TextAlign.Right else TextAlign.Start,
        maxLines = maxLines,
        overflow = overflow,
        style = LocalTextStyle.current.copy(textDirection = if (rtl) TextDirection.Rtl else TextDirection.Content),
    )
}
