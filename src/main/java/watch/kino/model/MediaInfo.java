/*
 * Gson model of a collection summary: id, title, PosterImages, created and updated values, view
 * and watcher counts, and optional current and total counters. CollectionResponse holds one as its
 * header and MediaListResponse a list of them; getPoster and getPosters return the same object.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaInfo
{
    @SerializedName ("created")
    @Expose
    private Integer created;

    @SerializedName ("id")
    @Expose
    private Integer id;

    @SerializedName ("posters")
    @Expose
    private PosterImages posters;

    @SerializedName ("title")
    @Expose
    private String title;

    @SerializedName ("updated")
    @Expose
    private Integer updated;

    @SerializedName ("views")
    @Expose
    private Integer views;

    @SerializedName ("watchers")
    @Expose
    private Integer watchers;

    @SerializedName ("current")
    @Expose
    private Integer current;

    /**
     * These Integer wrappers are null whenever a reply leaves the key out, so display code must
     * check current and total before formatting them.
     */
    @SerializedName ("total")
    @Expose
    private Integer total;

    /** Progress through the collection (PosterAdapter shows "current/total"); null when absent. */
    public Integer getCurrent() { return current; }

    public Integer getTotal() { return total; }

    /** Same as getPosters. */
    public PosterImages getPoster() { return posters; }

    public Integer getCreated() { return created; }

    public Integer getId() { return id; }

    public PosterImages getPosters() { return posters; }

    public String getTitle() { return title; }

    public Integer getUpdated() { return updated; }

    public Integer getViews() { return views; }

    public Integer getWatchers() { return watchers; }

    public void setCreated (Integer created) { this.created = created; }

    public void setId (Integer id) { this.id = id; }

    public void setPosters (PosterImages posters) { this.posters = posters; }

    public void setTitle (String title) { this.title = title; }

    public void setUpdated (Integer updated) { this.updated = updated; }

    public void setViews (Integer views) { this.views = views; }

    public void setWatchers (Integer watchers) { this.watchers = watchers; }
}
