/*
 * Gson model of one season of a serial: its number, title, list of MediaItem4 episodes and
 * season-level WatchProgress. PlaybackQueue walks the episodes of each season in list order, and
 * compareTo orders seasons by ascending number.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Season implements Comparable
{
    /**
     * Starts as an empty list, so a season without an "episodes" key iterates as empty.
     */
    @SerializedName ("episodes")
    @Expose
    private List<MediaItem4> episodes = new ArrayList<>();

    @SerializedName ("number")
    @Expose
    private Integer number = 0;

    @SerializedName ("title")
    @Expose
    private String title = "";

    /**
     * Bound to the JSON key "watching"; it starts as a fresh WatchProgress, so a missing key
     * doesn't give null.
     */
    @SerializedName ("watching")
    @Expose
    private WatchProgress watchProgress = new WatchProgress();

    public List<MediaItem4> getEpisodes() { return episodes; }

    /**
     * A season whose number is set to null reads as season 0 here.
     */
    public Integer getNumber() { return number != null ? number : 0; }

    public String getTitle() { return title; }

    @Override
    public int compareTo (final Object otherSeason) { return number.compareTo(((Season) otherSeason).getNumber()); }

    public WatchProgress getWatchProgress() { return watchProgress; }
    /** Same as getWatchProgress (the JSON key is "watching"). */
    public WatchProgress getWatching() { return watchProgress; }

    public void setEpisodes (final List<MediaItem4> episodes) { this.episodes = episodes; }

    public void setNumber (final Integer number) { this.number = number; }

    public void setTitle (final String title) { this.title = title; }

    public void setWatchProgress (final WatchProgress watchProgress) { this.watchProgress = watchProgress; }
}
