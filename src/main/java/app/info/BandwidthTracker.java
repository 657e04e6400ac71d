/*
 * Serves one of three roles chosen by the constructor, and source and state hold different types
 * in each. The baseValue-only constructor averages throughput: addSample feeds one bits-per-second
 * sample into two DecayingAverage objects, and getEstimate reads the one in state. The
 * BandwidthMeter constructor turns the meter's estimate into a target bitrate, optionally mapped
 * through a long[][] table in state. The third constructor makes it a Retrofit callback that
 * caches a fetched item and shows its age rating. Methods cast the fields to their own role's
 * types, so calling them in another role throws ClassCastException.
 */
package app.info;

import app.logging.DebugLog;
import android.util.LruCache;

import androidx.media3.exoplayer.upstream.BandwidthMeter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import cache.AppCache;


import app.logging.LogHolder;

import app.kino.info.StateHolder;

import app.info.action.InfoScreenController;

import watch.kino.activity.InfoActivity;
import watch.kino.model.ItemResponse;
import watch.kino.model.MediaItem3;
import watch.kino.player.DecayingAverage;

public final class BandwidthTracker implements Callback<ItemResponse> {
    /**
     * Fallback estimate in the averaging role, overhead subtracted from the budget in the meter
     * role, and a start time subtracted from the current time for logging in the callback role.
     */
    public final long baseValue;
    // A fast average, a bandwidth meter or the requested item, depending on the constructor.
    public final Object source;
    // A slow average, a bitrate table or the state holder, depending on the constructor.
    public Object state;

    public BandwidthTracker(long baseValue) {
        this.baseValue = baseValue;
        this.source = new DecayingAverage(9);
        this.state = new DecayingAverage(3);
    }

    public boolean hasSamples() {
        DecayingAverage decayingAverage = (DecayingAverage) this.state;
        boolean hasWeight;
        synchronized (decayingAverage) {
            // A weight under 0.001 counts as no samples, which is also the case right after reset.
            hasWeight = decayingAverage.totalWeight >= 0.001d;
        }
        return hasWeight;
    }

    public long getTargetBitrate() {
        BandwidthMeter bandwidthMeter = (BandwidthMeter) this.source;
        Object[] args = {bandwidthMeter.getBitrateEstimate()};
        LogHolder.DebugLog.getClass();
        DebugLog.logVerbose(args);
        // The budget is 70% of the meter's estimate minus baseValue, clamped at 0; e.g. 10,000,000
        // bps with baseValue 1,000,000 gives 6,000,000.
        long max = Math.max(0L, (long) (bandwidthMeter.getBitrateEstimate() * 0.7f) - this.baseValue);
        if ((long[][]) this.state == null) {
            return max;
        }
        long[][] table = (long[][]) this.state;
        int i = 1;
        // The loop stops at the first row whose key reaches the budget but never goes past the
        // last row, so a budget beyond the table extrapolates from the final two rows; the table
        // needs at least two rows. E.g. rows {0,0},{1000,500},{2000,1500} and budget 1500 give i =
        // 2, fraction 0.5 and a result of 1000.
        while (i < table.length - 1 && table[i][0] < max) {
            i++;
        }
        // Linear interpolation between the two neighbouring table rows.
        long[] lower = table[i - 1];
        long[] upper = table[i];
        long lowerKey = lower[0];
        float fraction = (float) (max - lowerKey) / (upper[0] - lowerKey);
        long lowerValue = lower[1];
        return lowerValue + (long) (fraction * (upper[1] - lowerValue));
    }

    public long getEstimate() {
        if (hasSamples()) {
            return Math.round(((DecayingAverage) this.state).getAverage());
        }
        return this.baseValue;
    }

    public void reset() {
        DecayingAverage decayingAverage = (DecayingAverage) this.state;
        synchronized (decayingAverage) {
            decayingAverage.weightedSum = 0.0d;
            decayingAverage.totalWeight = 0.0d;
        }
        ((DecayingAverage) this.source).reset();
    }

    public void addSample(long elapsedMs, long bytes) {
        if (elapsedMs > 0 && bytes > 0) {
            // Intervals under 50 ms count as 50 ms, so a tiny transfer time cannot inflate the
            // rate; e.g. 1000 bytes in 10 ms gives 8000 bits / 0.05 s = 160,000 bps. Zero or
            // negative inputs are ignored.
            double seconds = ((double) Math.max(elapsedMs, 50L)) / 1000.0d;
            if (seconds <= 0.0d) {
                return;
            }
            // The same sample goes to both averages, which were built with 9 and 3.
            double bitsPerSecond = (bytes * 8.0d) / seconds;
            ((DecayingAverage) this.state).addSample(seconds, bitsPerSecond);
            ((DecayingAverage) this.source).addSample(seconds, bitsPerSecond);
        }
    }

    @Override
    public final void onFailure(Call<ItemResponse> apiCall, Throwable th) {
        // A failed request is only logged: the message is read but not passed on, and no view
        // changes.
        th.getLocalizedMessage();
        Object[] args = new Object[0];
        LogHolder.DebugLog.getClass();
        DebugLog.logVerbose(args);
    }

    @Override
    public final void onResponse(Call<ItemResponse> apiCall, Response<ItemResponse> apiResponse) {
        if (apiResponse.raw().isSuccessful()) {
            Object body = apiResponse.body();
            if (body != null) {
                MediaItem3 item = ((ItemResponse) body).getItem();
                if (item != null) {
                    Float fps = item.getFps();
                    Object[] args = {fps, item.getAgeRating(), System.currentTimeMillis() - this.baseValue};
                    LogHolder.DebugLog.getClass();
                    DebugLog.logVerbose(args);
                    StateHolder holder = (StateHolder) this.state;
                    // Only items carrying an fps value are cached, keyed by the id of the item
                    // this tracker was built with rather than by the returned item's id.
                    if (fps != null) {
                        ((InfoActivity) holder.primary).getApplicationContext();
                        ((LruCache) AppCache.getInstance().lruCache).put(((MediaItem3) this.source).getId(), item);
                    }
                    ((InfoActivity) holder.primary).getApplicationContext();
                    // The lookup uses the returned item's id, so the rating shows only when an
                    // item was cached under that id, now or earlier.
                    MediaItem3 mediaItem3 = (MediaItem3) ((LruCache) AppCache.getInstance().lruCache).get(item.getId());
                    // A missing or negative rating yields null for setTextOrHide; e.g. 16 becomes
                    // "16+".
                    String string = (mediaItem3 == null || mediaItem3.getAgeRating() == null || mediaItem3.getAgeRating().intValue() < 0) ? null : mediaItem3.getAgeRating() + "+";
                    InfoScreenController.setTextOrHide(((InfoActivity) holder.tertiary).infoView.views.ageRating, string);
                }
            }
        }
    }

    public BandwidthTracker(StateHolder holder, long baseValue, MediaItem3 item) {
        this.state = holder;
        this.baseValue = baseValue;
        this.source = item;
    }

    /**
     * Leaves state null, so getTargetBitrate returns the plain budget until a table is assigned to
     * state.
     */
    public BandwidthTracker(BandwidthMeter bandwidthMeter, long baseValue) {
        this.source = bandwidthMeter;
        this.baseValue = baseValue;
    }
}
