/*
 * Gson response model reporting watch state: a status code, an Integer under "watched" and a
 * WatchProgress under "watching".
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WatchStatusResponse
{
    @SerializedName ("status")
    @Expose
    private Integer status;

    /**
     * Integer, not Boolean, and null when the key is absent.
     */
    @SerializedName ("watched")
    @Expose
    private Integer watched;

    @SerializedName ("watching")
    @Expose
    private WatchProgress watching;

    public Integer getStatus() { return status; }

    public Integer getWatched() { return watched; }

    public WatchProgress getWatching() { return watching; }

    public void setStatus (final Integer status) { this.status = status; }

    public void setWatched (final Integer watched) { this.watched = watched; }

    public void setWatching (final WatchProgress watch) { this.watching = watch; }
}
