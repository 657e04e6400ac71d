/*
 * Returns a score for an item. It looks up the item's rank in rankByKey, then the rank's weight in
 * progressWeights. When the weight is missing or below 1, it falls back to the IMDb rating.
 */
package app.util;

import java.util.HashMap;

import watch.kino.model.MediaItem3;

public abstract class WatchProgress {

    public static final HashMap<Integer, Double> progressWeights = new HashMap<>();
    public static final HashMap<String, Integer> rankByKey = new HashMap<>();

    public static Double getWatchProgress(MediaItem3 item) {
        Double value = 0d;
        if (item.getId() != null) {
            Integer rank = rankByKey.get(item.getId());
            if (rank != null) {
                Double d = progressWeights.get(rank);
                value = d != null ? d : value;
            }
            // Example: with no rank and an IMDb rating of 7.5, the value stays 0 and 7.5 is
            // returned; a weight of 1.0 or more is returned as is. A null id returns 0.
            if (value < 1d && item.getImdbRating() != null) {
                value = item.getImdbRating();
            }
        }
        return value;
    }
}
