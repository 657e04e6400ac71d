/*
 * Writes one item's continue-watching row into the TV provider's Watch Next table; updateWatchNext
 * queues it on WatchNextHelper.EXECUTOR. It fetches the item's existing rows, keeps the most
 * recently engaged one and deletes the others, then fills a builder, seeded from the kept row when
 * there is one, with type, playback position, title, images, intent and episode details. The
 * result updates the kept row when there is one and is inserted as a new row otherwise. Any
 * failure along the way is logged and dropped.
 */
package app.tv;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import java.util.ArrayList;

import timber.log.Timber;
import app.util.PlaybackUtils;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlayerSettings;

public final class WatchNextUpdater implements Runnable {

    public final Context context;
    public final MediaItem3 item;
    public final PlayerSettings video;
    public final MediaEntry episode;
    /**
     * The builder takes these as int, so only values up to Integer.MAX_VALUE milliseconds, about
     * 24.8 days, survive the cast unchanged.
     */
    public final long positionMillis;
    public final long durationMillis;

    public WatchNextUpdater(
            @NonNull Context context,
            @NonNull MediaItem3 item,
            @Nullable PlayerSettings video,
            @Nullable MediaEntry episode,
            long positionMillis,
            long durationMillis
    ) {
        this.context = context;
        this.item = item;
        this.video = video;
        this.episode = episode;
        this.positionMillis = positionMillis;
        this.durationMillis = durationMillis;
    }

    @Override
    public void run() {
        try {
            ArrayList<WatchNextProgram> watchNextPrograms =
                    WatchNextHelper.findWatchNextPrograms(context, item.getId());
            WatchNextProgram program = null;

            if (!watchNextPrograms.isEmpty()) {
                // Rows come back newest engagement first, so the kept row is the most recently
                // watched.
                program = watchNextPrograms.get(0);
            }

            if (watchNextPrograms.size() > 1) {
                // Extra rows for the same item are removed one at a time; a failed delete is
                // logged and the loop moves on.
                for (int i = 1; i < watchNextPrograms.size(); i++) {
                    try {
                        context.getContentResolver().delete(
                                TvContractCompat.buildWatchNextProgramUri(watchNextPrograms.get(i).getId()),
                                null,
                                null
                        );
                        Timber.v("watch next %s %s", watchNextPrograms.get(i).getId(), item.getId());
                    } catch (Exception e) {
                        Timber.i("watch next %s", watchNextPrograms.get(i).getId());
                    }
                }
            }

            String imageUrl = "";
            if (item.getPosters() != null) {
                // Poster art prefers the big poster, then the wide one, then the video's headers
                // string.
                imageUrl = !TextUtils.isEmpty(item.getPosters().getBigUrl())
                        ? item.getPosters().getBigUrl()
                        : item.getPosters().getWideUrl();
            }
            if (TextUtils.isEmpty(imageUrl) && video != null && !TextUtils.isEmpty(video.getHeaders())) {
                imageUrl = video.getHeaders();
            }

            // Only the exact stored value "yes" turns proxying on; a missing preference defaults
            // to "no".
            boolean proxyImages = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("proxy_images", "no")
                    .equals("yes");
            if (proxyImages && !TextUtils.isEmpty(imageUrl)) {
                imageUrl = PlaybackUtils.replaceHost(imageUrl, PlaybackUtils.getMobileBaseUrl());
            }

            String thumbnailUrl = "";
            // The thumbnail is always the wide poster, with no fallback when it is empty.
            if (item.getPosters() != null) thumbnailUrl = item.getPosters().getWideUrl();
            if (proxyImages && !TextUtils.isEmpty(thumbnailUrl)) {
                thumbnailUrl = PlaybackUtils.replaceHost(thumbnailUrl, PlaybackUtils.getMobileBaseUrl());
            }

            boolean serial = PlaybackUtils.isSerial(item);
            int type = serial
                    ? TvContractCompat.PreviewProgramColumns.TYPE_TV_EPISODE
                    : TvContractCompat.PreviewProgramColumns.TYPE_MOVIE;

            // Seeding from the kept row preserves any of its fields that the calls below leave
            // unset.
            WatchNextProgram.Builder builder = program != null
                    ? new WatchNextProgram.Builder(program)
                    : new WatchNextProgram.Builder();

            builder.setType(type)
                    .setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                    .setLastPlaybackPositionMillis((int) positionMillis)
                    .setDurationMillis((int) durationMillis)
                    .setLastEngagementTimeUtcMillis(System.currentTimeMillis())
                    .setTitle(item.getTitle())
                    .setDescription(item.getPlot())
                    .setIntentUri(Uri.parse("tvrecommendation://app/playback").buildUpon()
                            .appendPath(String.valueOf(0L))
                            .appendPath(String.valueOf(item.getId().intValue()))
                            .build())
                    .setContentId(String.valueOf(item.getId()))
                    .setInternalProviderId(String.valueOf(item.getId()));
            if (!TextUtils.isEmpty(imageUrl)) {
                builder.setPosterArtUri(Uri.parse(imageUrl));
                builder.setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_MOVIE_POSTER);
            }
            builder.setThumbnailUri(TextUtils.isEmpty(thumbnailUrl) ? null : Uri.parse(thumbnailUrl));
            builder.setThumbnailAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9);

            if (serial) {
                // Season and episode number come from the video's speed and scale values when
                // video is present, otherwise from the episode, otherwise -1.
                int season = video != null
                        ? video.getSpeed()
                        : episode != null
                        ? episode.getSeason()
                        : -1;
                int episodeNumber = video != null
                        ? video.getScale()
                        : episode != null
                        ? episode.getEpisode()
                        : -1;

                // Values of zero or below are left unset, so a seeded row keeps its earlier season
                // and episode.
                if (season > 0) builder.setSeasonNumber(season);
                if (episodeNumber > 0) builder.setEpisodeNumber(episodeNumber);

                // The episode's title is preferred; without an episode the video's player package
                // is used.
                String episodeTitle = episode != null
                        ? episode.getTitle()
                        : video != null
                        ? video.getPlayerPackage()
                        : null;
                if (!TextUtils.isEmpty(episodeTitle)) {
                    builder.setEpisodeTitle(episodeTitle);
                }
            }

            // The kept row is updated through its id; an item with no existing row gets a new one.
            if (program != null) {
                int updatedRows = context.getContentResolver().update(
                        TvContractCompat.buildWatchNextProgramUri(program.getId()),
                        builder.build().toContentValues(),
                        null,
                        null
                );
                Timber.v("watch next %s %s", item.getId(), updatedRows);
            } else {
                Uri uri = context.getContentResolver().insert(
                        TvContractCompat.WatchNextPrograms.CONTENT_URI,
                        builder.build().toContentValues()
                );
                Timber.v("watch next %s %s", item.getId(), uri);
            }
        } catch (Exception e) {
            Timber.e("watch next %s", item.getId());
        }
    }
}
