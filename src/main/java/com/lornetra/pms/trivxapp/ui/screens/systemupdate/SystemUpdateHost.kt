package com.lornetra.pms.trivxapp.ui.screens.systemupdate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.SystemUpdateItem
import com.lornetra.pms.trivxapp.data.repository.SystemUpdateRepository
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import kotlinx.coroutines.launch

/**
 * Shows the active system update as a banner over the app while [showBanner] is true. Closing it
 * dismisses the update on the server, so it does not come back.
 */
@Composable
fun SystemUpdateHost(showBanner: Boolean) {
    val context = LocalContext.current
    val repository = remember { SystemUpdateRepository(context.applicationContext) }
    val scope = rememberCoroutineScope()
    var update by remember { mutableStateOf<SystemUpdateItem?>(null) }

    // Fetched each time the banner may show again, e.g. after a sign-in.
    LaunchedEffect(showBanner) {
        if (showBanner) update = repository.fetchActive()
    }

    val current = update
    if (!showBanner || current == null) return

    Column(
        modifier = Modifier
            .statusBarsPadding()
            .padding(12.dp)
            .fillMaxWidth()
            .shadow(8.dp, lornetraShape)
            .background(lornetraSurface, lornetraShape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = current.title ?: "What's new",
                modifier = Modifier.weight(1f),
                color = lornetraDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            IconButton(onClick = {
                update = null
                scope.launch { repository.dismiss(current.id) }
            }) {
                Icon(Icons.Filled.Close, contentDescription = "Dismiss update", tint = lornetraOrangeDark)
            }
        }
        current.image_url?.takeIf { it.isNotBlank() }?.let { url ->
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 160.dp)
                    .clip(RoundedCornerShape(10.dp))
            )
        }
        current.body_text?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = lornetraGrayMid, fontSize = 13.sp)
        }
    }
}
