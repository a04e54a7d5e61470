/*
 * Stand-in for the old android-youtube-player's player (see YouTubePlayerView): it is ready as soon
 * as a listener is added, and records the video it is given on its view instead of playing it.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

public class YouTubePlayer {

    private final YouTubePlayerView view;

    YouTubePlayer(YouTubePlayerView view) {
        this.view = view;
    }

    public void addListener(AbstractYouTubePlayerListener listener) {
        listener.onReady();
    }

    /**
     * startSeconds is ignored here, whereas the library's player cues the video to start there.
     */
    public void cueVideo(String videoId, float startSeconds) {
        view.setText("\u25B6 YouTube " + videoId);
    }
}
