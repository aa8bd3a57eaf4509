/*
 * Turns a chat message string into styled Compose text. One shared regex drives both
 * rememberLinkifiedText, which wraps each match in an underlined span with a "url" annotation, and
 * the list of links that the tap handler opens. Urdu detection switches the font, alignment,
 * direction and font features together. The Context extensions openLink and copyToClipboard serve
 * the two gestures, and each reports its outcome with a short Toast.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.combinedClickable
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.lornetra.pms.trivxapp.ui.theme.MehrNastaliqFontFamily
import com.lornetra.pms.trivxapp.ui.theme.isUrduParagraph

/**
 * Tag under which each matched URL is stored as a string annotation on the linkified text.
 */
private const val URL_TAG = "url"

// URLs with a scheme, "www.", or a bare domain with one of a few common TLDs.
private val URL_REGEX = Regex(
    pattern = "(https?://[^\\s]+)|(www\\.[^\\s]+)|([a-zA-Z0-9][-a-zA-Z0-9]*\\.(?:com|net|org|io|co|pk|dev|app|me|info|biz)(?:/[^\\s]*)?)",
    option = RegexOption.IGNORE_CASE
)

/**
 * A chat bubble's text: auto-detects URLs (shown underlined, in [linkColor]),
 * renders Urdu with Nastaliq shaping + RTL, and supports tap-to-open the
 * first detected link / long-press-to-copy.
 */
@Composable
fun ChatMessageText(
    text: String,
    textColor: Color,
    linkColor: Color,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val annotated = rememberLinkifiedText(text, linkColor)
    // Keyed on text only, so the list is rebuilt only when the message changes. Each match runs to
    // the next whitespace, so trailing punctuation such as a final period is part of the link.
    val links = remember(text) {
        URL_REGEX.findAll(text).map { it.value }.toList()
    }
    val rtl = remember(text) { isUrduParagraph(text) }

    // When rtl is true, ligature and contextual features are turned on for Nastaliq shaping;
    // otherwise fontFeatureSettings stays null.
    Text(
        text = annotated,
        modifier = modifier.combinedClickable(
            onClick = { links.firstOrNull()?.let { context.openLink(it) } },
            onLongClick = { context.copyToClipboard(text) },
        ),
        color = textColor,
        fontSize = 14.sp,
        fontFamily = if (rtl) MehrNastaliqFontFamily else FontFamily.Default,
        textAlign = if (rtl) TextAlign.Right else TextAlign.Left,
        style = LocalTextStyle.current.copy(
            fontFeatureSettings = if (rtl) "\"calt\" 1, \"liga\" 1, \"rlig\" 1, \"ccmp\" 1" else null,
            textDirection = if (rtl) TextDirection.Rtl else TextDirection.Ltr,
        ),
    )
}

/**
 * Keyed on both text and linkColor, so a colour change restyles the links.
 */
@Composable
private fun rememberLinkifiedText(text: String, linkColor: Color): AnnotatedString =
    remember(text, linkColor) {
        buildAnnotatedString {
            var cursor = 0
            URL_REGEX.findAll(text).forEach { match ->
                append(text.substring(cursor, match.range.first))
                // Pushed before and popped after the styled append, so the annotation covers only
                // the link text.
                pushStringAnnotation(tag = URL_TAG, annotation = match.value)
                withStyle(
                    SpanStyle(
                        color = linkColor,
                        textDecoration = TextDecoration.Underline,
                    )
                ) {
                    append(match.value)
                }
                pop()
                cursor = match.range.last + 1
            }
            // Appends the text after the last link, or the whole string when nothing matched.
            append(text.substring(cursor))
        }
    }

/** Opens [raw] in an app that can handle it, adding "https://" when no
 *  scheme is given; if nothing can open it, shows a Toast instead of
 *  crashing. */
internal fun Context.openLink(raw: String) {
    val url = if (raw.startsWith("http://", ignoreCase = true) ||
        raw.startsWith("https://", ignoreCase = true)
    ) raw else "https://$raw"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        // Needed when startActivity is called from a context that is not an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Any exception from startActivity is caught, including the one thrown when no app handles the
    // intent.
    runCatching { startActivity(intent) }.onFailure {
        Toast.makeText(this, "No app can open this link", Toast.LENGTH_SHORT).show()
    }
}

internal fun Context.copyToClipboard(text: String, label: String = "Message") {
    // If no ClipboardManager is returned, the function exits silently, with no clip and no Toast.
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
}
