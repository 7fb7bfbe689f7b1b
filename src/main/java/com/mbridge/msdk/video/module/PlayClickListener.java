/*
 * Handles debounced taps on a video's play control: records on the player which kind of view was
 * tapped, then calls one of two accessors on the owning video view, chosen by the reward template
 * mode.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.NoDoubleClickListener;

final class PlayClickListener extends NoDoubleClickListener {

    final VideoViewHolder parent;

    PlayClickListener(VideoViewHolder videoViewHolder) {
        this.parent = videoViewHolder;
    }

    @Override
    protected final void onNoDoubleClick(View view) {
        // Click source 1 marks a tap on a text view, 2 any other view
        if (view instanceof TextView) {
            this.parent.videoView.playerView.setTriggerClickSource(1);
        } else {
            this.parent.videoView.playerView.setTriggerClickSource(2);
        }
        // A null template mode also takes the "video_play_click" path; only f() returning 902
        // takes the other.
        if (this.parent.videoView.playerView.getRewardTemplateMode() == null || this.parent.videoView.playerView.getRewardTemplateMode().f() != 902) {
            MBridgeVideoView.access$27400(this.parent.videoView, "video_play_click");
        } else {
            MBridgeVideoView.access$27300(this.parent.videoView);
        }
    }
}
