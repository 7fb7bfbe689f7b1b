/*
 * Plays a VAST video ad muted and looping in an inflated layout, and sends VAST tracking events
 * while it plays. The constructor inflates the views and prepares an ExoPlayer. The first READY or
 * IDLE state, or an exception during setup, decides a single outcome through resultReported:
 * either onAdShown or onError. play starts a main-looper poll every 500 ms that maps the playback
 * position to a quartile, and reportQuartile sends each event at most once through trackedActions.
 * Callers must call pause or release to stop the poll.
 */
package com.galtenor.kxqp.ads.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import ads.base.VideoPlayer
import app.ads.model.VastAd
import app.ads.model.VastEvent
import app.ads.util.ApiAdUtil
import app.util.text.orDefault
import com.galtenor.kxqp.util.ResourceUtil
import java.util.EnumMap
import kotlin.math.abs

class VastVideoView(
    private val context: Context,
    private val vastAd: VastAd,
    private val width: Int,
    private val height: Int,
    private val callback: VideoCallback
) : VideoPlayer {
    companion object {

    }

    interface VideoCallback {
        fun onAdShown(view: View)
        fun onAdClick()
        fun onError()
    }

    /**
     * Volume 0 matches the starting value of muted, so the first tap on the mute icon turns sound
     * on.
     */
    private val player = ExoPlayer.Builder(context).build().apply { volume = 0f }

    private lateinit var mContentView: ViewGroup
    private lateinit var mClVideo: ConstraintLayout
    private lateinit var mPlayerView: PlayerView
    private lateinit var mIvMuted: ImageView
    private var muted = true
    /**
     * Once set, later player states and init errors no longer reach the callback.
     */
    private var resultReported = false

    /**
     * A missing key means that event has not been reported yet.
     */
    private val trackedActions = EnumMap<VastEvent, Boolean>(VastEvent::class.java)
    private val handler = Handler(Looper.getMainLooper())

    // Polls the playback position every 500 ms and reports the reached VAST quartile
    private val progressRunnable = object : Runnable {
        override fun run() {
            // The checks run from highest to lowest, so each tick reports one event. For example,
            // 6000 ms of 20000 gives 0.3, which reports FIRST_QUARTILE. A jump straight to 16000
            // ms gives 0.8, which reports only THIRD_QUARTILE, so quartiles never polled in range
            // are not sent.
            val progress = player.currentPosition.toDouble() / player.duration
            when {
                progress == 1.0 -> reportQuartile(VastEvent.COMPLETE)
                progress > 0.75 -> reportQuartile(VastEvent.THIRD_QUARTILE)
                progress > 0.5 -> reportQuartile(VastEvent.MIDPOINT)
                progress > 0.25 -> reportQuartile(VastEvent.FIRST_QUARTILE)
                progress > 0 -> reportQuartile(VastEvent.START)
                else -> {}
            }
            // The runnable reschedules itself until pause or release removes it.
            handler.postDelayed(this, 500)
        }
    }

    init {
        try {
            // initViews must come first, because setupPlayer reads mClVideo and needs
            // mContentView.
            initViews()
            setupPlayer()
        } catch (e: Exception) {
            e.printStackTrace()
            if (!resultReported) {
                resultReported = true
                callback.onError()
            }
        }
    }

    override fun getContentView(): ViewGroup {
        return mContentView
    }

    @OptIn(UnstableApi::class)
    private fun setupPlayer() {
        // A missing, zero or negative dimension falls back to 1.
        val videoWidth = vastAd.videoInfo.width?.takeIf { it > 0 }.orDefault(1)
        val videoHeight = vastAd.videoInfo.height?.takeIf { it > 0 }.orDefault(1)

        // Worked example for a 1080x660 box (ratio 1.64): a 1280x720 video (1.78) is wider, so the
        // width is MATCH_PARENT and the height is 1080/1.78, about 607. A 720x1280 video (0.5625)
        // gets MATCH_PARENT height and a width of 660*0.5625, about 371.
        val widthHeightRatio = videoWidth / videoHeight.toDouble()
        val contentWidthHeightRatio = width / height.toDouble()
        val params = mClVideo.layoutParams
        params.width =
            if (contentWidthHeightRatio > widthHeightRatio) (height * widthHeightRatio).toInt() else ViewGroup.LayoutParams.MATCH_PARENT
        params.height =
            if (contentWidthHeightRatio > widthHeightRatio) ViewGroup.LayoutParams.MATCH_PARENT else (width / widthHeightRatio).toInt()

        mClVideo.layoutParams = params

        player.setMediaItem(MediaItem.fromUri(vastAd.videoInfo.url.orDefault("")))

        player.addListener(object : Player.Listener {

            override fun onIsPlayingChanged(isPlaying: Boolean) {
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // With REPEAT_MODE_ONE each finished loop arrives here. Only the first one sends
                // COMPLETE, because reportQuartile deduplicates.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
                    reportQuartile(VastEvent.COMPLETE)
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // The content view is handed out as the view that later receives clicks.
                    Player.STATE_READY -> {
                        if (!resultReported) {
                            resultReported = true
                            callback.onAdShown(mContentView)
                        }
                    }

                    // IDLE before the first READY counts as a failure; after that it is ignored.
                    Player.STATE_IDLE -> {
                        if (!resultReported) {
                            resultReported = true
                            callback.onError()
                        }
                    }
                }
            }
        })

        player.prepare()
    }

    private fun initViews() {
        mContentView = ResourceUtil.inflate(context, R.layout.api_video) as ViewGroup

        mClVideo = mContentView.findViewById(R.id.cl_video)
        mPlayerView = mContentView.findViewById(R.id.player_view)
        mPlayerView.setUseController(false)
        mPlayerView.setPlayer(player)
        // Looping is set here, which is what makes the repeat transition above fire.
        player.repeatMode = Player.REPEAT_MODE_ONE

        mIvMuted = mContentView.findViewById(R.id.iv_muted)

        // Clicks within 300 ms of the previous one are ignored
        var lastClickTime = 0L
        mIvMuted.setOnClickListener {
            if (abs(System.currentTimeMillis() - lastClickTime) >= 300) {
                lastClickTime = System.currentTimeMillis()

                if (muted) {
                    unmute()
                } else {
                    mute()
                }
                // The flag flips after the volume change, so it always reflects the current
                // volume.
                muted = !muted
            }
        }

        // Uses the same 300 ms throttle as the mute icon but keeps its own timestamp, so taps on
        // the icon and on the ad do not block each other.
        var lastViewClickTime = 0L
        mContentView.setOnClickListener {
            if (abs(System.currentTimeMillis() - lastViewClickTime) >= 300) {
                lastViewClickTime = System.currentTimeMillis()
                callback.onAdClick()
            }
        }
    }

    private fun mute() {
        player.volume = 0f
    }

    private fun unmute() {
        player.volume = 1f
    }

    @Synchronized
    fun reportQuartile(action: VastEvent) {
        // Synchronized together with the check, so each event is sent once even if called from the
        // poll and the player listener.
        if (trackedActions[action] == null) {
            trackedActions[action] = true
            when (action) {
                VastEvent.START -> ApiAdUtil.reportVastStart(vastAd)
                VastEvent.FIRST_QUARTILE -> ApiAdUtil.reportVastFirstQuartile(vastAd)
                VastEvent.MIDPOINT -> ApiAdUtil.reportVastMidpoint(vastAd)
                VastEvent.THIRD_QUARTILE -> ApiAdUtil.reportVastThirdQuartile(vastAd)
                VastEvent.COMPLETE -> ApiAdUtil.reportVastComplete(vastAd)
                else -> {}
            }
        }
    }

    @Synchronized
    override fun pause() {
        if (player.isPlaying) {
            player.pause()
        }
        handler.removeCallbacks(progressRunnable)
    }

    @Synchronized
    override fun play() {
        if (!player.isPlaying) {
            player.play()
        }
        // Removing before posting keeps repeated play calls from stacking two polling loops.
        handler.removeCallbacks(progressRunnable)
        handler.post(progressRunnable)
    }

    @Synchronized
    override fun release() {
        // Muting first silences any sound still playing before the player stops and is released.
        mute()
        player.stop()
        player.release()
        handler.removeCallbacks(progressRunnable)
    }
}
