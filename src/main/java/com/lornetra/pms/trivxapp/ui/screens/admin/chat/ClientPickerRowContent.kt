/*
 * Draws one client row: a 40dp circular avatar, then the name above the username in a column
 * filling the remaining width. The avatar shows the profile picture when one is set, otherwise the
 * name's first letter.
 */
package com.lornetra.pms.trivxapp.ui.screens.admin.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lornetra.pms.trivxapp.data.model.AdminClientItem
import com.lornetra.pms.trivxapp.data.network.RetrofitClient
import com.lornetra.pms.trivxapp.ui.theme.lornetraDark
import com.lornetra.pms.trivxapp.ui.theme.lornetraGrayMid
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrangeLight

@Composable
fun ClientPickerRowContent(item: AdminClientItem) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(40.dp).clip(CircleShape).background(lornetraOrangeLight),
            contentAlignment = Alignment.Center
        ) {
            // A null or blank profile_picture leaves imageUrl null, so the initial is shown and no
            // image is requested. Otherwise the filename is appended to the profile_pictures path
            // and passed to RetrofitClient.mediaUrl.
            val imageUrl = item.profile_picture?.takeIf { it.isNotBlank() }?.let {
                RetrofitClient.mediaUrl("shared/assets/media/profile_pictures/$it")
            }
            if (imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = "Profile picture",
                    modifier = Modifier.size(40.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                // For example, "anna" gives "A" and a null name gives "?". An empty name gives "",
                // because take(1) of "" is "", so the circle is left blank.
                val initial = (item.name ?: "?").take(1).uppercase()
                Text(text = initial, color = lornetraOrange, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // weight(1f) gives the text column all width left after the avatar.
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            // A null name shows "Client" here, while the avatar falls back to "?".
            Text(text = item.name ?: "Client", color = lornetraDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // A null username renders an empty string.
            Text(text = item.username ?: "", color = lornetraGrayMid, fontSize = 11.sp)
        }
    }
}
