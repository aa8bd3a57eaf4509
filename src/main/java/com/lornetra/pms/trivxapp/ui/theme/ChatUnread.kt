package com.lornetra.pms.trivxapp.ui.theme

import android.content.Context
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.lornetra.pms.trivxapp.data.local.MessageAlertPreferences
import com.lornetra.pms.trivxapp.data.local.UiPreferenceManager
import com.lornetra.pms.trivxapp.data.repository.ChatResult
import com.lornetra.pms.trivxapp.data.repository.GroupChatRepository
import com.lornetra.pms.trivxapp.data.repository.SupportChatRepository
import com.lornetra.pms.trivxapp.data.repository.SupportConversationsResult
import com.lornetra.pms.trivxapp.data.repository.TeamChatRepository
import com.lornetra.pms.trivxapp.data.repository.TeamConversationsResult
import kotlinx.coroutines.delay

/** Unread counts behind the chat badges, written by the chat screens and the poller below. */
val clientSupportUnread = mutableIntStateOf(0)
val employeeTeamUnread = mutableIntStateOf(0)
val employeeGroupUnread = mutableIntStateOf(0)
val adminSupportUnread = mutableIntStateOf(0)

val adminChatTotal: Int get() = adminSupportUnread.intValue + employeeTeamUnread.intValue + employeeGroupUnread.intValue

/** While composed, refreshes the admin's three unread counts every 15 seconds. */
@Composable
fun AdminChatBadgePoller() {
    val context = LocalContext.current.applicationContext
    LaunchedEffect(Unit) {
        val support = SupportChatRepository(context)
        val team = TeamChatRepository(context)
        val groups = GroupChatRepository(context)
        while (true) {
            (support.fetchConversations() as? SupportConversationsResult.Success)
                ?.let { r -> adminSupportUnread.intValue = r.conversations.sumOf { it.unread_count } }
            (team.fetchConversations() as? TeamConversationsResult.Success)
                ?.let { r -> employeeTeamUnread.intValue = r.conversations.sumOf { it.unread_count } }
            (groups.fetchGroups() as? ChatResult.Success)
                ?.let { r -> employeeGroupUnread.intValue = r.data.sumOf { it.unread_count } }
            delay(15_000)
        }
    }
}

/** Sounds and/or vibrates, as the alert settings say, whenever the unread total rises. */
@Composable
fun NewMessageAlerts(extraUnread: () -> Int) {
    val context = LocalContext.current.applicationContext
    val alerts by remember { UiPreferenceManager(context).messageAlertsFlow }.collectAsState(initial = null)
    val total = adminChatTotal + extraUnread()
    val last = remember { mutableIntStateOf(total) }
    LaunchedEffect(total) {
        if (total > last.intValue) alerts?.let { playMessageAlert(context, it) }
        last.intValue = total
    }
}

private fun playMessageAlert(context: Context, prefs: MessageAlertPreferences) {
    if (prefs.sound) {
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }
    if (prefs.vibrate) {
        context.getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
