package com.lornetra.pms.trivxapp.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage

/** Material pull-to-refresh with the brand-coloured indicator. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LornetraPullToRefresh(isRefreshing: Boolean, onRefresh: () -> Unit, content: @Composable BoxScope.() -> Unit) {
    val state = rememberPullToRefreshState()
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = onRefresh,
        state = state,
        indicator = {
            PullToRefreshDefaults.Indicator(
                state = state,
                isRefreshing = isRefreshing,
                modifier = Modifier.align(Alignment.TopCenter),
                color = lornetraOrange,
            )
        },
        content = content,
    )
}

/** A round surface button holding one icon. */
@Composable
fun RoundIconButton(icon: ImageVector, contentDescription: String?, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(40.dp).clip(CircleShape).background(lornetraSurface)) {
        Icon(icon, contentDescription, tint = lornetraDark, modifier = Modifier.size(22.dp))
    }
}

/** A pill, orange when [selected], with an unread badge when [unreadCount] is positive. */
@Composable
fun FilterChip(label: String, selected: Boolean, unreadCount: Int = 0, onClick: () -> Unit) {
    Row(
        Modifier.clip(CircleShape).background(if (selected) lornetraOrange else lornetraSurface)
            .clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = if (selected) Color.White else lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        if (unreadCount > 0) {
            Badge(Modifier.padding(start = 6.dp), containerColor = lornetraDanger, contentColor = Color.White) { Text("$unreadCount") }
        }
    }
}

/** "Hello" line with the user's name, a bell and the avatar (picture, or initials). */
@Composable
fun GreetingHeader(name: String, initials: String, pictureUrl: String?, onBellClick: () -> Unit, onProfileClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(44.dp).clip(CircleShape).background(lornetraPrimaryGradient).clickable(onClick = onProfileClick),
            contentAlignment = Alignment.Center,
        ) {
            val initialsText = @Composable { Text(initials, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            if (pictureUrl == null) initialsText() else {
                SubcomposeAsyncImage(
                    model = pictureUrl, contentDescription = "Profile", contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(), loading = { initialsText() }, error = { initialsText() },
                )
            }
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text("Hello,", color = lornetraGrayMid, fontSize = 12.sp)
            Text(name, color = lornetraDark, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
        RoundIconButton(Icons.Filled.Notifications, "Notifications", onBellClick)
    }
}

@Composable
fun PageHeader(title: String, subtitle: String? = null) {
    Text(title, color = lornetraDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    if (subtitle != null) Text(subtitle, color = lornetraGrayMid, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
}

/** One list row: tinted icon circle, title and subtitle, and an optional trailing value. */
@Composable
fun ActivityRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    iconTint: Color = lornetraOrangeDark,
    iconContainerColor: Color = lornetraCardTint,
    trailing: String? = null,
    trailingColor: Color = lornetraDark,
    trailingSub: String? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = onClick != null) { onClick?.invoke() }.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(38.dp).background(iconContainerColor, CircleShape), contentAlignment = Alignment.Center) {
            Icon(icon, null, tint = iconTint, modifier = Modifier.size(20.dp))
        }
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = lornetraDark, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            Text(subtitle, color = lornetraGrayMid, fontSize = 11.sp, maxLines = 1)
        }
        if (trailing != null) {
            Column(horizontalAlignment = Alignment.End) {
                Text(trailing, color = trailingColor, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                if (trailingSub != null) Text(trailingSub, color = lornetraGrayMid, fontSize = 10.sp)
            }
        }
    }
}

@Composable
fun EmptyStateText(text: String) {
    Text(text, color = lornetraGrayMid, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
}

@Composable
fun EmptyState(title: String, subtitle: String? = null) {
    Column(Modifier.fillMaxWidth().padding(vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = lornetraDark, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        if (subtitle != null) Text(subtitle, color = lornetraGrayMid, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

@Composable
fun EmptyStateCard(message: String = "No conversations yet.") {
    Box(Modifier.fillMaxWidth().background(lornetraSurface, LornetraShape).padding(20.dp), contentAlignment = Alignment.Center) {
        Text(message, color = lornetraGrayMid, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

/** Wraps [content] with a red count badge when [count] is positive. */
@Composable
fun ChatBadge(count: Int, content: @Composable () -> Unit) {
    BadgedBox(badge = { if (count > 0) Badge(containerColor = lornetraDanger, contentColor = Color.White) { Text(if (count > 99) "99+" else "$count") } }) {
        content()
    }
}
