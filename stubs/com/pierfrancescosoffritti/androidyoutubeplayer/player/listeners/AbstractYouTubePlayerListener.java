/*
 * Stand-in for the old android-youtube-player's player listener (see YouTubePlayerView): only onReady.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }
}
