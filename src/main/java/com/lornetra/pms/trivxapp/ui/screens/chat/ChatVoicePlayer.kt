/*
 * Renders a chat voice message as a play or pause button, a seekable waveform and a time label,
 * backed by a MediaPlayer that is created lazily. All playback state is Compose state keyed by
 * messageId, so a different id starts from fresh state, and the disposable effect releases the
 * player. A tap goes from togglePlayback to ensurePlayer, which prepares a new player
 * asynchronously and starts it only from the prepared callback. While isPlaying is true, a polling
 * effect copies the player position into positionMs, which drives both the waveform colouring and
 * the label.
 */
package com.lornetra.pms.trivxapp.ui.screens.chat

import android.media.MediaPlayer
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.random.Random

@Composable
internal fun VoiceMessagePlayer(
    messageId: Int,
    audioUrl: String?,
    durationSeconds: Double?,
    isMine: Boolean,
    accentColor: Color,
    mutedColor: Color,
    modifier: Modifier = Modifier
) {
    var player by remember(messageId) { mutableStateOf<MediaPlayer?>(null) }
    var isPlaying by remember(messageId) { mutableStateOf(false) }
    var isPreparing by remember(messageId) { mutableStateOf(false) }
    var positionMs by remember(messageId) { mutableIntStateOf(0) }
    // Starts from the supplied length, e.g. 2.5 seconds gives 2500 ms; null gives 0, which keeps
    // progress at 0 until a prepared player reports its own duration.
    var durationMs by remember(messageId) { mutableIntStateOf(((durationSeconds ?: 0.0) * 1000.0).toInt()) }
    val waveform = remember(messageId) { waveformBars(messageId) }

    // Releases the player when the composable leaves or messageId changes, so a player never
    // outlives its message.
    DisposableEffect(messageId) {
        onDispose {
            player?.release()
            player = null
        }
    }

    // Restarts whenever isPlaying flips; when it turns false the loop is cancelled and positionMs
    // keeps its last polled value.
    LaunchedEffect(isPlaying) {
        while (isPlaying) {
            player?.also { mediaPlayer ->
                positionMs = mediaPlayer.currentPosition
            }
            delay(PROGRESS_TICK_MS)
        }
    }

    // Reuses the existing player or creates one and hands it to onReady once prepared.
    fun ensurePlayer(onReady: (MediaPlayer) -> Unit) {
        val existing = player
        if (existing != null) {
            onReady(existing)
            return
        }
        // Without a URL nothing is prepared and onReady never runs, so the button stays in its
        // play state.
        if (audioUrl == null) return

        // The spinner replaces the button until the prepared listener, the error listener or a
        // synchronous failure clears this flag.
        isPreparing = true
        val nextPlayer = MediaPlayer()
        runCatching {
            nextPlayer.setDataSource(audioUrl)
            nextPlayer.setOnPreparedListener { prepared ->
                isPreparing = false
                // The player's own duration wins over the passed value when it is known.
                if (prepared.duration > 0) durationMs = prepared.duration
                // A position chosen on the waveform before the first play is applied here.
                if (positionMs > 0) prepared.seekTo(positionMs)
                onReady(prepared)
            }
            // At the end, playback stops and the position rewinds to 0, so the label falls back to
            // showing the total length.
            nextPlayer.setOnCompletionListener { completed ->
                isPlaying = false
                positionMs = 0
                completed.seekTo(0)
            }
            nextPlayer.setOnErrorListener { failed, _, _ ->
                isPreparing = false
                isPlaying = false
                // The failed player is released and dropped, so the next tap prepares a new one.
                player = null
                failed.release()
                true
            }
            // Preparation is asynchronous, so onReady runs later from the prepared listener and
            // not during this call.
            nextPlayer.prepareAsync()
            // Stored only after every setup call succeeds, so a throw from setDataSource leaves
            // player null.
            player = nextPlayer
        }.onFailure {
            // A synchronous failure, e.g. from setDataSource, hides the spinner and releases the
            // unused player; that release is guarded as well.
            isPreparing = false
            runCatching { nextPlayer.release() }
        }
    }

    // Pausing keeps the player and its position. Resuming goes through ensurePlayer, which starts
    // at once with an existing player or after preparation with a new one.
    fun togglePlayback() {
        if (isPlaying) {
            player?.pause()
            isPlaying = false
        } else {
            ensurePlayer { mediaPlayer ->
                mediaPlayer.start()
                isPlaying = true
            }
        }
    }

    // Maps a fraction of the waveform width to milliseconds, e.g. 0.25 of an 8000 ms clip gives
    // 2000 ms; drags past either edge are clamped to 0 or 1.
    fun seekToFraction(fraction: Float) {
        val clamped = fraction.coerceIn(0f, 1f)
        val targetMs = (durationMs * clamped).roundToInt()
        // Set before seeking so the waveform and label move at once, even while player is still
        // null; a player prepared later starts from it.
        positionMs = targetMs
        player?.seekTo(targetMs)
    }

    // A zero duration gives zero progress rather than a division by zero.
    val progress = if (durationMs > 0) {
        (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    } else {
        0f
    }
    val playedColor = if (isMine) Color.White else accentColor
    val unplayedColor = if (isMine) Color.White.copy(alpha = 0.4f) else mutedColor.copy(alpha = 0.45f)

    Row(
        modifier = modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(if (isMine) Color.White.copy(alpha = 0.22f) else accentColor, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // While preparing there is no button to tap, so a second tap cannot start another
            // preparation.
            if (isPreparing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                IconButton(
                    onClick = { togglePlayback() },
                    modifier = Modifier.size(38.dp)
                ) {
                    Icon(
                        imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (isPlaying) "Pause voice message" else "Play voice message",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .width(150.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .pointerInput(messageId, durationMs) {
                        detectTapGestures { offset ->
                            if (size.width > 0) {
                                seekToFraction(offset.x / size.width.toFloat())
                            }
                        }
                    }
                    .pointerInput(messageId, durationMs) {
                        detectHorizontalDragGestures { change, _ ->
                            if (size.width > 0) {
                                seekToFraction(change.position.x / size.width.toFloat())
                            }
                        }
                    }
            ) {
                // Bars and gaps share the same width, so 34 bars plus 33 gaps fill the width.
                val barWidth = size.width / 67f
                val spacing = barWidth
                // A fractional bar count, e.g. progress 0.5 gives 17, so bars 0 to 16 are drawn in
                // the played colour.
                val playedBars = progress * WAVEFORM_BAR_COUNT
                waveform.forEachIndexed { index, amplitude ->
                    val barHeight = (size.height * amplitude).coerceAtLeast(barWidth)
                    val left = index * (barWidth + spacing)
                    // Centres each bar vertically in the canvas.
                    val top = (size.height - barHeight) / 2f
                    drawRoundRect(
                        color = if (index < playedBars) playedColor else unplayedColor,
                        topLeft = Offset(left, top),
                        size = Size(barWidth, barHeight),
                        cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f)
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Before any playback or seek, this shows the total length; after that it shows
                // the current position, and the total moves to the right.
                Text(
                    text = formatVoiceDuration(if (isPlaying || positionMs > 0) positionMs / 1000.0 else durationMs / 1000.0),
                    color = if (isMine) Color.White.copy(alpha = 0.85f) else mutedColor,
                    fontSize = 10.sp
                )
                if (isPlaying || positionMs > 0) {
                    Text(
                        text = formatVoiceDuration(durationMs / 1000.0),
                        color = if (isMine) Color.White.copy(alpha = 0.7f) else mutedColor,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}

// Deterministic per-message waveform: random heights, smoothed with neighbours and tapered toward the edges.
private fun waveformBars(seed: Int): List<Float> {
    // Seeded with the message id, so one message gets the same heights on every recomposition and
    // restart.
    val random = Random(seed)
    // Raw heights run from 0.18 to 1.0 as fractions of the canvas height.
    val source = List(WAVEFORM_BAR_COUNT) { 0.18f + (random.nextFloat() * 0.82f) }
    return source.mapIndexed { index, value ->
        val smoothed = ((source.getOrElse(index - 1) { value }) + value * 2f + source.getOrElse(index + 1) { value }) / 4f
        // Ranges from 0 at the midpoint, which is index 16.5 for 34 bars, to 1 at the first and
        // last bars.
        val distanceFromCenter = abs(index - (WAVEFORM_BAR_COUNT - 1) / 2f) / ((WAVEFORM_BAR_COUNT - 1) / 2f)
        // Scales the centre bars by 1.0 and the edge bars by 0.65; the result is then clamped back
        // into 0.18 to 1.
        val envelope = 1f - distanceFromCenter * distanceFromCenter * 0.35f
        (smoothed * envelope).coerceIn(0.18f, 1f)
    }
}

/** Seconds as "m:ss", e.g. 75.4 gives "1:15". */
internal fun formatVoiceDuration(seconds: Double): String {
    // Rounds to whole seconds and clamps negative input to 0, e.g. 59.6 rounds to 60 and prints
    // "1:00".
    val total = seconds.roundToInt().coerceAtLeast(0)
    return "%d:%02d".format(total / 60, total % 60)
}

/**
 * Interval in milliseconds between position polls, about 16 updates a second.
 */
private const val PROGRESS_TICK_MS = 60L
/**
 * The canvas divisor of 67 equals 2 × 34 − 1, so changing this count leaves the bars no longer
 * spanning the width unless that divisor changes too.
 */
private const val WAVEFORM_BAR_COUNT = 34
