package com.lornetra.pms.trivxapp.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource

/** Full-screen backdrop gradient, registered as the haze source that the glass pieces blur. */
@Composable
fun GlassBackdrop(modifier: Modifier = Modifier, content: @Composable BoxScope.(HazeState) -> Unit) {
    val hazeState = remember { HazeState() }
    Box(modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize().background(Brush.linearGradient(lornetraBackdropColors)).hazeSource(hazeState))
        content(hazeState)
    }
}

/** Frosted glass over the backdrop when there is a [hazeState], else a translucent surface. */
private fun Modifier.glass(hazeState: HazeState?, shape: Shape = LornetraShape): Modifier {
    val clipped = clip(shape).border(1.dp, lornetraSurface.copy(alpha = 0.5f), shape)
    return if (hazeState != null) {
        clipped.hazeEffect(hazeState, HazeStyle(lornetraSurface, HazeTint(lornetraSurface.copy(alpha = 0.7f)), 20.dp))
    } else {
        clipped.background(lornetraSurface.copy(alpha = 0.92f))
    }
}

@Composable
fun GlassCard(hazeState: HazeState? = null, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth().glass(hazeState).padding(14.dp), content = content)
}

/** A glass panel without inner padding; the caller lays out its own. */
@Composable
fun GlassHeader(hazeState: HazeState?, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().glass(hazeState), content = content)
}

@Composable
fun GlassCircleButton(icon: ImageVector, contentDescription: String?, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier.size(42.dp).glass(null, CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, tint = lornetraDark, modifier = Modifier.size(22.dp))
    }
}

@Composable
fun GlassInlineFeedbackBanner(message: String, containerColor: Color, modifier: Modifier = Modifier) {
    Text(
        message,
        color = Color.White,
        fontSize = 13.sp,
        modifier = modifier.fillMaxWidth().background(containerColor, LornetraShape).padding(14.dp),
    )
}

/** Glass card with an optional title and action link above its content. */
@Composable
fun SectionCard(
    title: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    hazeState: HazeState? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    GlassCard(hazeState) {
        if (title != null || actionLabel != null) {
            Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title.orEmpty(), color = lornetraDark, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                if (actionLabel != null) {
                    Text(
                        actionLabel,
                        color = lornetraOrangeDark,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable(enabled = onAction != null) { onAction?.invoke() },
                    )
                }
            }
        }
        content()
    }
}

@Composable
fun StatTile(value: String, label: String, modifier: Modifier = Modifier, hazeState: HazeState? = null) {
    Column(modifier.glass(hazeState).padding(12.dp)) {
        Text(value, color = lornetraDark, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = lornetraGrayMid, fontSize = 11.sp)
    }
}

/**
 * The balance hero: optional [header] row, [title], big [amount], [subtitle], an optional avatar on
 * the right and two action pills. Glass when [isGlass], else the brand gradient.
 */
@Composable
fun BalanceHeroCard(
    title: String,
    amount: String,
    subtitle: String,
    action1: Pair<ImageVector, String>,
    onAction1: () -> Unit,
    action2: Pair<ImageVector, String>,
    onAction2: () -> Unit,
    hazeState: HazeState? = null,
    isGlass: Boolean = true,
    avatarContent: (@Composable () -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
) {
    val textColor = if (isGlass) lornetraDark else TextPrimary
    val box = if (isGlass) Modifier.glass(hazeState) else Modifier.clip(LornetraShape).background(lornetraPrimaryGradient)
    Column(box.fillMaxWidth().padding(18.dp)) {
        header?.invoke()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = textColor.copy(alpha = 0.75f), fontSize = 13.sp)
                Text(amount, color = textColor, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text(subtitle, color = textColor.copy(alpha = 0.75f), fontSize = 12.sp)
            }
            avatarContent?.invoke()
        }
        Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            listOf(action1 to onAction1, action2 to onAction2).forEach { (action, onClick) ->
                Row(
                    Modifier.weight(1f).clip(LornetraShape).background(lornetraCardTint).clickable(onClick = onClick)
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(action.first, null, tint = lornetraOrangeDark, modifier = Modifier.size(18.dp))
                    Text(action.second, color = lornetraDark, fontSize = 12.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}

/** An alert row tinted with [color]. */
@Composable
fun InfoBanner(icon: ImageVector, title: String, subtitle: String, color: Color, hazeState: HazeState? = null) {
    Row(
        Modifier.fillMaxWidth().glass(hazeState).background(color.copy(alpha = 0.1f)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = color, modifier = Modifier.size(24.dp))
        Column(Modifier.padding(start = 12.dp)) {
            Text(title, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = lornetraGrayMid, fontSize = 12.sp)
        }
    }
}
