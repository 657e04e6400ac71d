/*
 * Builds and holds the ordered MediaEntry list a player steps through, the index to start from,
 * and a shuffle flag. One constructor wraps a single ready entry; the other expands a MediaItem3:
 * when PlaybackUtils.isSerial is false it queues the first video, or every video of a "multi"
 * item, otherwise every episode of every season, each with a stream URL from
 * ShowState.buildStreamUrl and a saved position, then picks currentIndex. shuffleKeepingCurrent
 * reorders the list around the current entry.
 */
package watch.kino.model;

import app.util.PlaybackUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlaybackQueue
{
    private int id = 0; // ID of the item being played
    private List<MediaEntry> entries = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * Starts true, which the single-entry constructor keeps; the show constructor replaces it from
     * the preferences.
     */
    private boolean shuffled = true; // current shuffle state

    public PlaybackQueue(MediaEntry firstEntry)
    {
        entries.add(firstEntry);
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Returns the live list, so changes made through it alter this queue; shuffleKeepingCurrent
     * clamps currentIndex if the list has shrunk.
     */
    public List<MediaEntry> getEntries()
    {
        return entries;
    }

    /** Starts the queue over from its first entry (a trailer plays from the start). */
    public void reset()
    {
        currentIndex = 0;
    }

    public boolean getShuffled()
    {
        return shuffled;
    }

    public void setShuffled (boolean shuffled)
    {
        this.shuffled = shuffled;
    }

    public void shuffleKeepingCurrent()
    {
        // On an empty list the clamped index is 0 and remove would throw, hence the guard.
        // Example: [A,B,C,D] with currentIndex 2 takes out C, shuffles A, B and D, and puts C back
        // at position 0.
        if (entries.isEmpty()) { return; }

        // Remove current item from list
        MediaEntry current = entries.remove(Math.max(0, Math.min(currentIndex, entries.size() - 1)));

        // Shuffle remaining entries
        Collections.shuffle(entries);

        // Add current item as the first entry
        entries.add(0, current);
        // Index 0 now points at the same entry that was current before.
        currentIndex = 0;
        shuffled = true;
    }

    public PlaybackQueue(MediaItem3 show, final int currentSeason, final int currentEpisode,
        final int currentExtraId, final PlaybackPreferences tokenPrefs)
    {
        id = show.getId();
        // The shuffle flag comes from the preferences' isNextEpisode setting.
        setShuffled(tokenPrefs.isNextEpisode());
        final StringPair titlePair = PlaybackUtils.splitTitleParts(show);

        if (!PlaybackUtils.isSerial(show))
        {
            // A null subtype counts as not multi.
            final boolean isMulti = show.getSubtype() != null && show.getSubtype().equals("multi");
            int count = 0, targetIndex = 0;
            boolean foundMatch = false;

            for (final Video video : show.getVideos())
            {
                final MediaEntry queueEntry = new MediaEntry();
                queueEntry.setShowId(id);
                // Ids look like "42_v3" for show 42, video 3.
                queueEntry.setId(id + "_v" + video.getNumber());
                // The title head is the upper-cased first title part plus the year, e.g. "FILM
                // (2020) "; a null part leaves just " (2020) ".
                queueEntry.setTitle((titlePair.first != null ? titlePair.first.toUpperCase(Locale.getDefault()) : "")
                    + " (" + show.getYear() + ") ");

                String videoTitle;
                if (!video.getTitle().isEmpty()) { videoTitle = video.getTitle(); }
                else { videoTitle = (isMulti ? "серия " : "видео ") + video.getNumber(); }
                // The label is added whenever the show has several videos, even when only the
                // first one is queued.
                if (show.getVideos().size() > 1)
                    queueEntry.setTitle(queueEntry.getTitle() + " (" + videoTitle + ")");
                queueEntry.setUrl(ShowState.buildStreamUrl(video.getFiles(), tokenPrefs.getProtocol(), tokenPrefs.getQuality(), tokenPrefs.isAc3(), true));

                final WatchProgress watchProgress = video.getWatching();
                // Position in ms: 0 without progress, with a null status or with status 1, else
                // seconds times 1000, e.g. 95 s becomes 95000.
                queueEntry.setDurationMs(watchProgress == null || watchProgress.getStatus() == null
                    || watchProgress.getStatus() == 1 ? 0 : watchProgress.getTime() == null
                    ? 0 : watchProgress.getTime() * 1000);
                queueEntry.setSequence(video.getNumber());

                // The first video numbered currentExtraId wins; with currentExtraId -1, the first
                // one whose status is set and not 1 wins instead.
                if (!foundMatch && currentExtraId == video.getNumber())
                {
                    foundMatch = true;
                    targetIndex = count;
                }
                if (!foundMatch && watchProgress != null && watchProgress.getStatus() != null
                    && watchProgress.getStatus() != 1
                    && currentExtraId == -1)
                {
                    foundMatch = true;
                    targetIndex = count;
                }
                count++;

                entries.add(queueEntry);
                // only a multi-part item queues more than its first video
                if (!isMulti) break;
            }

            // Stays 0 when no video matched.
            currentIndex = targetIndex;
        }
        else
        {
            // -1 means the requested season and episode were not found.
            int targetIndex = -1;
            int firstUnwatched = 0;
            int count = 0;
            boolean foundMatch = false, foundUnwatched = false;

            for (final Season season : show.getSeasons())
            {
                for (final MediaItem4 episode : season.getEpisodes())
                {
                    final MediaEntry queueEntry = new MediaEntry();
                    queueEntry.setShowId(id);
                    // Ids look like "42_s1e2".
                    queueEntry.setId(id + "_s" + season.getNumber() + "e" + episode.getNumber());
                    queueEntry.setUrl(ShowState.buildStreamUrl(episode.getFiles(), tokenPrefs.getProtocol(), tokenPrefs.getQuality(), tokenPrefs.isAc3(), true));

                    // The title head is the upper-cased title part, or the year in parentheses
                    // when that part is null.
                    queueEntry.setTitle((titlePair.first != null ? titlePair.first.toUpperCase(Locale.getDefault()) : " (" + show.getYear() + ") "));
                    String episodeTitle = "S" + season.getNumber() + "E" + episode.getNumber() + " " + episode.getTitle().trim();
                    queueEntry.setTitle(queueEntry.getTitle() + " " + episodeTitle);
                    // Example: part "Dark", year 2017, S1E2 "Lies" gives title "DARK S1E2 Lies"
                    // and subtitle "Lies", which getDisplayTitle shows as "DARK S1E2 · Lies
                    // (2017)".
                    queueEntry.setSubtitle(episode.getTitle().trim());
                    queueEntry.setSuffixNumber(show.getYear());
                    final WatchProgress watchProgress = episode.getWatching();
                    // Same position rule as for videos.
                    queueEntry.setDurationMs(watchProgress == null || watchProgress.getStatus() == null
                        || watchProgress.getStatus() == 1 || watchProgress.getTime() == null
                        ? 0 : watchProgress.getTime() * 1000);

                    if (!foundMatch && season.getNumber() == currentSeason && episode.getNumber() == currentEpisode)
                    {
                        foundMatch = true;
                        targetIndex = count;
                    }
                    // No progress or a null status also counts; if every episode has status 1,
                    // firstUnwatched stays 0.
                    if (!foundUnwatched && (watchProgress == null || !Integer.valueOf(1).equals(watchProgress.getStatus())))
                    {
                        foundUnwatched = true;
                        firstUnwatched = count;
                    }
                    queueEntry.setSeason(season.getNumber());
                    queueEntry.setEpisode(episode.getNumber());
                    count++;

                    entries.add(queueEntry);
                }
            }

            // start at the requested episode, else at the first unwatched one
            currentIndex = targetIndex == -1 ? firstUnwatched : targetIndex;
        }
    }

}
