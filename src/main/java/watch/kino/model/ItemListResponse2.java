/*
 * Gson response model for a paged list of MediaItem3 entries with its PageInfo and status code; it
 * has the shape of FolderResponse2 without the folder.
 */
package watch.kino.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemListResponse2
{
    /**
     * Stays null when the "items" key is absent.
     */
    @SerializedName ("items")
    @Expose
    private List<MediaItem3> items = null;

    @SerializedName ("pagination")
    @Expose
    private PageInfo pagination;

    @SerializedName ("status")
    @Expose
    private Integer status;

    public List<MediaItem3> getItems() { return items; }

    public PageInfo getPagination() { return pagination; }

    public Integer getStatus() { return status; }

    public void setItems (final List<MediaItem3> items) { this.items = items; }

    public void setPagination (final PageInfo pagination) { this.pagination = pagination; }

    public void setStatus (final Integer status) { this.status = status; }
}
