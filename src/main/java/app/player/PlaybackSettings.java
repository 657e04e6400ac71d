/*
 * Holds mutable playback preferences for the player screen, plus a fixed table from menu item to
 * speed built at construction.
 */
package app.player;

import android.media.AudioManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import watch.kino.R;
import watch.kino.model.PlaybackStats;

public final class PlaybackSettings {
    /**
     * Maps speed menu item ids to rates from 0.25 to 2.0; it is read-only after construction.
     */
    public final Map<Integer, Float> speedSteps;
    public int sourceIndex = 0;
    public AudioManager audioManager;
    public Disposable trackSelector;
    public float volume;
    public boolean muted;
    public long lastSeekTime;
    public boolean fullscreen;
    public List playlist;
    public int repeatMode;
    public PlaybackStats playbackInfo;
    public boolean hasStarted;
    /**
     * Defaults to the menu item whose rate is 1.0.
     */
    public int speedMenuItemId = R.id.speed1;

    public PlaybackSettings() {
        Map<Integer, Float> m = new SpeedMap();
        m.put(R.id.speed025, Float.valueOf(0.25f));
        m.put(R.id.speed05, Float.valueOf(0.5f));
        m.put(R.id.speed075, Float.valueOf(0.75f));
        m.put(R.id.speed1, Float.valueOf(1.0f));
        m.put(R.id.speed125, Float.valueOf(1.25f));
        m.put(R.id.speed15, Float.valueOf(1.5f));
        m.put(R.id.speed175, Float.valueOf(1.75f));
        m.put(R.id.speed2, Float.valueOf(2.0f));
        this.speedSteps = Collections.unmodifiableMap(m);
        this.playbackInfo = new PlaybackStats();
        this.muted = false;
        this.hasStarted = false;
        this.repeatMode = 1;
        // -1 marks volume and last seek time as not yet set.
        this.volume = -1.0f;
        this.lastSeekTime = -1L;
        System.currentTimeMillis();
        this.fullscreen = false;
    }
}
