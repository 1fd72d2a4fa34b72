// Stand-in for the YouTube player v8 library (not served by the registry): takes listeners and
// remembers the cued video; it renders nothing.
package com.pierfrancescosoffritti.youtubeplayer.player;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private String mCuedVideoId;

    public boolean addListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    /**
     * Ignores startSeconds, unlike the library.
     */
    public void cueVideo(String videoId, float startSeconds) {
        mCuedVideoId = videoId;
    }

    public String getCuedVideoId() {
        return mCuedVideoId;
    }
}
