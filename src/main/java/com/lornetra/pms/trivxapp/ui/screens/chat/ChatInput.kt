/*
 * Draws the chat's bottom bar, which switches between a typing row and a recording row according
 * to whether a VoiceRecording is held in state. In the typing row the right-hand button depends on
 * state: a spinner while uploading, a mic when the draft is blank, and send otherwise. The mic
 * checks the RECORD_AUDIO permission, asking for it first when needed, then creates a
 * VoiceRecording that starts at once while a timer effect updates the elapsed time shown. Sending
 * stops the recorder and hands the file and its seconds to onSendVoice; cancelling, or leaving the
 * screen while recording, deletes the file.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.lornetra.pms.trivxapp.data.share.materialiseSharedUri
import com.lornetra.pms.trivxapp.ui.theme.lornetraDanger
import com.lornetra.pms.trivxapp.ui.theme.lornetraOrange
import com.lornetra.pms.trivxapp.ui.theme.lornetraShape
import com.lornetra.pms.trivxapp.ui.theme.lornetraSurface
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat's input row: attach a file, type a message, and send it; with nothing typed the send
 * button records a voice note instead, which is then sent or cancelled.
 */
@Composable
fun ChatInputBar(
    isUploading: Boolean,
    placeholder: String,
    onSendText: (String) -> Unit,
    onSendFile: (File, String) -> Unit,
    onSendVoice: (File, Double) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the draft across recreation; the recording and its timer use plain
    // remember, as a live recorder is not saveable state.
    var text by rememberSaveable { mutableStateOf("") }
    var recording by remember { mutableStateOf<VoiceRecording?>(null) }
    var elapsedMs by remember { mutableLongStateOf(0L) }

    // The picked content is copied into the cache first, so the upload reads a real file.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            // Copying runs on the IO dispatcher; a null result means the content could not be
            // read, and a toast is shown instead of sending.
            val shared = withContext(Dispatchers.IO) { materialiseSharedUri(context, uri) }
            if (shared != null) onSendFile(shared.file, shared.mimeType)
            else Toast.makeText(context, "Could not read that file", Toast.LENGTH_SHORT).show()
        }
    }
    // A constructor failure, such as prepare or start throwing, is caught here and leaves
    // recording null, so the typing row stays.
    fun startRecording() {
        recording = runCatching { VoiceRecording(context) }.getOrNull()
        if (recording == null) Toast.makeText(context, "Could not start recording", Toast.LENGTH_SHORT).show()
    }
    val askMicrophone = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording()
        else Toast.makeText(context, "Microphone permission is needed for voice messages", Toast.LENGTH_SHORT).show()
    }

    // Restarted whenever recording changes: with null it returns at once, and a new value cancels
    // the previous loop. Each pass recomputes the time from the recording's start rather than
    // adding 200, so a late tick does not drift the label.
    LaunchedEffect(recording) {
        val active = recording ?: return@LaunchedEffect
        while (true) {
            elapsedMs = SystemClock.elapsedRealtime() - active.startedAt
            delay(200)
        }
    }
    // Leaving the screen mid-recording throws the recording away.
    DisposableEffect(Unit) {
        // Reads the current recording when the bar leaves composition; with none active it does
        // nothing.
        onDispose { recording?.cancel() }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(lornetraSurface)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Held in a val so the click lambdas keep this exact recording even after the state is
        // cleared.
        val active = recording
        if (active != null) {
            IconButton(
                onClick = {
                    active.cancel()
                    recording = null
                },
                content = ChatLabelsAndIcons.cancelRecordingIcon
            )
            // Dividing by 1000.0 keeps fractions: 65400 ms becomes 65.4 seconds for
            // formatVoiceDuration.
            Text(
                "Recording ${formatVoiceDuration(elapsedMs / 1000.0)}",
                color = lornetraDanger,
                fontSize = 14.sp,
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
            )
            // State is cleared first so the row returns to typing either way; stop gives null when
            // the recorder could not stop cleanly, and then nothing is sent.
            RoundSendButton(
                onClick = {
                    recording = null
                    active.stop()?.let { seconds -> onSendVoice(active.file, seconds) }
                },
                content = ChatLabelsAndIcons.sendVoiceIcon
            )
        } else {
            IconButton(
                onClick = { pickFile.launch("*/*") },
                enabled = !isUploading,
                content = ChatLabelsAndIcons.attachFileIcon
            )
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                placeholder = { Text(placeholder, fontSize = 14.sp) },
                maxLines = 4,
                shape = lornetraShape,
                modifier = Modifier.weight(1f).padding(horizontal = 4.dp)
            )
            when {
                // While uploading there is no send button, so neither text nor a voice note can be
                // started until isUploading is false.
                isUploading -> CircularProgressIndicator(
                    color = lornetraOrange,
                    strokeWidth = 2.dp,
                    modifier = Modifier.padding(10.dp).size(24.dp)
                )
                // A blank draft, spaces only included, turns this button into record instead of
                // send.
                text.isBlank() -> RoundSendButton(
                    onClick = {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            startRecording()
                        } else {
                            // When the user grants the permission, the launcher's callback starts
                            // the recording.
                            askMicrophone.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    },
                    content = ChatLabelsAndIcons.recordVoiceIcon
                )
                else -> RoundSendButton(
                    onClick = {
                        onSendText(text)
                        text = ""
                    },
                    content = ChatLabelsAndIcons.sendMessageIcon
                )
            }
        }
    }
}

@Composable
private fun RoundSendButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(44.dp).background(lornetraOrange, CircleShape),
        content = content
    )
}

/** A voice note being recorded from the microphone into the cache, as AAC in an .m4a file. */
private class VoiceRecording(context: Context) {
    /**
     * The millisecond timestamp gives each recording its own file name in the cache.
     */
    val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
    val startedAt = SystemClock.elapsedRealtime()
    /**
     * API 31 added the Context constructor; older versions use the deprecated no-argument one. The
     * setters run in the order MediaRecorder requires (source, format, encoder, file) before
     * prepare and start; on any failure the recorder is released and the exception rethrown, so
     * the constructor fails.
     */
    private val recorder = (if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()).apply {
        try {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        } catch (e: Exception) {
            release()
            throw e
        }
    }

    /** Stops and gives the seconds recorded, or null (deleting the file) when nothing was recorded. */
    fun stop(): Double? {
        // MediaRecorder.stop throws when no valid audio was captured, for example right after
        // starting; that becomes null and the file is removed. Seconds come from the clock, not
        // the file: 3200 ms gives 3.2.
        val stopped = runCatching { recorder.stop() }.isSuccess
        recorder.release()
        if (!stopped) file.delete()
        return if (stopped) (SystemClock.elapsedRealtime() - startedAt) / 1000.0 else null
    }

    /**
     * A failing stop is ignored here, because the file is deleted either way.
     */
    fun cancel() {
        runCatching { recorder.stop() }
        recorder.release()
        file.delete()
    }
}
