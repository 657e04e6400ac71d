/*
 * Holds the state of one playback: title, URL, position, the media item and an optional listener.
 * start and stop do nothing but forward to the listener, and only when one is set. reset clears
 * the API cache, blanks title, URL and position, then calls stop.
 */
package watch.kino.model;

import android.content.Context;

import app.network.ApiProvider;

public class PlaybackSession {
    private PlaybackListener listener;
    private long position;
    private String title;
    private String url;
    private MediaItem3 media;

    public void reset(Context context) {
        ApiProvider.clearCache();
        this.title = "";
        this.url = "";
        this.position = 0;
        // Runs after the fields are cleared, so an onStop listener receives a session with empty
        // title and URL and position 0.
        stop(context);
    }

    public long getPosition() {
        return this.position;
    }

    public MediaItem3 getMedia() {
        return this.media;
    }

    /**
     * Starts with empty strings rather than null for title and URL, and with no media and no
     * listener.
     */
    public PlaybackSession() {
        this.title = "";
        this.url = "";
        this.position = 0;
        this.listener = null;
    }

    public PlaybackListener getListener() {
        return this.listener;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void start(Context activity) {
        // With no listener registered, start has no effect.
        if (listener != null) {
            listener.onStart(activity, this);
        }
    }

    public void stop(Context activity) {
        if (listener != null) {
            listener.onStop(activity, this);
        }
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setMedia(MediaItem3 filmoDetail) {
        this.media = filmoDetail;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Takes the three values as given; media stays null until setMedia is called.
     */
    public PlaybackSession(String title, String url, long position) {
        this.listener = null;
        this.title = title;
        this.url = url;
        this.position = position;
    }
}
