/*
 * Stand-in for androidx.media3's ExoPlayer (see androidx/media3/common/Player.kt): no media is
 * decoded; its state and position come from the calls made on it.
 */
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.Player

class ExoPlayer private constructor() : Player {
    class Builder(private val context: Context) {
        fun build(): ExoPlayer = ExoPlayer()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Player.Listener>()
    private var item: MediaItem? = null
    private var state = Player.STATE_IDLE
    private var playingSince = 0L
    private var playedMs = 0L

    var repeatMode: Int = Player.REPEAT_MODE_OFF
    var volume: Float = 1f

    val isPlaying: Boolean get() = playingSince != 0L

    /** The media's length in ms; unknown to a player that decodes none. */
    val duration: Long get() = TIME_UNSET

    val currentPosition: Long
        get() = playedMs + if (isPlaying) SystemClock.uptimeMillis() - playingSince else 0L

    fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    fun setMediaItem(mediaItem: MediaItem) {
        item = mediaItem
    }

    /** Ready once it has an address to play, idle when it has none; reported later, on the main thread. */
    fun prepare() {
        val next = if (item?.uri != null) Player.STATE_READY else Player.STATE_IDLE
        handler.post { setState(next) }
    }

    fun play() {
        if (state == Player.STATE_READY && !isPlaying) {
            playingSince = SystemClock.uptimeMillis()
            listeners.toList().forEach { it.onIsPlayingChanged(true) }
        }
    }

    fun pause() {
        if (isPlaying) {
            playedMs = currentPosition
            playingSince = 0L
            listeners.toList().forEach { it.onIsPlayingChanged(false) }
        }
    }

    fun stop() {
        pause()
        setState(Player.STATE_IDLE)
    }

    fun release() {
        listeners.clear()
        item = null
    }

    private fun setState(next: Int) {
        if (state == next) return
        state = next
        listeners.toList().forEach { it.onPlaybackStateChanged(next) }
    }

    companion object {
        const val TIME_UNSET = Long.MIN_VALUE + 1
    }
}
