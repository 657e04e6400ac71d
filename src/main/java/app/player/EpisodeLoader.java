/*
 * Refreshes stream URLs for the show now playing by asking the API for item details, and restarts
 * playback if any URL changed. loadItemDetails saves the player's window and position into the
 * shared PlayerState, marks a details load as in flight and enqueues the request with a
 * MediaLoadCallback. mergeItemDetails is the completion step: it clears that mark, copies fresh
 * URLs onto the existing queue by entry id and decides whether to stop and retry. state2 records
 * the outcome.
 */
package app.player;

import app.logging.DebugLog;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.Iterator;

import executor.JobTracker;
import watch.kino.App;
import watch.kino.activity.PlayerActivity;
import retrofit2.Call;
import watch.kino.feed.MediaLoadCallback;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlayerSettings;

public final class EpisodeLoader {

    /**
     * Outcome of the last load: 3 when no request started or no URL changed, otherwise the
     * response status passed to mergeItemDetails.
     */
    public int state2;
    /**
     * Elapsed-realtime milliseconds of the last merge, written only when the activity was still
     * alive at that point.
     */
    public long lastLoadTime = 0;
    public final PlayerActivity activity;
    public final PlayerActivity activity2;
    /**
     * Its closed flag is read under its own monitor, and each details call is registered with it
     * before being enqueued.
     */
    public final JobTracker lock = new JobTracker(0);
    public final PlayerState state;

    public EpisodeLoader(PlayerActivity activity, PlayerState sessionHolder, PlayerActivity owner) {
        this.activity = activity;
        this.state = sessionHolder;
        this.activity2 = owner;
    }

    public final void mergeItemDetails(MediaItem3 item, MediaEntry entry, int responseStatus) {
        // Cleared before the activity check, so a response that arrives after the activity
        // finishes still frees the in-flight guard.
        this.state.detailsLoading = false;
        PlayerActivity activity_ = this.activity;

        if (activity_.isFinishing() == false && activity_.isDestroyed() == false) {
            PlaybackQueue oldNetwork;
            PlaybackQueue entryMapping;
            int updated = 0;
            PlayerSettings settings_ = this.state.mediaSessionHelper.showState.getSettings();

            if (settings_ == null) {
                oldNetwork = null;
            } else {
                oldNetwork = settings_.getNetwork();
            }
            if (item != null && oldNetwork != null) {
                try {
                    // A null entry throws NullPointerException here. Any RuntimeException in this
                    // block is logged by the catch below, which keeps whatever count and URL
                    // writes happened before the failure.
                    PlayerSettings metadata = this.state.mediaSessionHelper.showState.buildPlaybackInfo(item, entry.getSeason(), entry.getEpisode(), entry.getSequence(), PreferenceManager.getDefaultSharedPreferences(activity_));
                    if (metadata == null) {
                        entryMapping = null;
                    } else {
                        entryMapping = metadata.getNetwork();
                    }
                    if (entryMapping != null) {
                        // Copy fresh URLs onto the matching entries of the current queue.
                        Iterator<MediaEntry> i = oldNetwork.getEntries().iterator();
                        while (i.hasNext()) {
                            MediaEntry oldEntry = i.next();
                            Iterator<MediaEntry> j = entryMapping.getEntries().iterator();
                            while (j.hasNext()) {
                                MediaEntry newEntry = j.next();
                                // Entries match by id. The first new entry with a non-empty URL is
                                // used and the inner loop stops, so each old entry counts at most
                                // once, and only when its URL actually changes.
                                if (oldEntry.getId().equals(newEntry.getId()) && !TextUtils.isEmpty(newEntry.getUrl())) {
                                    if (!TextUtils.equals(oldEntry.getUrl(), newEntry.getUrl())) {
                                        updated++;
                                    }
                                    oldEntry.setUrl(newEntry.getUrl());
                                    break;
                                }
                            }
                        }
                    }
                } catch (RuntimeException error) {
                    DebugLog.info();
                }
            }

            this.lastLoadTime = SystemClock.elapsedRealtime();

            // Example: the old entries are A and B, and the fresh data gives A a new URL and B the
            // same one, so updated is 1 and playback restarts. If both URLs match, state2 becomes
            // 3 and nothing restarts.
            if (updated == 0) {
                this.state2 = 3;
                return;
            }

            this.state2 = responseStatus;

            DebugLog.logWarning(Integer.valueOf(updated));

            PlayerActivity activity = this.activity2;
            // Playback is stopped and retried only after the queue entries already hold the new
            // URLs.
            activity.stopPlayback();
            activity.retryPlayback();
        }
    }

    public final void loadItemDetails(int trackGroup) {
        PlaybackQueue queue;
        boolean closed;

        synchronized (this.lock) {
            closed = this.lock.closed;
        }

        // Nothing happens when the lock is closed or a load is already in flight, and state2 is
        // left unchanged in both cases.
        if (closed == false) {
            PlayerState sh = this.state;
            if (sh.detailsLoading == false) {
                MediaItem3 item = sh.mediaSessionHelper.showState.getSelectedItem();
                PlayerSettings metadata = sh.mediaSessionHelper.showState.getSettings();
                if (metadata == null) {
                    queue = null;
                } else {
                    queue = metadata.getNetwork();
                }

                // Without a player, the saved windowIndex is used, with its -1 default clamped to
                // 0.
                int idx = sh.player == null ? Math.max(0, sh.windowIndex) : sh.player.getCurrentWindowIndex();

                // The index must address an existing queue entry; otherwise no request is made and
                // state2 becomes 3.
                if (item != null && queue != null && (idx >= 0 && idx < queue.getEntries().size())) {
                    MediaEntry oldEntry = queue.getEntries().get(idx);
                    if (sh.player != null) {
                        // A negative position is clamped to 0, and position and window are stored
                        // in the shared state before the request goes out.
                        sh.contentPosition = Math.max(0L, sh.player.getContentPosition());
                        sh.windowIndex = idx;
                    }
                    // Set before enqueueing, so a second call made before the response arrives is
                    // ignored by the check above; mergeItemDetails clears it.
                    sh.detailsLoading = true;
                    Call<ItemResponse> call = App.getApiService().getItemDetails(item.getId());
                    this.lock.add(call);
                    call.enqueue(new MediaLoadCallback(this, oldEntry, trackGroup));
                    return;
    
                }

                this.state2 = 3;
            }
        }
    }
}
