/*
 * Gson response model for a collection request: the collection's own MediaInfo, its MediaItem3
 * entries and a status code, each bound to the JSON key named in its @SerializedName.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectionResponse
{
    @SerializedName ("collection")
    @Expose
    private MediaInfo collection;

    /**
     * Initialized to null, so a reply without an "items" key leaves getItems returning null rather
     * than an empty list.
     */
    @SerializedName ("items")
    @Expose
    private List<MediaItem3> items = null;

    @SerializedName ("status")
    @Expose
    private Integer status;

    public MediaInfo getCollection() { return collection; }

    public List<MediaItem3> getItems() { return items; }

    public Integer getStatus() { return status; }

    public void setCollection (final MediaInfo collection) { this.collection = collection; }

    public void setItems (final List<MediaItem3> items) { this.items = items; }

    public void setStatus (final Integer status) { this.status = status; }
}
