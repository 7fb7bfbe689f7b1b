/*
 * Stand-in for androidx.media3 (not served at a version this build can use): only the members
 * that the api ads' VastVideoView calls. The player cannot decode media: it takes a media item,
 * becomes ready when the item has an address (idle when it has none), and while playing moves its
 * position on with the clock; the length of the media stays unknown. Its view is a plain dark area.
 */
package androidx.media3.common

import android.net.Uri

interface Player {
    interface Listener {
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_READY = 3
        const val REPEAT_MODE_OFF = 0
        const val REPEAT_MODE_ONE = 1
        const val MEDIA_ITEM_TRANSITION_REASON_REPEAT = 0
    }
}

class MediaItem private constructor(val uri: Uri?) {
    companion object {
        @JvmStatic
        fun fromUri(uri: String): MediaItem = MediaItem(if (uri.isEmpty()) null else Uri.parse(uri))
    }
}
