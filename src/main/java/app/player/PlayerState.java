/*
 * Mutable state shared by the player helpers for one playback session: the session objects, the
 * player and track selector, data source factories, and flags for loading and seeking. It has no
 * methods and no synchronisation, and callers read and write the fields directly.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.session.MediaSession;


import app.controls.PlayerMessageHandler;
import app.controls.PlayerRunnable;
import app.session.SessionHolder;
import watch.kino.model.TimeSpan;
import watch.kino.player.BandwidthListener;
import watch.kino.player.BufferLoadControl;
import watch.kino.player.CachingDataSourceFactory;
import watch.kino.player.CustomRenderersFactory;
import watch.kino.player.PreferredTrackSelector;
import watch.kino.player.RequestTracker;
import watch.kino.player.ThroughputTracker;

public final class PlayerState {
    public MediaSession mediaSession;
    public SessionHolder mediaSessionHelper;
    public PlayerMessageHandler sessionHelper;
    public boolean inPictureInPicture = false;
    public int state = 0;
    /**
     * True while an item details request is in flight; set by loadItemDetails and cleared by
     * mergeItemDetails.
     */
    public boolean detailsLoading = false;
    /**
     * Starts at -1 until a position is saved. windowIndex also starts at -1, which loadItemDetails
     * treats as 0 when there is no player.
     */
    public long contentPosition = -1;
    public int windowIndex = -1;
    public boolean seekPending = false;
    public long lastSeekTime = 0;
    public final RequestTracker eventLogger = new RequestTracker();
    public final long createdAt = System.currentTimeMillis();
    public boolean preparing = false;
    public PreferredTrackSelector trackSelector;
    /**
     * Copy of the selector's parameters, refreshed after text renderers are disabled.
     */
    public DefaultTrackSelector.Parameters trackParameters;
    public BufferLoadControl subtitleState;
    public CustomRenderersFactory streamInfo;
    public BandwidthListener playbackInfo;
    public final ThroughputTracker analytics = new ThroughputTracker();
    /**
     * Its upstream factory opens the master playlist fetch, and its pendingResource receives the
     * downloaded bytes.
     */
    public CachingDataSourceFactory mediaSource;
    public TimeSpan nextItem;
    public TimeSpan currentItem;
    public ExoPlayer player;
    public int currentIndex;
    public boolean hasStarted;
    public boolean ended;
    public long lastPosition;
    public int retryCount;
    public long bufferedPosition;
    public int errorCount;
    public PlayerRunnable itemListener;
    public ReadyTask resultFuture;
    public float playbackSpeed;
    public boolean pending = false;
    public String title;
    public String url;
    public String language = "";
    public boolean finished = false;
}
