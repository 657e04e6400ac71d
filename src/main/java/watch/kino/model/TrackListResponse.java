/*
 * Gson response model with a list of Folder objects under "items" and a status code.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackListResponse
{
    /**
     * Null when "items" is absent.
     */
    @SerializedName ("items")
    @Expose
    private List<Folder> items = null;

    @SerializedName ("status")
    @Expose
    private Integer status;

    public List<Folder> getItems() { return items; }

    public Integer getStatus() { return status; }

    public void setItems (final List<Folder> items) { this.items = items; }

    public void setStatus (final Integer status) { this.status = status; }
}
