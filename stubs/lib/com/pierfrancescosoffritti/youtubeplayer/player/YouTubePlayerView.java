// Stand-in for the YouTube player v8 library (not served by the registry): a plain view that hands
// its player to the init listener and then tells the player's listeners that it is ready.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {
    private final YouTubePlayer mPlayer = new YouTubePlayer();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        initListener.onInitSuccess(mPlayer);
        // onReady fires here at once, not after loading.
        for (YouTubePlayerListener listener : mPlayer.listeners) listener.onReady();
    }

    public YouTubePlayer getPlayer() {
        return mPlayer;
    }
}
