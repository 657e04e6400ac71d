package app.network;

import java.util.concurrent.TimeUnit;

import watch.kino.model.EpisodeList;

/**
 * Запись кэша в памяти: живёт 60 минут для найденного списка и 10 минут для пустого.
 */
public final class ShowCacheEntry {
    public final EpisodeList show;
    public final long expiresAt;

    public ShowCacheEntry(EpisodeList show) {
        this.show = show;
        // An empty result expires after 10 minutes, so a later retry can find the show; a found
        // list lasts 60.
        long j = TimeUnit.MINUTES.toMillis(show == null ? 10 : 60);
        this.expiresAt = System.currentTimeMillis() + j;
    }
}
