/*
 * Stand-in for the old android-youtube-player view (com.pierfrancescosoffritti.androidyoutubeplayer.player),
 * whose API at this package no registry serves: only the members this project calls. A plain view
 * that plays nothing: initialize hands the listener a player at once, and the view shows the id of
 * the video cued on it.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

public class YouTubePlayerView extends TextView {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /**
     * handleNetworkEvents is ignored here, whereas the library watches connectivity when it is
     * true.
     */
    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        listener.onInitSuccess(new YouTubePlayer(this));
    }
}
